/*
 * Binds FilePictureData items into a grid of square image cells, each a third of the screen width
 * wide, loading the file at data.path through Picasso and showing a GPS badge when ExifLibrary
 * finds GPS data in that file. getView inflates or reuses a cell and then calls loadImage and
 * checkGps. Position 0 is the exception: it is rebound only when more than 100 ms have passed
 * since its last bind, tracked in time.
 */
package tv.selrerix.ad.hitomebo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import timber.log.Timber;

import tv.selrerix.ad.hitomebo.R;
import tv.selrerix.ad.hitomebo.def;
import tv.selrerix.ad.hitomebo.lib.ExifLibrary;
import tv.selrerix.ad.hitomebo.model.FilePictureData;

public class CameraRollGridAdapter extends ArrayAdapter<FilePictureData> {

    private int resourceId;
    /**
     * Cell edge in pixels, fixed at construction as the integer third of the screen width, so 1080
     * gives 360 and 1081 also gives 360.
     */
    private int width;

    /**
     * Wall-clock millis of the last position-0 bind; it starts at 0, so the first bind of position
     * 0 always passes the check.
     */
    private long time;

    public CameraRollGridAdapter(Context context, int resourceId, List<FilePictureData> objects) {
        super(context, resourceId, objects);

        this.resourceId = resourceId;
        int screen_width = def.getScreenWidth(context);
        width = screen_width / 3;
    }

    @Override
    public FilePictureData getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(resourceId, null);
        }

        FilePictureData data = getItem(position);

        // Position 0 is rebound only if more than 100 ms have passed since its last bind: with the
        // last bind at 5000, a call at 5080 skips and one at 5101 rebinds. When skipped, the view
        // is returned with whatever image and badge it already held.
        if (position == 0 && time + 100 < System.currentTimeMillis()) {
            time = System.currentTimeMillis();
            loadImage(view, data, position);
            checkGps(view, data);
        } else if (position != 0) {
            loadImage(view, data, position);
            checkGps(view, data);
        }

        return view;
    }

    public void loadImage(View view, FilePictureData data, int position) {

        final ImageView imageView = (ImageView)view.findViewById(R.id.image);
        // Clears the image before Picasso starts, so a reused cell shows blank rather than its
        // previous picture while loading.
        imageView.setImageDrawable(null);

        Timber.d("====" + position + "::::" + data.path);
        // fit() decodes to the ImageView's measured size, so the square params set here decide the
        // decode size.
        imageView.setLayoutParams(new FrameLayout.LayoutParams(width, width));
        Picasso.get().load(new File(data.path)).fit().centerCrop().into(imageView);
        ImageView gpsImage = (ImageView)view.findViewById(R.id.gps);
        ExifLibrary exifLibrary = new ExifLibrary(data.path);
        if (exifLibrary.getGps() != null) {
            gpsImage.setVisibility(View.VISIBLE);
        } else {
            gpsImage.setVisibility(View.GONE);
        }

    }

    private void checkGps(View view, FilePictureData data) {
        // Each call builds a new ExifLibrary on the file path; GONE, not INVISIBLE, removes the
        // badge from the layout when no GPS value is returned.
        ImageView gpsImage = (ImageView)view.findViewById(R.id.gps);
        ExifLibrary exifLibrary = new ExifLibrary(data.path);
        if (exifLibrary.getGps() != null) {
            gpsImage.setVisibility(View.VISIBLE);
        } else {
            gpsImage.setVisibility(View.GONE);
        }
    }

    /**
     * Decodes a thumbnail off the main thread. onPostExecute applies it only when the ImageView's
     * tag still equals the position the task was made for, so a recycled view doesn't get another
     * row's bitmap.
     */
    public class MyAsyncTask extends AsyncTask<FilePictureData, Boolean, Bitmap> {

        private ImageView imageView;
        private int position;
        public MyAsyncTask(ImageView imageView, int position) {
            this.imageView = imageView;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Bitmap doInBackground(FilePictureData... data) {
            return data[0].getThumbnail(getContext());
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The tag is unboxed as an Integer, so the view must carry an Integer tag set before
            // the task finishes.
            if ((Integer)imageView.getTag() == position) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

}
