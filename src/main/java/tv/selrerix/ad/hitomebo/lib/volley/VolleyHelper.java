/*
 * Keeps one process-wide Volley RequestQueue and one MyImageLoader in static fields, creating each
 * lazily on first request. getImageLoader builds its loader on the queue returned by
 * getRequestQueue, so both share that queue. stopQueue and resetVolley stop the queue and clear
 * both fields, so the next getter call rebuilds them together. cancelQueue drops pending requests
 * by tag, or all of them when the tag is null or empty.
 */
package tv.selrerix.ad.hitomebo.lib.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Volleyのrequest操作を簡便にするためのHelperクラスです。
 *
 * @noinspection ALL
 */
public class VolleyHelper {

    /**
     * Monitor for the two lazy getters; getImageLoader calls getRequestQueue while holding it,
     * which works because Java monitors are re-entrant.
     */
    private static final Object sLock = new Object();

    private static RequestQueue sQueue;

    private static MyImageLoader sImageLoader;

    /**
     * volleyをリセット
     */
    public static void resetVolley() {
        if (sQueue != null) {
            // An empty tag takes the cancel-all branch, so every pending request is dropped before
            // the queue stops.
            cancelQueue("");
            sQueue.stop();
        }
        // Clearing the fields makes the next getRequestQueue or startQueue build a new queue, and
        // the next getImageLoader a loader on it.
        sQueue = null;
        sImageLoader = null;
    }

    /**
     * RequestQueueを取得します。
     *
     * @param context アプリケーションコンテキスト。毎回取得し直す必要はない。
     * @return RequestQueue
     */
    public static RequestQueue getRequestQueue(final Context context) {
        synchronized (sLock) {

            if (sQueue == null) {
                // The context is used only here, on first creation; later calls return the cached
                // queue whatever context they pass.
                sQueue = Volley.newRequestQueue(context);

            }

            return sQueue;
        }
    }

    public static void startQueue(final Context context) {
        if (sQueue == null) {
            sQueue = Volley.newRequestQueue(context);
        }
        sQueue.start();
    }

    public static void cancelQueue(String tag) {
        if (sQueue != null) {
            if (tag == null || tag.equals("")) {
                // The filter accepts every request, whereas the tag overload below drops only
                // requests whose tag equals the one given.
                sQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });
            } else {
                sQueue.cancelAll(tag);
            }
        }
    }

    /**
     * queueの停止
     */
    public static void stopQueue() {
        if (sQueue != null) {
            sQueue.stop();
            sQueue = null;
            sImageLoader = null;
        }
    }

    /**
     * ImageLoaderオブジェクトを取得します。
     *
     * @param context アプリケーションコンテキスト。毎回取得し直す必要はない。
     * @return ImageLoader
     */
    public static MyImageLoader getImageLoader(final Context context, MyImageCache bitmapCache) {
        synchronized (sLock) {
            if (sImageLoader == null) {
                // bitmapCache matters only on this first call; once a loader exists the argument
                // is ignored until stopQueue or resetVolley clears it.
                sImageLoader =
                        new MyImageLoader(getRequestQueue(context), bitmapCache);
            }
            return sImageLoader;
        }
    }

}
