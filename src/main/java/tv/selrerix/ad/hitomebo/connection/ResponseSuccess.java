/*
 * Handles a reply that carries nothing beyond the base HitomeboResponse data; it only logs the
 * JSON, indented by 4 spaces.
 */
package tv.selrerix.ad.hitomebo.connection;

import android.content.Context;

import com.android.volley.RequestQueue;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class ResponseSuccess extends HitomeboResponse {
    /**
     * This constructor never assigns these flags, so they keep their default false.
     */
    public boolean page_next, page_prev;

    public ResponseSuccess(Context context, JSONObject con, RequestQueue mQueue) {
        super(context, con, mQueue);
        try {
            Timber.d("==== adjust:con:" + con.toString(4));


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
