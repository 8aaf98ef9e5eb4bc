/*
 * Downloads an image on a background thread and sets it as the icon of a Google Maps marker.
 * doInBackground fetches the first Uri.Builder given to execute with an HTTP GET, decodes it at
 * half resolution, then divides each side by dpi. onPostExecute runs on the UI thread: it turns
 * the bitmap into a BitmapDescriptor, sets it on the marker, and wakes a thread waiting on the
 * marker's monitor. Any failure gives null, and the marker is left unchanged.
 */
package tv.selrerix.ad.hitomebo.lib.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * ImageTask
 * 引数からサムネイル画像をgetし、表示する.
 *
 * TASK:画像を取得する
 */
public class ImageTask extends AsyncTask<Uri.Builder, Void, Bitmap> {

	private Marker marker;
	private Bitmap mask;
	/**
	 * Divisor for both sides after decoding; it must be positive and small enough that each side
	 * stays at least 1 pixel.
	 */
	private float dpi;

	/**
	 * コンストラクタ
	 * @param marker
	 *            画像を付与するマーカー
	 * @param dpi
	 *            縮小率
	 */
	public ImageTask(Marker marker, float dpi) {

		// マッピング
		this.marker = marker;
		this.dpi = dpi;
	}

	// 表示画像を取得しbitmapを返す.
	@Override
	protected Bitmap doInBackground(Uri.Builder... uri) {

		// 取得したbitmapを格納する
		Bitmap bitmap = null;

		// planeイメージを取得.
		// connection,streamはfinallyで必ず閉じる.
		HttpURLConnection connection = null;
		InputStream stream = null;
		try {

			// URLから画像をGet
			connection = (HttpURLConnection) new URL(uri[0].toString())
					.openConnection();
			connection.setRequestMethod("GET");
			connection.connect();
			stream = connection.getInputStream();
			/**
			 * ここからbitmapを加工 1.img取得 2.dpiで縮小 3.bitmapを返す
			 */

			BitmapFactory.Options imageOpts = new BitmapFactory.Options();
			// A sample size of 2 halves each side while decoding; for example, a 400x300 image
			// decodes to 200x150.
			imageOpts.inSampleSize = 2;
			bitmap = BitmapFactory.decodeStream(stream, null, imageOpts);
			if (bitmap == null) {
				// The stream held no decodable image; the finally block still closes the
				// connection and stream.
				return null;
			}

			// Continuing the example, a dpi of 2.0 turns 200x150 into 100x75; the division result
			// is truncated to an int.
			bitmap = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() / dpi), (int)(bitmap.getHeight() / dpi), false);

		} catch (MalformedURLException e) {
			return null;
		} catch (IOException e) {
			return null;

			// 最後にcloseするように処理をする
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			if (stream != null)
				try {
					stream.close();
				} catch (IOException e) {
				}
			}
		return bitmap;
	}

	/**
	 * マーカーに画像を付与する
	 */
	@Override
	protected void onPostExecute(Bitmap bitmap) {

		// nullチェック
		if (bitmap != null) {

			try {
				// BitmapDescriptorFactoryを利用してMap上に貼り付け
				BitmapDescriptor markerIcon = BitmapDescriptorFactory
						.fromBitmap(bitmap);
				this.marker.setIcon(markerIcon);
				// notify may be called only while holding the marker's monitor, otherwise
				// IllegalMonitorStateException is thrown; it wakes one thread waiting on the
				// marker.
				synchronized (this.marker) {
					this.marker.notify();
				}
			} catch (Exception e) {
			}

		}
	}

}
