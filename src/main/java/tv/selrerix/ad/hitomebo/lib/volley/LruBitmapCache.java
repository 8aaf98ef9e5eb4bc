/*
 * An LRU cache of bitmaps keyed by URL for Volley's ImageLoader, sized in bytes from the screen
 * size.
 */
package tv.selrerix.ad.hitomebo.lib.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.LruCache;

/**
 * Keeps recently loaded bitmaps by URL, up to about three screens of ARGB_8888 pixels.
 */
public class LruBitmapCache extends LruCache<String, Bitmap> implements MyImageCache {

    public LruBitmapCache(Context context) {
        super(getCacheSize(context));
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Sizes are counted in bytes, the same unit as the limit from getCacheSize.
        return value.getRowBytes() * value.getHeight();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }

    private static int getCacheSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Three screens of 4-byte pixels. A 1080×1920 display gives 1080 × 1920 × 4 × 3 =
        // 24,883,200 bytes.
        return metrics.widthPixels * metrics.heightPixels * 4 * 3;
    }
}
