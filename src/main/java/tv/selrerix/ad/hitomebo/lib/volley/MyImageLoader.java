package tv.selrerix.ad.hitomebo.lib.volley;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

/**
 * Volley's ImageLoader on the app's queue and bitmap cache.
 */
public class MyImageLoader extends ImageLoader {

    public MyImageLoader(RequestQueue queue, MyImageCache imageCache) {
        super(queue, imageCache);
    }
}
