/*
 * Parses one history-feed entry from a JSON object into public fields, optionally including a
 * nested image and a related-content record, and turns its action string into screen navigation.
 * The constructor fills every field from the JSON through the ModelBody helpers. The getters give
 * display code fallbacks for the optional parts. Two static helpers reformat the entry's timestamp
 * strings for list and map displays. onClick dispatches on the action value to open the matching
 * screen with content_id, and for fashion actions also pmid, as intent extras.
 */
package tv.selrerix.ad.hitomebo.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import timber.log.Timber;

import tv.selrerix.ad.hitomebo.R;
import tv.selrerix.ad.hitomebo.activity.ColumnCommentActivity;
import tv.selrerix.ad.hitomebo.activity.EpisodeActivity;
import tv.selrerix.ad.hitomebo.activity.HelloActivity;
import tv.selrerix.ad.hitomebo.activity.MeetingRoomActivity;
import tv.selrerix.ad.hitomebo.activity.MeetingRoomHelloActivity;
import tv.selrerix.ad.hitomebo.activity.WebViewActivity;
import tv.selrerix.ad.hitomebo.def;
import tv.selrerix.ad.hitomebo.lib.StartActivity;

/**
 * The ACTION_ constants are the recognised values of the action field; onClick compares action
 * against them to pick a destination screen.
 */
public class HistoryNew extends ModelBody {
    public static final String ACTION_NONE = "none";
    public static final String ACTION_EPISODE = "episode";
    public static final String ACTION_PROFILE = "profile";
    public static final String ACTION_HELLO = "hello";
    public static final String ACTION_HELLO_EPISODE = "hello_episode";
    public static final String ACTION_HELLO_EPISODE_COMMENT = "hello_episode_comment";
    public static final String ACTION_MEETING = "meeting";
    public static final String ACTION_FASHION = "fashion";
    public static final String ACTION_LIKE_FASHION = "like_fashion";
    public static final String ACTION_NO_DISPLAY = "no_display";
    public static final String ACTION_COLUMN = "column";
    public static final String ACTION_COLUMN_COMMENT = "comment";
    public static final String ACTION_COLUMN_COMMENT_RESPONSES = "comment_responses";
    public static final String ACTION_ANIMAL = "animal";
    public static final String ACTION_GOODBYE = "goodbye";
    public static final String ACTION_BE_GOODBYE = "be_goodbye";
    public int id;
    public String title;
    public String text;
    public Image image;
    public String content_image;
    public int content_id;
    public String content_type;
    public int pmid;
    public String action;
    public String open_time;
    public String origin_time;
    public Relation relation;
    public static final int MODE_PRIVATE = 0;
    public static final int MODE_FOLLOW = 1;
    public static final int MODE_PUBLIC = 2;
    /**
     * All fields are read inside one try block, so if any read throws, the fields after it keep
     * their Java defaults (null or 0). The exception is only printed, so a partially filled object
     * is still returned to the caller.
     */
    public HistoryNew(JSONObject jobj) {
        try{
            // Logs the whole input object pretty-printed with an indent of four spaces.
            Timber.d(jobj.toString(4));
            this.id = getInt(jobj, "id");
            this.title = getString(jobj, "title");
            this.text = getString(jobj, "text");
            // The image and relation sub-objects are optional, and each stays null when its JSON
            // object is not returned.
            JSONObject imageObj = getJsonObject(jobj, "image");
            if(imageObj != null){
                this.image = new Image(imageObj);
            } else {
                this.image = null;
            }
            this.content_image = getString(jobj, "content_image");
            this.content_id = getInt(jobj, "content_id");
            this.content_type = getString(jobj, "content_type");
            this.pmid = getInt(jobj, "pmid");
            this.action = getString(jobj, "action");
            this.open_time = getString(jobj, "open_time");
            this.origin_time = getString(jobj, "origin_time");
            JSONObject relationObj = getJsonObject(jobj, "relation");
            if(relationObj != null){
                this.relation = new Relation(relationObj);
            }else{
                this.relation = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Missing images fall back differently by getter: an empty URL here, the text "0" for the user
     * id, and null for the name.
     */
    public String getImageUrl(){
        if(image == null){
            return "";
        }else {
            return image.url;
        }
    }
    public String getImageUserId(){
        if(image == null){
            return "0";
        }else {
            return String.valueOf(image.user_id);
        }
    }
    public String getImageName(){
        if(image == null){
            return null;
        }else {
            return image.name;
        }
    }
    /**
     * Returns an empty string when there is no relation, so callers can set it as text directly.
     */
    public String getRelationText(){
        if(relation == null){
            return "";
        }else {
            return relation.content_text;
        }
    }
    public String getRelationAction(){
        return relation.action;
    }
    public String getRelationId(){
        return String.valueOf(relation.content_id);
    }
    /**
     * Returns null both when first_article_date is null and when it is an empty string, so callers
     * need only one null check to detect a missing date.
     */
    public String getRelationTime(){
        if(relation.first_article_date != null && !relation.first_article_date.equals("")) {
            return relation.first_article_date;
        }else{
            return null;
        }
    }
    public String getRelationImage(){
        return relation.content_image;
    }
    /**
     * Parses s as "yyyy-MM-dd'T'HH:mm" in the default locale and time zone and reformats it as
     * "yyyy.MM.dd". For example, "2020-03-05T14:30" becomes "2020.03.05". If parsing fails, the
     * exception is printed and the input string is returned unchanged.
     */
    public static String getHistoryOriginTime(Context c, String s){
        String ret = s;
        try{
            // SimpleDateFormat.parse(String) reads from the start and ignores trailing text, so an
            // input with seconds, such as "2020-03-05T14:30:00", still parses.
            SimpleDateFormat sdfIn = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
            Timber.d("====time:" + s);
            Date date = sdfIn.parse(s);
            int public_year = Integer.parseInt(new SimpleDateFormat("yyyy", Locale.JAPAN).format(date));
            // Years before 1901 are shown as the no_date_text resource instead of a date. For
            // example, "1900-01-01T00:00" gives year 1900, which is less than 1901.
            if(public_year < 1901){
                ret = c.getResources().getString(R.string.no_date_text);
            }else {
                SimpleDateFormat sdfOut = new SimpleDateFormat("yyyy.MM.dd", Locale.JAPAN);
                ret = sdfOut.format(date);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return ret;
    }
    /**
     * Parses the same "yyyy-MM-dd'T'HH:mm" format, converts it to whole epoch seconds, and lets
     * def.getMapWindowTime produce the display string. On a parse failure, the original string is
     * returned.
     */
    public static String getHistoryTimeMap(String s){
        String ret = s;
        try {
            Timber.d("====time:" + s);
            SimpleDateFormat sdfIn = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
            Date date = sdfIn.parse(s);
            // Milliseconds are divided by 1000 and then cast to int. For example,
            // "2020-01-01T00:00" in a UTC default time zone gives 1577836800000 ms, which becomes
            // 1577836800.
            int t = (int) (date.getTime() / 1000);
            Timber.d("====time:" + t);

            ret = def.getMapWindowTime(t);
            Timber.d("====time:" + ret);
        }catch (Exception e){
            e.printStackTrace();
        }
        return ret;
    }
    /**
     * Only the first matching action branch runs. An action that matches no constant, or matches
     * goodbye or be_goodbye, starts nothing. A null action throws on equals, and that exception is
     * caught and printed.
     */
    public void onClick(Activity activity, int type){
        try{
            Intent intent;
            if (action.equals(ACTION_NONE)) return;
            if (action.equals(ACTION_EPISODE)){
                intent = new Intent(activity, EpisodeActivity.class);
                Timber.d("====content:" + String.valueOf(content_id));
                intent.putExtra("mode", EpisodeActivity.MODE_HISTORY);
                intent.putExtra("episode_id", String.valueOf(content_id));
                activity.startActivity(intent);		// 遷移先画面の呼び出し
                activity.overridePendingTransition(0, 0);	// 画面切替アニメーションなしに設定
            }else if (action.equals(ACTION_PROFILE)){
                Timber.d("====user_id::::" + String.valueOf(content_id));
                // Profile navigation is handed to StartActivity with the numeric content_id used
                // as the user id.
                StartActivity.Profile(activity, content_id);
            }else if (action.equals(ACTION_HELLO)){
                intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("mode", WebViewActivity.MODE_HELLO);
                intent.putExtra("user_id", String.valueOf(content_id));
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);
            }else if (action.equals(ACTION_HELLO_EPISODE)){
                // Unlike the string extras used elsewhere, user_id is put here as an int, so the
                // receiving screen must read it as an int extra.
                intent = new Intent(activity, HelloActivity.class);
                intent.putExtra("user_id", content_id);
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);
            }else if (action.equals(ACTION_HELLO_EPISODE_COMMENT)){
                intent = new Intent(activity, MeetingRoomHelloActivity.class);
                intent.putExtra("user_id", content_id);
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);
            }else if (action.equals(ACTION_MEETING)){
                intent = new Intent(activity, MeetingRoomActivity.class);
                Timber.d("====episode_id:" + String.valueOf(content_id));
                intent.putExtra("episode_id", String.valueOf(content_id));
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);
            }else if (action.equals(ACTION_FASHION)){
                // Fashion entries use two ids: pmid is sent as the owner's user_id, and content_id
                // is sent as the fashion item id under the key "fasion_id".
                intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("mode", WebViewActivity.MODE_FASHION_DIPS);
                Timber.d("====episode_id:" + String.valueOf(content_id) +"/fasion:"+ String.valueOf(pmid));
                intent.putExtra("user_id", String.valueOf(pmid));
                intent.putExtra("fasion_id", String.valueOf(content_id));
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);
            }else if (action.equals(ACTION_LIKE_FASHION)){
                intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("mode", WebViewActivity.MODE_LIKE_FASHION_DIPS);
                intent.putExtra("user_id", String.valueOf(pmid));
                intent.putExtra("like_fasion_id", String.valueOf(content_id));
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);
            }else if (action.equals(ACTION_COLUMN)){
                Timber.d("====column:" + String.valueOf(content_id));
                intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("mode", WebViewActivity.MODE_COLUMN_PAGE);
                // The raw action string is passed as "type" so the web view knows which kind of
                // page the aid belongs to.
                intent.putExtra("type", action);
                intent.putExtra("aid", String.valueOf(content_id));
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);
            }else if (action.equals(ACTION_COLUMN_COMMENT)){
                Timber.d("====column_comment:" + String.valueOf(content_id));
                intent = new Intent(activity, ColumnCommentActivity.class);
                intent.putExtra("column_comment_id", String.valueOf(content_id));
                // Started with request code 1000, so the calling activity's onActivityResult
                // receives the comment screen's result under that code.
                activity.startActivityForResult(intent, 1000);
                activity.overridePendingTransition(0, 0);
            }else if (action.equals(ACTION_COLUMN_COMMENT_RESPONSES)){
                Timber.d("====column_comment:" + String.valueOf(content_id));
                // The false argument is passed through to StartActivity.MeetingRoomColumnComment
                // together with the comment id as a string.
                StartActivity.MeetingRoomColumnComment(activity, String.valueOf(content_id), false);
            }else if (action.equals(ACTION_ANIMAL)){
                intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("mode", WebViewActivity.MODE_ANIMAL_DETAIL);
                intent.putExtra("type", action);
                intent.putExtra("aid", String.valueOf(content_id));
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);
            }else if (action.equals(ACTION_NO_DISPLAY)){
                // no_display entries open the episode screen in history mode, the same as
                // ACTION_EPISODE.
                intent = new Intent(activity, EpisodeActivity.class);
                Timber.d("====content:" + String.valueOf(content_id));
                intent.putExtra("mode", EpisodeActivity.MODE_HISTORY);
                intent.putExtra("episode_id", String.valueOf(content_id));
                activity.startActivity(intent);		// 遷移先画面の呼び出し
                activity.overridePendingTransition(0, 0);	// 画面切替アニメーションなしに設定
            }else if (action.equals(ACTION_GOODBYE)){

            }else if (action.equals(ACTION_BE_GOODBYE)){

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Non-static inner class, so its constructor can use the ModelBody JSON helpers of the
     * enclosing instance. The field initialisers supply "" and 0 for any value whose read throws.
     */
    class Image{
        public String url = "";
        public int user_id = 0;
        public String name =  "";
        public Image(JSONObject jobj) {
            try{
                this.url = getString(jobj, "url");
                this.user_id = getInt(jobj, "user_id");
                this.name = getString(jobj, "name");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Holds the related content shown with a history entry. Its fields are read by the getRelation
     * getters, and any field whose read throws stays null or 0 because the exception is only
     * printed.
     */
    class Relation{
        public int content_id;
        public String content_text;
        public String content_type;
        public String action;
        public String content_image;
        public String first_article_date;
        public Relation(JSONObject jobj){
            try {
                this.content_id = getInt(jobj, "content_id");
                this.content_text = getString(jobj, "content_text");
                this.content_type = getString(jobj, "content_type");
                this.action = getString(jobj, "action");
                this.content_image = getString(jobj, "content_image");
                this.first_article_date = getString(jobj, "first_article_date");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
