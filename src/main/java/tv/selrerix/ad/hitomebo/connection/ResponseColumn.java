/*
 * Turns a server reply into a list of Column models plus a limit value, after the base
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

import tv.selrerix.ad.hitomebo.model.Column;

public class ResponseColumn extends HitomeboResponse {
    public int limit = 0;
    public ArrayList<Column> list;

    public ResponseColumn(Context context, JSONObject con, RequestQueue mQueue) {
        super(context, con, mQueue);
        try {
            JSONObject data;
            list = new ArrayList<Column>();

            // "columns" is required; if it is missing, the JSONException skips the rest, leaving
            // an empty list and limit 0.
            JSONArray json_list = con.getJSONArray("columns");
            for (int i = 0; i < json_list.length(); i++) {
                data = json_list.getJSONObject(i);
                list.add(new Column(data));
            }

            // Read after the list, so a missing "limit" keeps the parsed columns but leaves limit
            // at 0.
            this.limit = con.getInt("limit");
            if (!list.isEmpty()) {
                Timber.d("====size:" + list.size() + " test:" + list.get(0).title);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
