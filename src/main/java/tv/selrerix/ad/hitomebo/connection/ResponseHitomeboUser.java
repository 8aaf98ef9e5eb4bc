/*
 * Turns a server reply into a list of HitomeboUser models and two paging flags, after the base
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

import tv.selrerix.ad.hitomebo.model.HitomeboUser;

public class ResponseHitomeboUser extends HitomeboResponse {
    public ArrayList<HitomeboUser> user_list;
    public boolean page_next, page_prev;

    public ResponseHitomeboUser(Context context, JSONObject con, RequestQueue mQueue) {
        super(context, con, mQueue);
        try {
            JSONObject data;
            user_list = new ArrayList<HitomeboUser>();
            // "hitomebo_user" is required; without it, the JSONException leaves the list empty and
            // both flags false.
            JSONArray json_list = con.getJSONArray("hitomebo_user");
            for (int i = 0; i < json_list.length(); i++) {
                data = json_list.getJSONObject(i);
                user_list.add(new HitomeboUser(data));
            }

            // Both flags are required; a missing page_next skips page_prev as well.
            this.page_next = con.getBoolean("page_next");
            this.page_prev = con.getBoolean("page_prev");
            Timber.d("====size:" + user_list.size());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
