/*
 * Turns a server reply into a list of Comment models and optional paging flags, after the base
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

import tv.selrerix.ad.hitomebo.model.Comment;

public class ResponseMeetingComment extends HitomeboResponse {
    public ArrayList<Comment> comment_list;
    public boolean page_next, page_prev;

    public ResponseMeetingComment(Context context, JSONObject con, RequestQueue mQueue) {
        super(context, con, mQueue);
        try {
            // toString(4) can throw JSONException; because this comes before the list is created,
            // that would leave comment_list null.
            Timber.d(con.toString(4));
            JSONObject data;
            comment_list = new ArrayList<Comment>();
            // A missing or null "hitomebo_comment" gives an empty list.
            if (!con.isNull("hitomebo_comment")) {
                JSONArray json_list = con.getJSONArray("hitomebo_comment");
                for (int i = 0; i < json_list.length(); i++) {
                    data = json_list.getJSONObject(i);
                    comment_list.add(new Comment(data));
                }
            }

            // Optional keys: a missing flag stays false instead of stopping the parse.
            if (con.has("page_next"))
                this.page_next = con.getBoolean("page_next");

            if (con.has("page_prev"))
                this.page_prev = con.getBoolean("page_prev");
            Timber.d("size:" + comment_list.size());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
