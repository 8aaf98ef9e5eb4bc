/*
 * Parses a member record, with an optional nested profile message, from JSON and decides whether
 * that message may be shown to a viewer of a given sex. The constructor fills the fields through
 * the ModelBody helpers, and checkCommentGroup later compares the nested share_sex and the
 * member's own sex.
 */
package tv.selrerix.ad.hitomebo.model;

import org.json.JSONObject;

public class Member extends ModelBody {
    // 0	公開
    // 1	同性のみ
    // 2	非公開
    public static final int COMMENT_ALL = 0;
    public static final int COMMENT_SAME = 1;
    public static final int COMMENT_NONE = 2;

    public static final int SEX_MAN = 1;
    public static final int SEX_WOMAN = 2;

    /**
     * Returns GROUP_SAME for COMMENT_ALL, or for COMMENT_SAME when sex equals this member's sex;
     * COMMENT_NONE and any unknown value give GROUP_OTHER. Example: share_sex 1, member sex 2,
     * viewer sex 1 returns false. Requires a non-null profile_message.
     */
    public boolean checkCommentGroup(int sex){
        if(profile_message.share_sex == COMMENT_ALL){
            return Member.GROUP_SAME;
        }else if(profile_message.share_sex == COMMENT_SAME){
            if(this.sex == sex){
                return GROUP_SAME;
            }
        }
        return Member.GROUP_OTHER;
    }

    public static final boolean GROUP_SAME = true;
    public static final boolean GROUP_OTHER = false;

    public static final int SEND_HELLO_VOTE_CANCEL = 0;
    public static final int SEND_HELLO_VOTE = 1;


    public int member_id;
    public String nickname;
    public int sex;
    public Boolean following;
    public String boretar_url;
    public String boretar_whole_url;
    public Integer vote_count; //ボレタルに届いた俺得数
    public Boolean voting;//自分から相手の俺得状態
    //送信済みの会話スレッド数
    public Integer comment_count;
    public ProfileMessage profile_message;

    public Member(JSONObject mMember){
        // A failure part way, such as a profile_message that is not an object, is caught here and
        // leaves the fields not yet set at their Java defaults.
        try {
            this.member_id = getInt(mMember, "member_id");
            this.nickname = getString(mMember, "nickname");
            this.sex = getInt(mMember, "sex");
            if(mMember.has("profile_message") && !mMember.isNull("profile_message")) {
                JSONObject mMsg = mMember.getJSONObject("profile_message");

                profile_message = new ProfileMessage(mMsg);
            }else{
                profile_message = null;
            }
            // following and voting stay null when the key is missing or JSON null.
            this.following = getBoolean(mMember, "following");
            this.boretar_url = getString(mMember, "boretar_url");
            this.boretar_whole_url = getString(mMember, "boretar_whole_url");
            this.vote_count = getInt(mMember, "vote_count");
            // Clamps the missing-key and error sentinels (Integer.MIN_VALUE, -100000) to 0; a JSON
            // null gives Integer.MAX_VALUE, which passes unchanged.
            if(this.vote_count < 0){
                this.vote_count = 0;
            }
            this.voting = getBoolean(mMember, "voting");
            this.comment_count = getInt(mMember, "comment_count");
            if(this.comment_count < 0){
                this.comment_count = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class ProfileMessage extends ModelBody{

        public int member_id;
        public String comment;
        public String comment_date;
        public int share_sex;

        public ProfileMessage(JSONObject mMsg){
            try {
                this.member_id = getInt(mMsg, "member_id");

                this.comment = getString(mMsg, "comment");
                this.comment_date = getString(mMsg, "comment_date");
                this.share_sex = getInt(mMsg, "share_sex");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
