/*
 * Parses one comment on an episode from JSON: its body and time, the poster's and the replied-to
 * user's ids, nicknames and sex, four user_boretar URLs, and its vote count and state. All reads
 * sit in one try, so a failure keeps the fields already set and leaves the rest at their defaults.
 */
package tv.selrerix.ad.hitomebo.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Comment extends ModelBody implements Serializable {
    final static public String LIKE = "1";
    final static public String NO_LIKE = "0";
    public String hitomebo_comment_id;
    public Integer episode_id;
    public String hitomebo_comment_body;
    public int hitomebo_comment_time;
    public String user_boretar_url_l;
    public String user_boretar_url_m;
    public String user_boretar_url_s;
    public String user_boretar_url_ss;
    public Integer response_hitomebo_comment_id;
    public String response_user_id;
    public String response_user_nickname;
    public Integer response_user_sex;
    public Integer user_id;
    public String user_nickname;
    public Integer user_sex;
    public String timezone;
    public Integer hitomebo_comment_vote_count;
    public Boolean hitomebo_comment_vote_post;

    public Comment(JSONObject data) {
        try {
            hitomebo_comment_id = getString(data, "hitomebo_comment_id");
            episode_id = getInt(data, "episode_id");
            hitomebo_comment_body = getString(data, "hitomebo_comment_body");
            hitomebo_comment_time = getInt(data, "hitomebo_comment_time");
            user_boretar_url_l = getString(data, "user_boretar_url_l");
            user_boretar_url_m = getString(data, "user_boretar_url_m");
            user_boretar_url_s = getString(data, "user_boretar_url_s");
            user_boretar_url_ss = getString(data, "user_boretar_url_ss");
            response_hitomebo_comment_id = getInt(data, "response_hitomebo_comment_id");
            response_user_id = getString(data, "response_user_id");
            response_user_nickname = getString(data, "response_user_nickname");
            response_user_sex = getInt(data, "response_user_sex");
            user_id = getInt(data, "user_id");
            user_nickname = getString(data, "user_nickname");
            user_sex = getInt(data, "user_sex");
            timezone = getString(data, "timezone");
            hitomebo_comment_vote_count = getInt(data, "hitomebo_comment_vote_count");
            // Unlike the other fields, this reads straight from JSONObject, whose getBoolean
            // throws when the key is missing or holds neither a boolean nor a "true" or "false"
            // string. Because it is the last read, only this field then stays null.
            hitomebo_comment_vote_post = data.getBoolean("hitomebo_comment_vote_post");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
