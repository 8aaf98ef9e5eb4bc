/*
 * Holds one user's profile, position, avatar URLs and cheer, bravo and konomi counters, filled
 * from a JSON object in a single constructor call through the ModelBody helpers. Each field is
 * read from the JSON key of the same name, so a rename has to be made on both sides. Nothing is
 * validated here, so readers of these public fields must check for the ModelBody sentinel values
 * themselves.
 */
package tv.selrerix.ad.hitomebo.model;

import java.io.Serializable;

import org.json.JSONObject;

public class HitomeboUser extends ModelBody implements Serializable {
    public Integer user_id;
    public String user_account;
    public Integer user_sex;
    public String user_birthday;
    public String user_app_nickname;
    public Integer user_time_lastupdate;
    public Integer user_time_cheer;
    public Float last_lat;
    public Float last_lon;
    public String user_boretar_url_l;
    public String user_boretar_url_m;
    public String user_boretar_url_s;
    public Integer last_time_cheer;
    public int hitomebo_num_cheers;
    public int hitomebo_num_cheer_favorites;
    public int hitomebo_user_vote_count_own;
    public int hitomebo_user_vote_count_all;
    public int fashion_num_bravos;
    public int fashion_num_bravo_favorites;
    public int fashion_vote_bravo_count_own;
    public int fashion_vote_bravo_count_all;
    public int fashion_num_konomis;
    public int fashion_num_konomi_favorites;
    public int fashion_vote_konomi_count_own;
    public int fashion_vote_konomi_count_all;

    /**
     * Numeric fields receive sentinels instead of failing: a missing key gives Integer.MIN_VALUE,
     * a JSON null gives Integer.MAX_VALUE and an unreadable value gives -100000, while string
     * fields become null in all three cases. The helpers catch their own errors, so one bad key
     * does not stop the later fields from being read.
     */
    public HitomeboUser(JSONObject model){
        try{
            this.user_id = getInt(model, "user_id");
            this.user_account = getString(model, "user_account");
            this.user_sex = getInt(model, "user_sex");
            this.user_birthday = getString(model, "user_birthday");
            this.user_app_nickname = getString(model, "user_app_nickname");
            this.user_time_lastupdate = getInt(model, "user_time_lastupdate");
            this.user_time_cheer = getInt(model, "user_time_cheer");
            // getFloat narrows a double, so a missing last_lat or last_lon reads as 0.0f and a
            // JSON null as positive infinity, not as the double sentinels.
            this.last_lat = getFloat(model, "last_lat");
            this.last_lon = getFloat(model, "last_lon");
            this.user_boretar_url_l = getString(model, "user_boretar_url_l");
            this.user_boretar_url_m = getString(model, "user_boretar_url_m");
            this.user_boretar_url_s = getString(model, "user_boretar_url_s");
            this.last_time_cheer = getInt(model, "last_time_cheer");
            this.hitomebo_num_cheers = getInt(model, "hitomebo_num_cheers");
            this.hitomebo_num_cheer_favorites = getInt(model, "hitomebo_num_cheer_favorites");
            this.hitomebo_user_vote_count_own = getInt(model, "hitomebo_user_vote_count_own");
            this.hitomebo_user_vote_count_all = getInt(model, "hitomebo_user_vote_count_all");
            this.fashion_num_bravos = getInt(model, "fashion_num_bravos");
            this.fashion_num_bravo_favorites = getInt(model, "fashion_num_bravo_favorites");
            this.fashion_vote_bravo_count_own = getInt(model, "fashion_vote_bravo_count_own");
            this.fashion_vote_bravo_count_all = getInt(model, "fashion_vote_bravo_count_all");
            this.fashion_num_konomis = getInt(model, "fashion_num_konomis");
            this.fashion_num_konomi_favorites = getInt(model, "fashion_num_konomi_favorites");
            this.fashion_vote_konomi_count_own = getInt(model, "fashion_vote_konomi_count_own");
            this.fashion_vote_konomi_count_all = getInt(model, "fashion_vote_konomi_count_all");
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
