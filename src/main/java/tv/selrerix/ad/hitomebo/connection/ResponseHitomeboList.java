/*
 * Parses the main listing reply: map centre, a list of Hitomebo items, the user's counts, profile,
 * spot columns and paging flags. The constructor reads each optional key in turn, and one
 * JSONException stops all later keys, so their fields keep their defaults (null or false). The
 * getter methods read from the nested HitomeboUserCount and UserProfile objects, which are filled
 * only when their keys were present.
 */
package tv.selrerix.ad.hitomebo.connection;

import android.content.Context;

import com.android.volley.RequestQueue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

import tv.selrerix.ad.hitomebo.model.CenterGeometry;
import tv.selrerix.ad.hitomebo.model.Hitomebo;
import tv.selrerix.ad.hitomebo.model.SpotColumn;

public class ResponseHitomeboList extends HitomeboResponse {
    public CenterGeometry center_geometry;
    public ArrayList<Hitomebo> hitomebo_list;
    public HitomeboUserCount hitomebo_user_count;
    public UserProfile user_profile;
    public ArrayList<SpotColumn> columns_list;
    public boolean page_next, page_prev;

    public ResponseHitomeboList(Context context, JSONObject con, RequestQueue mQueue) {
        super(context, con, mQueue);
        try {
            JSONObject data;
            JSONArray json_list;
            Timber.d("=====あああああ");
            // Absent and JSON null both leave center_geometry null; the first check only skips the
            // lookup.
            if (con.has("center_geometry")) {
                if (con.isNull("center_geometry")) {
                    center_geometry = null;
                } else {
                    data = con.getJSONObject("center_geometry");
                    center_geometry = new CenterGeometry(data);
                }
            }
            // Unlike the other lists, hitomebo_list is null, not empty, when the key is missing or
            // null.
            if (!con.isNull("hitomebo")) {
                json_list = con.getJSONArray("hitomebo");
                hitomebo_list = new ArrayList<Hitomebo>();
                for (int i = 0; i < json_list.length(); i++) {
                    data = json_list.getJSONObject(i);
                    hitomebo_list.add(new Hitomebo(data));
                }
                Timber.d("size:" + json_list.length());
            } else {
                hitomebo_list = null;
            }
            //hitomebo_user_countが存在したら
            if (con.has("hitomebo_user_count")) {
                //hitomebo_user_countがnullだったら
                if (con.isNull("hitomebo_user_count")) {
                    hitomebo_user_count = null;
                } else {
                    //hitomebo_user_countに配列で来た時
                    json_list = con.getJSONArray("hitomebo_user_count");
                    data = json_list.getJSONObject(0);
                    hitomebo_user_count = new HitomeboUserCount(data);
                }
            }
            // has() is true for a JSON null value too, and getJSONObject then throws, which stops
            // the parsing of spot_columns and the paging flags.
            if (con.has("user_profile")) {
                data = con.getJSONObject("user_profile");
                user_profile = new UserProfile(data);
            }
            // If the key is absent, columns_list stays null.
            if (con.has("spot_columns")) {
                json_list = con.getJSONArray("spot_columns");
                columns_list = new ArrayList<SpotColumn>();
                for (int i = 0; i < json_list.length(); i++) {
                    data = json_list.getJSONObject(i);
                    columns_list.add(new SpotColumn(data));
                }
                Timber.d("============================spot" + columns_list.size());
            }
            if (con.has("page_next"))
                page_next = con.getBoolean("page_next");

            if (con.has("page_prev"))
                page_prev = con.getBoolean("page_prev");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires hitomebo_user_count to be non-null, which means the reply carried a non-null
     * hitomebo_user_count, or this throws NullPointerException; the same holds for the next two
     * getters.
     */
    public int getCheersCount() {
        return hitomebo_user_count.hitomebo_num_cheers;
    }

    public int getBravosCount() {
        return hitomebo_user_count.fashion_num_bravos;
    }

    public int getKonomisCount() {
        return hitomebo_user_count.fashion_num_konomis;
    }

    /**
     * Requires user_profile to have been parsed, which happens only when the reply had a
     * user_profile key; this and getUserText throw NullPointerException otherwise.
     */
    public String getUserImage() {
        return user_profile.fashion_img_url;
    }

    public String getUserText() {
        return user_profile.profile_message;
    }


    /**
     * Inner, non-static class, so each instance keeps a reference to its ResponseHitomeboList.
     */
    class HitomeboUserCount {
        public int user_id = 0;
        public int hitomebo_num_cheers = 0;
        public int hitomebo_num_cheer_favorites = 0;
        public int hitomebo_user_vote_count_own = 0;
        public int hitomebo_user_vote_count_all = 0;
        public int fashion_num_bravos = 0;
        public int fashion_num_bravo_favorites = 0;
        public int fashion_vote_bravo_count_own = 0;
        public int fashion_vote_bravo_count_all = 0;
        public int fashion_num_konomis = 0;
        public int fashion_num_konomi_favorites = 0;
        public int fashion_vote_konomi_count_own = 0;
        public int fashion_vote_konomi_count_all = 0;

        public HitomeboUserCount(JSONObject data) {
            try {

                this.user_id = data.getInt("user_id");
                this.hitomebo_num_cheers = data.getInt("hitomebo_num_cheers");
                this.hitomebo_num_cheer_favorites = data.getInt("hitomebo_num_cheer_favorites");
                this.hitomebo_user_vote_count_own = data.getInt("hitomebo_user_vote_count_own");
                this.hitomebo_user_vote_count_all = data.getInt("hitomebo_user_vote_count_all");
                this.fashion_num_bravos = data.getInt("fashion_num_bravos");
                this.fashion_num_bravo_favorites = data.getInt("fashion_num_bravo_favorites");
                this.fashion_vote_bravo_count_own = data.getInt("fashion_vote_bravo_count_own");
                this.fashion_vote_bravo_count_all = data.getInt("fashion_vote_bravo_count_all");
                this.fashion_num_konomis = data.getInt("fashion_num_konomis");
                this.fashion_num_konomi_favorites = data.getInt("fashion_num_konomi_favorites");
                this.fashion_vote_konomi_count_own = data.getInt("fashion_vote_konomi_count_own");
                this.fashion_vote_konomi_count_all = data.getInt("fashion_vote_konomi_count_all");


            } catch (Exception e) {
                //エラー
                e.printStackTrace();
            }
        }
    }

    class UserProfile {
        public String fashion_img_url = null;
        public String profile_message = null;

        /**
         * If "fashion_img_url" is missing, the message is not read either, and both stay null.
         */
        public UserProfile(JSONObject data) {
            try {
                this.fashion_img_url = data.getString("fashion_img_url");
                this.profile_message = data.getString("profile_message");

            } catch (Exception e) {
                //エラー
                e.printStackTrace();
            }
        }
    }


}
