/*
 * Parses one comment entry from JSON and normalizes two values: a reply id of Integer.MAX_VALUE
 * becomes null, and a negative vote count becomes 0.
 */
package tv.selrerix.ad.hitomebo.model;

import org.json.JSONObject;

public class HelloComment extends ModelBody {
    public int comment_id;//	コメントID	100
    public int user_id;//	ユーザID	100
    public String user_nickname;//	ユーザニックネーム	ほげぼぼげ
    public String user_boretar_whole_url;//	ユーザーボレタープロフィール
    public Integer response_comment_id;//	返信コメントID	0
    public String response_user_nickname;//	返信ユーザニックネーム	ほげ
    public String comment_text;//	文面	ほげほげ
    public String comment_date;//	投稿日	"08/01
    public int comment_vote_count;//	投票数	10
    public boolean comment_voting;//	投票ステータス	false

    public HelloComment(JSONObject data){

        try {
            comment_id = getInt(data, "comment_id" );
            user_id = getInt(data, "user_id" );
            user_nickname = getString(data, "user_nickname" );
            user_boretar_whole_url = getString(data, "user_boretar_whole_url" );
            response_comment_id = getInt(data, "response_comment_id" );
            // Integer.MAX_VALUE is treated as no reply, which is why response_comment_id is boxed;
            // compare it with null rather than unboxing it.
            if(response_comment_id == Integer.MAX_VALUE){
                response_comment_id = null;
            }
            response_user_nickname = getString(data, "response_user_nickname" );
            comment_text = getString(data, "comment_text" );
            comment_date = getString(data, "comment_date" );
            comment_vote_count = getInt(data, "comment_vote_count" );
            // Clamps below at zero, e.g. -1 becomes 0 while 10 stays 10.
            if(comment_vote_count < 0){
                comment_vote_count = 0;
            }
            comment_voting = getBoolean(data, "comment_voting" );
        } catch(Exception e) {
            e.printStackTrace();
        }
    }



}
