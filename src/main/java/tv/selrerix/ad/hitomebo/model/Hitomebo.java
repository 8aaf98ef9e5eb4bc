/*
 * Turns one JSON object into a flat set of public fields, then answers display questions from
 * those fields. It picks which icon, edit image and string resource to show, and builds the title,
 * body, area label and relative or absolute time text for a map window. The constructor is the
 * only place that reads JSON; every other method reads the fields it left behind, so a field the
 * constructor never reached keeps its initial default. Three selectors (getLeftIcon,
 * getMatchImage, getMatchTextId) share one decision tree over getSwitchType, match_status and
 * match_id, and the first two also branch on user_sex. The time methods treat hitomebo_time_entry
 * as seconds since the epoch and compare it with the device clock.
 */
package tv.selrerix.ad.hitomebo.model;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

import tv.selrerix.ad.hitomebo.R;
import tv.selrerix.ad.hitomebo.def;

/**
 * Both nested classes are non-static inner classes, so each instance is created through, and holds
 * a reference to, an enclosing Hitomebo.
 */
public class Hitomebo extends MapInfo implements Serializable {

    /**
     * Returned by getEpisodeType. TYPE_TEXT is also the getSwitchType value (a hitomebo_type_id of
     * 1) that sends the three resource selectors into their match_status and match_id branches.
     */
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_TEXT = 1;

    public static final int TYPE_EPISODE_NO_OPEN = 1;
    public static final int TYPE_EPISODE_OPEN = 3;

    public static final int NONE = 2;
    public static final int SAME = 1;

    public Integer hitomebo_id = 0;
    public Integer hitomebo_type_id = 0;
    public String hitomebo_type_name = "";
    /**
     * Boxed so a coordinate can be null. The constructor stores null when the parsed value is
     * positive infinity, and checkLatLonSecret then reports false.
     */
    public Float hitomebo_lat = 0f;
    public Float hitomebo_lon = 0f;
    /**
     * Read by checkLatLonSecret, where only the value 1 counts.
     */
    public Integer hitomebo_latlon_secret = 0;
    public String hitomebo_subject = "";
    public String hitomebo_body = "";
    public int hitomebo_my_flag = 0;
    public Integer hitomebo_data_status = 0;
    /**
     * Seconds since the epoch: the time methods multiply it by 1000 for Date and subtract it from
     * the current second. The constructor resets values above 1900000000 to 0.
     */
    public int hitomebo_time_entry = 0;
    public Integer hitomebo_time_modify = 0;
    public Integer hitomebo_share_sex = 0;
    public Integer hitomebo_comment_share_sex = 0;
    public String user_boretar_url_l = "";
    public String user_boretar_url_m = "";
    public String user_boretar_url_s = "";
    public String user_boretar_url_ss = "";
    public String hitomebo_boretar_url_l = "";
    public String hitomebo_boretar_url_m = "";
    public String hitomebo_boretar_url_s = "";
    public Integer landmark_id = 0;
    public String landmark_name = "";
    public Integer area_id = 0;
    public Integer pref_area_id = 0;
    public Integer city_area_id = 0;
    public Integer town_area_id = 0;
    public String area_nickname = "";
    public String area_name = "";
    public String timezone = "";
    public Integer episode_id = 0;
    public Integer episode_vote_count = 0;
    public Integer episode_vote_post = 0;
    public Integer episode_comment_count = 0;
    public Integer episode_open = 0;

    public int match_id = 0;
    public int match_status = 0;
    public int user_id = 0;

    public String user_nickname = "";
    public int user_sex = 0;
    public int url_link = 0;

    /**
     * Stays null unless the JSON has a non-empty pictures array; getEpisodeType reads it.
     */
    public Pictures pictures = null;

    public int number = 0;
    public String file_path = "";

    /**
     * Null when the match_group key is absent or JSON null. Otherwise it holds one MatchGroup per
     * array element, in array order, and may be empty.
     */
    public ArrayList<MatchGroup> match_group;

    /**
     * Always null after the constructor; getAreaNickname and getEpisodeType check it before use.
     */
    public CameraData cameraData;

    /**
     * Reads each field in the order below through the getInt, getString and getDouble helpers this
     * class inherits. Any exception is caught and printed, so the object is still built. Fields
     * read before the failing step keep their parsed values, the rest keep their defaults, and
     * mode and cameraData are not assigned.
     */
    public Hitomebo(JSONObject data){
        try {
            this.hitomebo_id = getInt(data, HITOMEBO_ID);
            this.hitomebo_type_id = getInt(data, HITOMEBO_TYPE_ID);
            this.hitomebo_type_name = getString(data, HITOMEBO_TYPE_NAME);
            // The double is narrowed to float and then boxed, so precision beyond float is lost
            // before the infinity check below.
            this.hitomebo_lat = (float)getDouble(data, HITOMEBO_LAT);
            this.hitomebo_lon = (float)getDouble(data, HITOMEBO_LON);

            // Each coordinate is checked separately, so one axis can be null while the other holds
            // a value.
            if(this.hitomebo_lat == Float.POSITIVE_INFINITY){
                this.hitomebo_lat = null;
            }
            if(this.hitomebo_lon == Float.POSITIVE_INFINITY){
                this.hitomebo_lon = null;
            }

            this.hitomebo_latlon_secret = getInt(data, HITOMEBO_LATLON_SECRET);
            this.hitomebo_subject = getString(data, HITOMEBO_SUBJECT);
            this.hitomebo_body = getString(data, HITOMEBO_BODY);
            this.hitomebo_my_flag = getInt(data, HITOMEBO_MY_FLAG);
            this.hitomebo_data_status = getInt(data, HITOMEBO_DATA_STATUS);
            this.hitomebo_time_entry = getInt(data, HITOMEBO_TIME_ENTRY);
            // Only the upper bound is checked. A zeroed entry later reads as a very old post:
            // getMapWindowTime then yields 3日以上.
            if(this.hitomebo_time_entry > 1900000000){
                this.hitomebo_time_entry = 0;
            }

            this.hitomebo_time_modify = getInt(data, HITOMEBO_TIME_MODIFY);
            this.hitomebo_share_sex = getInt(data, HITOMEBO_SHARE_SEX);
            this.hitomebo_comment_share_sex = getInt(data, HITOMEBO_COMMENT_SHARE_SEX);
            this.user_boretar_url_l = getString(data, USER_BORETAR_URL_L);
            this.user_boretar_url_m = getString(data, USER_BORETAR_URL_M);
            this.user_boretar_url_s = getString(data, USER_BORETAR_URL_S);
            this.user_boretar_url_ss = getString(data, USER_BORETAR_URL_SS);
            this.hitomebo_boretar_url_l = getString(data, HITOMEBO_BORETAR_URL_L);
            this.hitomebo_boretar_url_m = getString(data, HITOMEBO_BORETAR_URL_M);
            this.hitomebo_boretar_url_s = getString(data, HITOMEBO_BORETAR_URL_S);
            this.landmark_id = getInt(data, LANDMARK_ID);
            this.landmark_name = getString(data, LANDMARK_NAME);
            this.area_id = getInt(data, AREA_ID);
            this.pref_area_id = getInt(data, PREF_AREA_ID);
            this.city_area_id = getInt(data, CITY_AREA_ID);
            this.town_area_id = getInt(data, TOWN_AREA_ID);
            this.area_nickname = getString(data, AREA_NICKNAME);
            this.area_name = getString(data, AREA_NAME);
            this.timezone = getString(data, TIME_ZONE);
            this.episode_id = getInt(data, EPISODE_ID);
            this.episode_vote_count = getInt(data, EPISODE_VOTE_COUNT);
            this.episode_vote_post = getInt(data, EPISODE_VOTE_POST);
            this.episode_comment_count = getInt(data, EPISODE_COMMENT_COUNT);
            this.episode_open = getInt(data, EPISODE_OPEN);

            this.match_id = getInt(data, MATCH_ID);
            this.match_status = getInt(data, MATCH_STATUS);
            this.user_id = getInt(data, USER_ID);
            this.user_nickname = getString(data, USER_NICKNAME);
            this.user_sex = getInt(data, USER_SEX);
            this.url_link = getInt(data, URL_LINK);

            // has and isNull together skip both an absent key and a JSON null. An empty array also
            // leaves pictures null, and only element 0 is read when there are several.
            if(data.has("pictures")&&!data.isNull("pictures")) {
                JSONArray pictures_json = data.getJSONArray("pictures");
                if(pictures_json.length() != 0) {
                    Timber.d("====picture");
                    JSONObject pictures_data = pictures_json.getJSONObject(0);
                    pictures = new Pictures();
                    pictures.original_url = getString(pictures_data, "original_url");
                    pictures.square_url = getString(pictures_data, "square_url");
                }
            }

            // org.json's isNull is also true for a missing key, so no has check is needed here.
            // getJSONArray throws if the value is not an array; the catch below absorbs that
            // before mode is set.
            if (!data.isNull(MATCH_GROUP)) {

                JSONArray match_group_array = data.getJSONArray(MATCH_GROUP);

                match_group = new ArrayList<>();

                // The MatchGroup constructor swallows its own exceptions, but getJSONObject throws
                // here on a non-object element. That ends the loop with the list only partly
                // filled.
                for (int i = 0; i < match_group_array.length(); i++) {
                    JSONObject match_data = match_group_array.getJSONObject(i);
                    match_group.add(new MatchGroup(match_data));
                }
            }
            // mode is an inherited field, set here only when every earlier step succeeded.
            this.mode = MODE_AVATER;
            this.cameraData = null;
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Picks a mipmap id. Non-text switch types always get hitokoto_judge. For the text type,
     * status 2 and 4 only know match_id 1 and 3, while any other status maps match_id 0, 1, 3, 5,
     * 6, 7, 8 and 9. A user_sex equal to MAN picks the man resource, and any other value the woman
     * one. Unmatched pairs return 0. Example: type 1, status 4, match_id 3, sex 2 gives
     * woman_lost_alot; status 2 with match_id 5 gives 0.
     */
    public int getLeftIcon(){
        int icon = 0;

        if(getSwitchType() == TYPE_TEXT){
            if(this.match_status == 2){
                if(this.match_id == 1){
                    icon = user_sex == MAN ? R.mipmap.man_match_rival : R.mipmap.woman_match_rival;
                }else if(this.match_id == 3){
                    icon = user_sex == MAN ? R.mipmap.man_lost_rival : R.mipmap.woman_lost_rival;
                }
            }else if(this.match_status == 4) {
                if (this.match_id == 1) {
                    icon = user_sex == MAN ? R.mipmap.man_match_alot : R.mipmap.woman_match_alot;
                } else if (this.match_id == 3) {
                    icon = user_sex == MAN ? R.mipmap.man_lost_alot : R.mipmap.woman_lost_alot;
                }
            }else {
                if(this.match_id == 0){
                     icon = user_sex == MAN ? R.mipmap.man_match_save : R.mipmap.woman_match_save;
                }else if(this.match_id == 1){
                    icon = user_sex == MAN ? R.mipmap.man_match_love : R.mipmap.woman_match_love;
                }else if(this.match_id == 3){
                    icon = user_sex == MAN ? R.mipmap.man_match_lost : R.mipmap.woman_match_lost;
                }else if(this.match_id == 5){
                    icon = user_sex == MAN ? R.mipmap.man_match_lonely : R.mipmap.woman_match_lonely;
                }else if(this.match_id == 7){
                    icon = user_sex == MAN ? R.mipmap.man_luck : R.mipmap.woman_luck;
                }else if(this.match_id == 8){
                    icon = user_sex == MAN ? R.mipmap.man_like : R.mipmap.woman_like;
                }else if(this.match_id == 9){
                    icon = user_sex == MAN ? R.mipmap.man_liked : R.mipmap.woman_liked;
                }else if(this.match_id == 6){
                    icon = user_sex == MAN ? R.mipmap.man_result_notice : R.mipmap.woman_result_notice;
                }
            }
        }else{
            icon = R.mipmap.hitokoto_judge;
        }
        return icon;
    }

    /**
     * Holds the two URLs taken from the first element of the pictures array.
     */
    public class Pictures implements Serializable{
        public String original_url = "";
        public String square_url = "";
    }

    /**
     * Uses the same decision tree and zero result as getLeftIcon, but returns the edit_ mipmap
     * variants, and edit_hitokoto for non-text types. Keep the two in step when adding a match_id.
     */
    public int getMatchImage(){
        int icon = 0;

        if(getSwitchType() == TYPE_TEXT){
            if(this.match_status == 2){
                if(this.match_id == 1){
                    icon = user_sex == MAN ? R.mipmap.edit_man_match_rival : R.mipmap.edit_woman_match_rival;
                }else if(this.match_id == 3){
                    icon = user_sex == MAN ? R.mipmap.edit_man_lost_rival : R.mipmap.edit_woman_lost_rival;
                }
            }else if(this.match_status == 4) {
                if (this.match_id == 1) {
                    icon = user_sex == MAN ? R.mipmap.edit_man_match_alot : R.mipmap.edit_woman_match_alot;
                } else if (this.match_id == 3) {
                    icon = user_sex == MAN ? R.mipmap.edit_man_lost_alot : R.mipmap.edit_woman_lost_alot;
                }
            }else {
                if(this.match_id == 0){
                    icon = user_sex == MAN ? R.mipmap.edit_man_match_save : R.mipmap.edit_woman_match_save;
                }else if(this.match_id == 1){
                    icon = user_sex == MAN ? R.mipmap.edit_man_match_love : R.mipmap.edit_woman_match_love;
                }else if(this.match_id == 3){
                    icon = user_sex == MAN ? R.mipmap.edit_man_match_lost : R.mipmap.edit_woman_match_lost;
                }else if(this.match_id == 5){
                    icon = user_sex == MAN ? R.mipmap.edit_man_match_lonely : R.mipmap.edit_woman_match_lonely;
                }else if(this.match_id == 7){
                    icon = user_sex == MAN ? R.mipmap.edit_man_luck : R.mipmap.edit_woman_luck;
                }else if(this.match_id == 8){
                    icon = user_sex == MAN ? R.mipmap.edit_man_like : R.mipmap.edit_woman_like;
                }else if(this.match_id == 9){
                    icon = user_sex == MAN ? R.mipmap.edit_man_liked : R.mipmap.edit_woman_liked;
                }else if(this.match_id == 6){
                    icon = user_sex == MAN ? R.mipmap.edit_man_result_notice : R.mipmap.edit_woman_result_notice;
                }
            }
        }else{
            icon = R.mipmap.edit_hitokoto;
        }
        return icon;
    }

    /**
     * True only when the secret flag equals 1 and both coordinates survived the infinity check. A
     * flag of 1 with either coordinate null returns false.
     */
    public boolean checkLatLonSecret(){
        Timber.d("====checkLatLon:"+hitomebo_lat+"/"+hitomebo_lon+"/"+hitomebo_latlon_secret);
        if(this.hitomebo_latlon_secret == 1){
            if(hitomebo_lat != null && hitomebo_lon != null){
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same tree as getLeftIcon but returns string resource ids and ignores user_sex.
     * Unmatched combinations return 0, and non-text types get send_hitokoto. Example: type 1,
     * status 0, match_id 7 gives send_luck.
     */
    public int getMatchTextId(){
        int text_id = 0;

        if(getSwitchType() == TYPE_TEXT){
            if(this.match_status == 2){
                if(this.match_id == 1){
                    text_id = R.string.send_match_rival;
                }else if(this.match_id == 3){
                    text_id = R.string.send_lost_rival;
                }
            }else if(this.match_status == 4) {
                if (this.match_id == 1) {
                    text_id = R.string.send_match_alot;
                } else if (this.match_id == 3) {
                    text_id = R.string.send_lost_alot;
                }
            }else {
                if(this.match_id == 0){
                    text_id = R.string.send_match_save;
                }else if(this.match_id == 1){
                    text_id = R.string.send_match_love;
                }else if(this.match_id == 3){
                    text_id = R.string.send_match_lost;
                }else if(this.match_id == 5){
                    text_id = R.string.send_match_lonely;
                }else if(this.match_id == 7){
                    text_id = R.string.send_luck;
                }else if(this.match_id == 8){
                    text_id = R.string.send_like;
                }else if(this.match_id == 9){
                    text_id = R.string.send_liked;
                }else if(this.match_id == 6){
                    text_id = R.string.send_result_notice;
                }
            }
        }else{
            text_id = R.string.send_hitokoto;
        }
        return text_id;
    }

    /**
     * Non-static and Serializable, so serializing one also writes its enclosing Hitomebo. The
     * constructor fills only user_boretar_url_m and user_sex, so every other field stays null.
     */
    class MatchGroup implements Serializable {
        public Long match_time;
        public Integer user_id;
        public String user_nickname;
        public Integer user_sex;
        public String user_boretar_url_l;
        public String user_boretar_url_m;
        public String user_boretar_url_s;
        public String user_boretar_url_ss;
        public String hitomebo_boretar_url_l;
        public String hitomebo_boretar_url_m;
        public String hitomebo_boretar_url_s;
        public Integer hitomebo_id;
        public Integer hitomebo_type_id;
        public String hitomebo_type_name;
        public Integer match_id;
        public Float match_lat;
        public Float match_lon;
        public Integer match_latlon_secret;
        public Integer match_status;
        public Integer match_key;
        public String hitomebo_subject;
        public String hitomebo_body;
        public String timezone;
        public Integer area_id;
        public String area_nickname;

        public Integer episode_id;
        public Integer episode_vote_count;
        public Integer episode_vote_post;
        public Integer episode_comment_count;
        public Integer episode_open;
        public Integer match_group_id;

        /**
         * Exceptions are printed and swallowed, so a failed read leaves the entry with null fields
         * rather than stopping the outer loop.
         */
        public MatchGroup(JSONObject data){
            try {
                this.user_boretar_url_m = getString(data, USER_BORETAR_URL_M);
                this.user_sex = getInt(data, USER_SEX);

            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the first group entry is consulted. Returns null when there is no list or it is empty.
     */
    public String getMatchGroupAvater(){
        if(this.match_group == null || this.match_group.isEmpty()) return null;
        else return match_group.get(0).user_boretar_url_m;
    }

    /**
     * Returns 0 when there is no entry; otherwise it unboxes the user_sex of the first entry.
     */
    public int getMatchGroupAvaterSex(){
        if(this.match_group == null || this.match_group.isEmpty()) return 0;
        else return match_group.get(0).user_sex;
    }

    /**
     * Uses hitomebo_type_id, not getEpisodeType, so the icon and text selectors branch on the
     * parsed type id.
     */
    @Override
    public int getSwitchType() {
        return hitomebo_type_id;
    }


    /**
     * Only null falls back to the no_title resource; an empty subject is returned as an empty
     * string.
     */
    @Override
    public String getTitle(Context context) {
        String title = this.hitomebo_subject ;
        if (title == null){
            return context.getString(R.string.no_title);
        }else{
            return title;
        }
    }

    /**
     * Follows the same rule as getTitle for the body, falling back to the no_body resource.
     */
    @Override
    public String getEpisode(Context context) {
        String body = this.hitomebo_body ;
        if (body == null){
            return context.getString(R.string.no_body);
        }else{
            return body;
        }
    }

    /**
     * Prefers the camera data when its areaNickname is non-empty, but then returns that object's
     * getAreaName. Next it tries the parsed area_nickname, then the no_where resource. Empty
     * strings count as missing at both levels.
     */
    public String getAreaNickname(Context context){
        if(this.cameraData != null && this.cameraData.areaNickname != null && !this.cameraData.areaNickname.equals("") ) {
            return this.cameraData.getAreaName();
        } else if(this.area_nickname != null && !this.area_nickname.equals("")) {
            return this.area_nickname;
        } else {
            return context.getResources().getString(R.string.no_where);
        }
    }

    /**
     * Returns an HTML fragment: the subject in bold, then the body in grey. A null subject becomes
     * empty, and a null body becomes the no_body text.
     */
    @Override
    public String getMapWindowBody(Context mContext) {
        String line = mContext.getString(R.string.no_body);
        String title = this.hitomebo_subject == null ? "" : this.hitomebo_subject ;
        String body = this.hitomebo_body == null ? line : this.hitomebo_body;
        return "<b>" + title + "</b>" + " " + "<font color=\"#404040\">" + body + "</font>";
    }

    /**
     * The difference is the current whole second minus the entry, narrowed to int.
     */
    @Override
    public String getMapWindowTime() {
        Calendar cal = Calendar.getInstance();
        long time =  cal.getTimeInMillis()/1000;
        long entry = hitomebo_time_entry;
        int timediff = (int)(time - entry);
        String text="";

        // Integer division truncates. Worked values: 30 s gives 0 and is shown as 1分前, 7200 s
        // gives 2時間前, 200000 s gives 2日前, and 259200 s or more gives 3日以上.
        if( timediff < 3600){
            int pre_time = timediff/60;
            if (pre_time == 0) {
                pre_time = 1;
            }
            text = pre_time + "分前";
        }else if(timediff < 86400){
            text = timediff/3600 + "時間前";
        }else if(timediff < 86400*3){
            text = timediff/86400 + "日前";
        }else{
            text = "3日以上";
        }
        Timber.d("======timediff:"+ timediff+"    entry:"+entry+"     time:"+time);
        return text;
    }

    /**
     * Expects linearLayout to contain views with the ids time, subTime and subTimeLayout. The time
     * view gets the absolute date from getWindowTime, and the sub line gets a relative age.
     */
    @Override
    public void setMapWindowTime(LinearLayout linearLayout) {
        TextView time_text = (TextView)linearLayout.findViewById(R.id.time);
        time_text.setText(getWindowTime(hitomebo_time_entry));

        Calendar cal = Calendar.getInstance();
        long time =  cal.getTimeInMillis()/1000;
        long entry = hitomebo_time_entry;
        int timediff = (int)(time - entry);

        TextView sub_time_text = (TextView)linearLayout.findViewById(R.id.subTime);

        LinearLayout sub_time_layout = (LinearLayout)linearLayout.findViewById(R.id.subTimeLayout);
        // Reset to visible before branching, since only the oldest case below hides it; otherwise
        // a layout hidden by an earlier call would stay hidden.
        sub_time_layout.setVisibility(View.VISIBLE);
        // Uses the same thresholds as getMapWindowTime up to one day, with 以内 instead of 前, but
        // the day range runs to seven. For example, 259200 s gives 3日前, 604799 s gives 6日前, and
        // 604800 s or more hides the sub line.
        if( timediff < 3600){
            int pre_time = timediff/60;
            if (pre_time == 0) {
                pre_time = 1;
            }
            sub_time_text.setText(pre_time + "分以内");
        }else if(timediff < 86400){
            sub_time_text.setText(timediff/3600 + "時間以内");
        }else if(timediff < 86400*7){
            sub_time_text.setText(timediff/86400 + "日前" );
        }else{
            sub_time_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Formats the entry's year in the default time zone and compares it with the current year from
     * Calendar. The result decides whether getWindowTime prints the year.
     */
    private boolean checkNowYear(int entry){
        Calendar cal = Calendar.getInstance();
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        date.setTime((long)entry*1000);
        if(Integer.parseInt(sdf.format(date)) == cal.get(Calendar.YEAR)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Drops the year for posts from the current calendar year: an entry from this year shows as
     * M/d, others as yyyy/M/d. An entry of 0 prints a 1970 date or the last day of 1969, depending
     * on the default time zone.
     */
    private String getWindowTime(int entry){
        SimpleDateFormat sdf;
        if(checkNowYear(entry)){
            sdf = new SimpleDateFormat("M/d");
        }else{
            sdf = new SimpleDateFormat("yyyy/M/d");
        }

        Date date = new Date();
        date.setTime((long)entry*1000);
        return sdf.format(date);
    }

    /**
     * Passes this object to CenterGeometry.
     */
    @Override
    public CenterGeometry getCenterGeo() {
        return new CenterGeometry(this);
    }

    /**
     * Returns TYPE_TEXT only when neither pictures nor cameraData is set. Since the constructor
     * leaves cameraData null, a freshly parsed item is an image only if its pictures array was
     * non-empty.
     */
    public int getEpisodeType(){
        int type = TYPE_IMAGE;
        if(pictures == null && cameraData == null){
            type = TYPE_TEXT;
        }else{
            type = TYPE_IMAGE;
        }
        return type;
    }

    /**
     * Passes the result of def.checkMyUserId for user_id straight through.
     */
    public boolean myEpisode(Context context){

        if(def.checkMyUserId(context,user_id)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Returns the s size of the user URLs, not the hitomebo ones.
     */
    public String getAvaterUrl(){
        return this.user_boretar_url_s;
    }

    /**
     * JSON keys read by the constructor; each key string matches its field name.
     */
    public final static String HITOMEBO_ID = "hitomebo_id";
    public final static String HITOMEBO_TYPE_ID = "hitomebo_type_id";
    public final static String HITOMEBO_TYPE_NAME = "hitomebo_type_name";
    public final static String HITOMEBO_LAT = "hitomebo_lat";
    public final static String HITOMEBO_LON = "hitomebo_lon";
    public final static String HITOMEBO_LATLON_SECRET = "hitomebo_latlon_secret";
    public final static String HITOMEBO_SUBJECT = "hitomebo_subject";
    public final static String HITOMEBO_BODY = "hitomebo_body";
    public final static String HITOMEBO_MY_FLAG = "hitomebo_my_flag";
    public final static String HITOMEBO_DATA_STATUS = "hitomebo_data_status";
    public final static String HITOMEBO_TIME_ENTRY = "hitomebo_time_entry";
    public final static String HITOMEBO_TIME_MODIFY = "hitomebo_time_modify";
    public final static String HITOMEBO_SHARE_SEX = "hitomebo_share_sex";
    public final static String HITOMEBO_COMMENT_SHARE_SEX = "hitomebo_comment_share_sex";
    public final static String USER_BORETAR_URL_L = "user_boretar_url_l";
    public final static String USER_BORETAR_URL_M = "user_boretar_url_m";
    public final static String USER_BORETAR_URL_S = "user_boretar_url_s";
    public final static String USER_BORETAR_URL_SS = "user_boretar_url_ss";
    public final static String HITOMEBO_BORETAR_URL_L = "hitomebo_boretar_url_l";
    public final static String HITOMEBO_BORETAR_URL_M = "hitomebo_boretar_url_m";
    public final static String HITOMEBO_BORETAR_URL_S = "hitomebo_boretar_url_s";

    public final static String LANDMARK_ID = "landmark_id";
    public final static String LANDMARK_NAME = "landmark_name";
    public final static String AREA_ID = "area_id";
    public final static String PREF_AREA_ID = "pref_area_id";
    public final static String CITY_AREA_ID = "city_area_id";
    public final static String TOWN_AREA_ID = "town_area_id";
    public final static String AREA_NICKNAME = "area_nickname";
    public final static String AREA_NAME = "area_name";
    public final static String TIME_ZONE = "timezone";
    public final static String EPISODE_ID = "episode_id";
    public final static String EPISODE_VOTE_COUNT = "episode_vote_count";
    public final static String EPISODE_VOTE_POST = "episode_vote_post";
    public final static String EPISODE_COMMENT_COUNT = "episode_comment_count";
    public final static String EPISODE_OPEN = "episode_open";
    public final static String MATCH_ID = "match_id";
    public final static String MATCH_STATUS = "match_status";
    public final static String USER_ID = "user_id";
    public final static String USER_NICKNAME = "user_nickname";
    public final static String USER_SEX = "user_sex";
    public final static String URL_LINK = "url_link";

    /**
     * Key of the array parsed into match_group; MatchGroup entries reuse the user keys above.
     */
    public final static String MATCH_GROUP = "match_group";

    /**
     * Values compared with user_sex. Only MAN is tested in this class, so any other value selects
     * the woman resources.
     */
    public final static int  ALL = 0;
    public final static int  MAN = 1;
    public final static int  WOMAN= 2;
    public final static int  HITOMEBORE = 1;
    public final static int  HITOKOTO = 2;
}
