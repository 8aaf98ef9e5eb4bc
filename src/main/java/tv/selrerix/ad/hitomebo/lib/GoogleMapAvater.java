/*
 * Turns a map marker into a picture marker. The marker first gets a placeholder icon, then an
 * image URL taken from the marker's tag is loaded with Picasso into an off-screen ImageView. On
 * success, the bitmap is rescaled to a width tied to the screen width and set as the marker's
 * icon, on the handler's thread. The tag must match the mode: a Hitomebo for MODE_AVATER or a
 * SpotColumn for MODE_COLUMN. Any other mode leaves only the placeholder.
 */
package tv.selrerix.ad.hitomebo.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import timber.log.Timber;

import tv.selrerix.ad.hitomebo.R;
import tv.selrerix.ad.hitomebo.def;
import tv.selrerix.ad.hitomebo.model.Hitomebo;
import tv.selrerix.ad.hitomebo.model.SpotColumn;

public class GoogleMapAvater {
    /**
     * Created with no argument, so it posts to the looper of the thread that builds this object;
     * construct this class on a thread that has one.
     */
    private Handler handler = new Handler();
    /**
     * Holds the off-screen view that Picasso fills; it is never added to a layout.
     */
    private ImageView iv;
    private Context context;
    public Marker marker;
    private Hitomebo hitomebo;
    private SpotColumn column;
    public final static int MODE_AVATER = 0;
    public final static int MODE_COLUMN = 1;
    public int mode = MODE_AVATER;

    /**
     * The context must be an Activity, because the callback casts it to read display metrics.
     * Otherwise that cast throws inside the caught block and the placeholder stays.
     */
    public GoogleMapAvater(final Context context, final Marker marker, float dpi, int mode) {
        this.context = context;
        this.marker = marker;
        this.mode = mode;
        if (mode == MODE_AVATER) {
            // This cast throws if the tag is not a Hitomebo, ending construction before any icon
            // is set.
            hitomebo = (Hitomebo) marker.getTag();
        } else if (mode == MODE_COLUMN) {
            column = (SpotColumn) marker.getTag();
        }
        // Shown at once, and kept if the URL is missing, the load fails, or the rescale throws.
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.mipmap.image_none);
        marker.setIcon(icon);

        if (mode == MODE_AVATER) {
            // Without a URL no request is made, and the marker keeps the placeholder.
            if (hitomebo.user_boretar_url_m != null) {
                Timber.d("====url:" + hitomebo.getAvaterUrl());
                iv = new ImageView(context);
                Picasso.get().load(hitomebo.getAvaterUrl()).into(iv, new Callback() {
                    @Override
                    public void onSuccess() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    DisplayMetrics disp = new DisplayMetrics();
                                    ((Activity) context).getWindowManager().getDefaultDisplay().getRealMetrics(disp);
                                    // A tenth of the screen width times 1.15, so a 1080-pixel-wide
                                    // display gives 124.2.
                                    float avater_size = disp.widthPixels / 10.0f * 1.15f;

                                    // Expects Picasso to have placed a BitmapDrawable in the view;
                                    // any other drawable makes this cast throw into the catch.
                                    Bitmap bitmap = ((BitmapDrawable) iv.getDrawable()).getBitmap();
                                    // One factor for both sides keeps the aspect ratio. A 200x300
                                    // bitmap at a 124.2 target width gives a scale of 0.621 and a
                                    // 124x186 icon.
                                    float scale = avater_size / (float) bitmap.getWidth();
                                    Timber.d("=================" + disp.widthPixels + "/" + bitmap.getWidth() + "/" + bitmap.getHeight() + "/" + scale + "/" + (int) (bitmap.getWidth() * scale));
                                    Timber.d("====" + def.getDpi((Activity) context));
                                    int width = (int) (bitmap.getWidth() * scale);
                                    int height = (int) (bitmap.getHeight() * scale);
                                    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, false);
                                    BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(scaled);
                                    // Clearing the view drops its reference to the downloaded
                                    // bitmap once the icon has been built.
                                    iv.setImageDrawable(null);
                                    iv.setBackground(null);
                                    marker.setIcon(icon);
                                    scaled.recycle();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }

                    // Load failures are ignored, which leaves the placeholder icon in place.
                    @Override
                    public void onError(Exception e) {

                    }
                });
            }
        } else if (mode == MODE_COLUMN) {
            // Only the first column image is used.
            if (column.getColumnImage(0) != null) {
                Timber.d("====column url:" + column.getColumnImage(0));
                iv = new ImageView(context);
                Picasso.get().load(column.getColumnImage(0)).into(iv, new Callback() {
                    @Override
                    public void onSuccess() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    DisplayMetrics disp = new DisplayMetrics();
                                    ((Activity) context).getWindowManager().getDefaultDisplay().getRealMetrics(disp);
                                    // Uses the same sizing as the avatar branch, so both marker
                                    // kinds share one icon width.
                                    float avater_size = disp.widthPixels / 10.0f * 1.15f;

                                    Bitmap bitmap = ((BitmapDrawable) iv.getDrawable()).getBitmap();
                                    float scale = avater_size / (float) bitmap.getWidth();
                                    Timber.d("=================" + disp.widthPixels + "/" + bitmap.getWidth() + "/" + bitmap.getHeight() + "/" + scale + "/" + (int) (bitmap.getWidth() * scale));
                                    Timber.d("====" + def.getDpi((Activity) context));
                                    int width = (int) (bitmap.getWidth() * scale);
                                    int height = (int) (bitmap.getHeight() * scale);
                                    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, false);
                                    BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(scaled);
                                    iv.setImageDrawable(null);
                                    iv.setBackground(null);
                                    marker.setIcon(icon);
                                    scaled.recycle();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
            }
        }
    }
}
