/*
 * Turns a server reply into a list of HistoryNew models and a limit, after the base
 * HitomeboResponse has handled the shared parts.
 */
package tv.selrerix.ad.hitomebo.connection;

import android.content.Context;

import com.android.volley.RequestQueue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.selrerix.ad.hitomebo.model.HistoryNew;

public class ResponseHistoryNew extends HitomeboResponse {
    public ArrayList<HistoryNew> history_list;
    /**
     * Boxed Integer: it stays null only if parsing the histories throws before the limit is
     * reached.
     */
    public Integer limit;

    public ResponseHistoryNew(Context context, JSONObject con, RequestQueue mQueue) {
        super(context, con, mQueue);
        try {
            JSONObject data;
            history_list = new ArrayList<HistoryNew>();
            // A missing or null "histories" key gives an empty list rather than an error.
            if (!con.isNull("histories")) {
                JSONArray json_list = con.getJSONArray("histories");
                for (int i = 0; i < json_list.length(); i++) {
                    data = json_list.getJSONObject(i);
                    history_list.add(new HistoryNew(data));
                }
            }

            // A missing or null "limit" becomes 0, for example {"histories":[]} gives limit 0.
            if (!con.isNull("limit")) {
                limit = con.getInt("limit");
            } else {
                limit = 0;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
