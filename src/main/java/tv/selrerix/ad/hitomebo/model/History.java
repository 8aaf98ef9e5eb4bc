/*
 * Parses one history entry from JSON into typed fields, renders its HTML body as a Spanned, and
 * maps its type to a destination code through the MOVE_LIST table. The static getMoveHistory uses
 * only the table and the item passed to it.
 */
package tv.selrerix.ad.hitomebo.model;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import org.json.JSONObject;

/*
history_id	int(10) unsigned	ヒストリーID
history_type_id	txt	プロフィール
history_body	txt	会員登録のお祝い
history_time_entry	date

user_id	int(10) unsigned	ユーザID
user_nickname	varchar(255)	ニックネーム
user_sex	int(10) unsigned	性別

other_user_id	txt	ユーザID
other_user_nickname	longtext	ニックネーム
other_user_sex	varchar(255)	性別

area_id	int(10) unsigned	登録済みエリア名ID
area_nickname	longtext	エリア名
area_name	longtext	地域名

timezone	longtext	タイムゾーン

########## ヒストリー別追加情報
history_body_html	longtext	本文HTML

hitomebo_id	longtext	ひとめ冒ID
episode_id	longtext	エピソードID
hitomebo_comment_id	longtext	ヒトメボコメントID
match_group_id	longtext	マッチID
fashion_data_id	longtext	お気に入りファッションID
like_fashion_id	longtext	LIKEファッションID
column_id	longtext	コラムID
 */

public class History extends ModelBody {

    /**
     * Destination codes that MOVE_LIST holds and getMoveHistory returns; NONE means no transition.
     */
    public final static int NONE = 0;
    public final static int PROFILE = 1;
    public final static int MEATING = 2;
    public final static int EPISODE = 3;
    public final static int MY_FASION_DIPS = 4;
    public final static int LIKE_FASION_DIPS = 5;
    public final static int MY_SELF_INTRODUCTION = 6;
    public final static int OTHER_SELF_INTRODUCTION = 7;


    // history_type_id - 1 ごとの遷移先（モード別）
    public static final int[][] MOVE_LIST = new int[][]
            {
                {0, 0, 1, 1, 1, 0, 1, 0, 2, 3, 3, 4, 1, 4, 1, 1, 1, 1, 4, 5, 1, 5, 0, 0, 6, 2, 2, 0, 0},
                {0, 0, 0, 0, 0, 0, 3, 0, 3, 0, 0, 4, 4, 0, 0, 0, 0, 0, 4, 5, 0, 5, 0, 1, 7, 0, 2, 0, 0}
        };

    public int history_id;
    /**
     * 1-based; getMoveHistory subtracts 1 to index a MOVE_LIST row.
     */
    public int history_type_id;
    public String history_body;
    public int history_time_entry;

    public String user_id;
    public String user_nickname;
    public String user_sex;

    public String other_user_id;
    public String other_user_nickname;
    public String other_user_sex;

    public String area_id;
    public String area_nickname;
    public String area_name;

    public String timezone;

    public String history_body_html;

    public String hitomebo_id;
    public String episode_id;
    public String hitomebo_comment_id;
    public String match_group_id;
    public String fashion_data_id;
    public String like_fashion_id;
    public String column_id;
    public int dispaly_status;

    /**
     * These keys are instance fields, yet the constructor can use them because field initializers
     * run before the constructor body.
     */
    public String KEY_HISTORY_ID = "history_id";
    public String KEY_HISTORY_TYPE = "history_type_id";
    public String KEY_HISTORY_BODY = "history_body";
    public String KEY_HISTORY_TIME_ENTRY = "history_time_entry";

    public String KEY_USER_ID = "user_id";
    public String KEY_USER_NICKNAME = "user_nickname";
    public String KEY_USER_SEX = "user_sex";

    public String KEY_OTHER_USER_ID = "other_user_id";
    public String KEY_OTHER_USER_NICKNAME = "other_user_nickname";
    public String KEY_OTHER_USER_SEX = "other_user_sex";

    public String KEY_AREA_ID = "area_id";
    public String KEY_AREA_NICKNAME = "area_nickname";
    public String KEY_AREA_NAME = "area_name";

    public String KEY_TIMEZONE = "timezone";

    public String KEY_HISTORY_BODY_HTML = "history_body_html";

    public String KEY_HITOMEBO_ID = "hitomebo_id";
    public String KEY_EPISODE_ID = "episode_id";
    public String KEY_HITOMEBO_COMMENT_ID = "hitomebo_comment_id";
    public String KEY_MATCH_GROUP_ID = "match_group_id";
    public String KEY_FASHION_DATA_ID = "fashion_data_id";
    public String KEY_LIKE_FASHION_ID = "like_fashion_id";
    public String KEY_COLUMN_ID = "column_id";

    /**
     * The key keeps the spelling "dispaly"; changing it would stop dispaly_status from being read.
     */
    public String KEY_DISPLAY_STATUS = "dispaly_status";


    public History(JSONObject data) {

        // None of these reads is wrapped in a try, so ModelBody's getters alone decide what a
        // missing key yields.
        history_id = getInt(data, KEY_HISTORY_ID);
        history_type_id = getInt(data, KEY_HISTORY_TYPE);
        history_body = getString(data, KEY_HISTORY_BODY);
        history_time_entry = getInt(data, KEY_HISTORY_TIME_ENTRY);

        user_id = getString(data, KEY_USER_ID);
        user_nickname = getString(data, KEY_USER_NICKNAME);
        user_sex = getString(data, KEY_USER_SEX);

        other_user_id = getString(data, KEY_OTHER_USER_ID);
        other_user_nickname = getString(data, KEY_OTHER_USER_NICKNAME);
        other_user_sex = getString(data, KEY_OTHER_USER_SEX);

        area_id = getString(data, KEY_AREA_ID);
        area_nickname = getString(data, KEY_AREA_NICKNAME);
        area_name = getString(data, KEY_AREA_NAME);

        timezone = getString(data, KEY_TIMEZONE);

        history_body_html = getString(data, KEY_HISTORY_BODY_HTML);

        hitomebo_id = getString(data, KEY_HITOMEBO_ID);
        episode_id = getString(data, KEY_EPISODE_ID);
        hitomebo_comment_id = getString(data, KEY_HITOMEBO_COMMENT_ID);
        match_group_id = getString(data, KEY_MATCH_GROUP_ID);
        fashion_data_id = getString(data, KEY_FASHION_DATA_ID);
        like_fashion_id = getString(data, KEY_LIKE_FASHION_ID);
        column_id = getString(data, KEY_COLUMN_ID);

        dispaly_status = getInt(data, KEY_DISPLAY_STATUS);
    }

    /**
     * 本文パース表示
     *
     * @return
     */
    public Spanned getBodyHtml() {
        Spanned result;
        // FROM_HTML_MODE_COMPACT needs API 24 (N); older devices use the one-argument fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(history_body_html, Html.FROM_HTML_MODE_COMPACT);
        } else {
            result = Html.fromHtml(history_body_html);
        }

        return result;
    }

    /**
     * ヒストリー種別から遷移先を取得（範囲外とコラム付きのEPISODEは遷移なし）
     */
    public static int getMoveHistory(int index, History item) {
        // index selects the mode row and must be 0 or 1, the only rows, or this throws
        // ArrayIndexOutOfBoundsException. Each row has 29 entries, covering type ids 1 to 29.
        int[] list = MOVE_LIST[index];
        int type = item.history_type_id - 1;
        int ret = NONE;
        // Type ids below 1 or above 29 give NONE. For example, mode 0 with type id 9 reads index
        // 8, value 2, which is MEATING; mode 1 with type id 25 reads index 24, value 7, which is
        // OTHER_SELF_INTRODUCTION.
        if((list.length - 1 >= type) && type >= 0)
        {
            ret = list[type];
            // For example, mode 0 with type id 10 gives 3, EPISODE, but any non-empty column_id
            // turns it into NONE.
            if(ret == History.EPISODE){
                if(item.column_id != null && !item.column_id.equals("")){
                    ret = NONE;
                }
            }
        }
        return ret;
    }
}
