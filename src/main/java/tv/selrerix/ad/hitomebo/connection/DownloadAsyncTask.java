/*
 * Downloads one image on an AsyncTask background thread, decodes it into a Bitmap, then shows it
 * on the UI thread. After a successful download, onPostExecute hides the progress bar. It then
 * rotates landscape images by 90 degrees, scales the image to fill the ImageView, and stores the
 * result in def.image. Every failure path yields a null bitmap, and onPostExecute then leaves the
 * views and def.image untouched.
 */
package tv.selrerix.ad.hitomebo.connection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import timber.log.Timber;

import tv.selrerix.ad.hitomebo.def;

public class DownloadAsyncTask extends AsyncTask<String, Void, Bitmap>{

    /**
     * The views are held weakly, so get() returns null once they have been collected; any
     * exception that causes is caught in onPostExecute.
     */
    private WeakReference<Context> context =null;
    private WeakReference<ImageView> imageView=null;
    private WeakReference<ProgressBar> progressBar = null;
	public DownloadAsyncTask(Context context,ProgressBar progressBar,ImageView image){
    this.context = new WeakReference<Context>(context);
    this.imageView = new WeakReference<ImageView>(image);
    this.progressBar = new WeakReference<ProgressBar>(progressBar);
    // def.image is reset here and set again only after scaling succeeds, so it stays null if this
    // download fails, unless another task sets it.
    def.image = null;
	}
	
	
	@Override
	protected Bitmap doInBackground(String... url) {


		Bitmap bitmap = null;
		HttpURLConnection connection = null;

		try { 
			// Only the first URL is used; calling execute with no argument throws here, and the
			// generic catch turns that into a null result.
			URL downloadURL = new URL(url[0]);

			connection = (HttpURLConnection) downloadURL.openConnection();


			connection.setRequestMethod("GET");
			// With redirects off, a 3xx reply reaches the status check below and produces null.
			connection.setInstanceFollowRedirects(false); 
			// A timeout after 15000 ms on either read or connect is an IOException, so it also
			// ends in null.
			connection.setReadTimeout(15000);
			connection.setConnectTimeout(15000);
			connection.connect(); 

			if(connection.getResponseCode() != HttpURLConnection.HTTP_OK) { return bitmap; }
			// decodeStream returns null when the bytes are not a decodable image.
			bitmap = BitmapFactory.decodeStream(connection.getInputStream());
		}catch(MalformedURLException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(connection != null) connection.disconnect(); 
		}
		return bitmap;
	}
	
	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);

		// On null the progress bar stays visible and def.image stays null.
		if(result == null) return;
		
		try {
			if(progressBar !=null){
				progressBar.get().setVisibility(View.GONE);
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		if(imageView != null){
			try {
				// Taking the larger ratio fills the view and may crop. For example, a 1080x1920
				// view and an 800x600 image give max(1.35, 3.2) = 3.2. The ratios use the bitmap's
				// unrotated width and height.
				float scale = Math.max(
						(float)imageView.get().getWidth() / (float)result.getWidth(),
						(float)imageView.get().getHeight() / (float)result.getHeight()
						);
				
				Timber.d("====iv:" + imageView.get().getWidth()+"/" + imageView.get().getHeight() + "/" + result.getWidth() + "/" + result.getHeight() + "/" + scale);
	 
				Matrix matrix = new Matrix();
				
				// Only images wider than tall are rotated; square images keep their orientation.
				if(result.getHeight() < result.getWidth()){
					Timber.d("====横加工");
					matrix.postRotate(90);
				}
				
				// postScale comes after postRotate, so the matrix rotates first and then scales.
				matrix.postScale(scale, scale);
				
				// Filtering is on, and the new bitmap's size is the bounds of the rotated and
				// scaled source.
				Bitmap scaled = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);
				imageView.get().setImageBitmap(scaled);
				
				Timber.d("====scaled:" + scaled.getWidth()+ "/" + scaled.getHeight() );
				def.image = scaled;
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
}
