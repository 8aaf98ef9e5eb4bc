package tv.selrerix.ad.hitomebo.lib.volley;

import com.android.volley.toolbox.ImageLoader;

/**
 * The bitmap cache that MyImageLoader reads and fills.
 */
public interface MyImageCache extends ImageLoader.ImageCache {
}
