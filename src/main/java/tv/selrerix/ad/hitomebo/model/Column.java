/*
 * Parses one column article from a JSON object into string fields through ModelBody's getString,
 * plus its list of ColumnCommentItem objects in array order. The static getColumnTime turns a
 * column date string into its display form.
 */
package tv.selrerix.ad.hitomebo.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Column extends ModelBody {


    public String id = "";//	column id	1
    public String title = "";//	column title	サンプルの記事タイトル
    public String supplementary_sentence = "";//	column 補足文	サンプルの補足文
    public String description = "";//	column description	サンプルのdescription
    public String article_date = "";//	column 日付	10/01日
    public String image_url = "";//	画像URL
    public String comment_count = "";//	record total count	0
    public String valuation_text = "";//	確認評価文言	動画を理解した
    /**
     * Stays null when "comments" is absent, JSON null or an empty array, so callers must check for
     * null rather than for an empty list.
     */
    public ArrayList<ColumnCommentItem> commnets = null;//ArrayList<ColumnCommentItem>	null
    public String episode_id = "";

    public Column(JSONObject data) {
        id = getString(data, "id");
        title = getString(data, "title");
        supplementary_sentence = getString(data, "supplementary_sentence");
        description = getString(data, "description");
        article_date = getString(data, "article_date");
        image_url = getString(data, "image_url");
        comment_count = getString(data, "comment_count");
        valuation_text = getString(data, "valuation_text");
        episode_id = getString(data, "episode_id");

        try {
            if (data.has("comments") && data.isNull("comments") == false) {
                JSONArray jsonArray = data.getJSONArray("comments");
                if (jsonArray.length() > 0) {
                    commnets = new ArrayList<ColumnCommentItem>();
                    // If any element fails to parse, the exception is caught below and the list
                    // keeps only the items added before it.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        ColumnCommentItem item = new ColumnCommentItem(jsonObject);
                        commnets.add(item);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * カラムの日時表示の文字列作成
     *
     * @param time
     * @return
     */
    public static String getColumnTime(String time) {
        // Returned unchanged when parsing fails, so bad input yields an empty string rather than
        // an exception.
        String output_time = "";
        try {
            // Converts year-month-day with hyphens into the same fields with slashes.
            // parse(String) reads from the start and need not consume the whole text, so anything
            // after the date part is ignored.
            Date date = new SimpleDateFormat("yyyy-MM-dd").parse(time);
            output_time = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN).format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output_time;
    }

    /**
     * ヘッダー画像のURL取得
     *
     * @return
     */
    public String getHeaderImageUrl() {
        return image_url;
    }
}
