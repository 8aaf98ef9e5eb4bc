/*
 * Turns a server reply into a list of History models and two paging flags, after the base
 * HitomeboResponse has handled the shared parts.
 */
package tv.selrerix.ad.hitomebo.connection;

import android.content.Context;

import com.android.volley.RequestQueue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

import tv.selrerix.ad.hitomebo.model.History;

public class ResponseHistory extends HitomeboResponse {
    public ArrayList<History> history_list;
    public boolean page_next, page_prev;

    public ResponseHistory(Context context, JSONObject con, RequestQueue mQueue) {
        super(context, con, mQueue);
        try {
            JSONObject data;
            // Created before any lookup, so the list is never null, even when parsing fails.
            history_list = new ArrayList<History>();
            // isNull is true both for a missing key and for JSON null, so either gives an empty
            // list.
            if (!con.isNull("history")) {
                JSONArray json_list = con.getJSONArray("history");
                for (int i = 0; i < json_list.length(); i++) {
                    data = json_list.getJSONObject(i);
                    history_list.add(new History(data));
                }
            }

            // Both flags are required; if page_next is missing, page_prev is not read, and both
            // stay false.
            this.page_next = con.getBoolean("page_next");
            this.page_prev = con.getBoolean("page_prev");
            if (!history_list.isEmpty()) {
                Timber.d("====size:" + history_list.size() + " test:" + history_list.get(0).history_body_html);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
