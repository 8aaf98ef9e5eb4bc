/*
 * Maps one comment from a column's timeline out of JSON, reading strings through ModelBody's
 * getString and the two counts and the vote flag through getInt and getBoolean.
 */
package tv.selrerix.ad.hitomebo.model;

import org.json.JSONObject;

/**
 * タイムライン上に表示されるコメントの表示データ
 *
 */
public class ColumnCommentItem extends ModelBody
{
    public String id = "";//	column comment id	207654321
    public String user_id = "";//	user id	1
    public String nick_name = "";//	ニックネーム
    public String comment = "";//	コメント本文	テストコメント
    public String comment_date = "";//	日付	11/01
    public String boretor_image_url = "";//	Baretar画像URL	http://
    public String boretar_whole_url = "";//	Baretar画像URL	http://
    public String response_comment_id = null;//	返信先メッセージID	20012036543
    public String response_nick_name = null;//	返信先ニックネーム
    public int comment_vote_count = 0;//	投票数	10
    public int comment_response_count = 0;//	返信件数	10
    public Boolean comment_vote_post = false;//	投票済み	false

    /**
     * Each JSON key is the field name spelled exactly as written, including the differing boretor
     * and boretar prefixes, so renaming a field must leave its key string unchanged.
     */
    public ColumnCommentItem(JSONObject data)
    {
        id = getString( data, "id");
        user_id = getString( data, "user_id");
        nick_name = getString( data, "nick_name");
        comment = getString( data, "comment");
        comment_date = getString( data, "comment_date");
        boretor_image_url = getString( data, "boretor_image_url");
        boretar_whole_url = getString( data, "boretar_whole_url");
        // The null initial values of the two reply fields are replaced by whatever getString
        // returns here.
        response_comment_id = getString( data, "response_comment_id");
        response_nick_name = getString( data, "response_nick_name");

        comment_vote_count = getInt( data, "comment_vote_count");
        comment_response_count = getInt( data, "comment_response_count");
        comment_vote_post = getBoolean( data, "comment_vote_post");


    }
}
