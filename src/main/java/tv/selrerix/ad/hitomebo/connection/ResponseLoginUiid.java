/*
 * Reads a login reply: the user account object, the GPS precision list string and the user token.
 * saveResposeData then stores the token and account through def. A null user token marks a failed
 * parse.
 */
package tv.selrerix.ad.hitomebo.connection;

import android.content.Context;

import com.android.volley.RequestQueue;

import org.json.JSONObject;

import tv.selrerix.ad.hitomebo.def;

public class ResponseLoginUiid extends HitomeboResponse {
    private String user_token;
    private String ymses;
    private String gps_precision_list;
    private JSONObject user_account;

    /**
     * Reads in order user_account, gps_precision_list, user_token; any exception sets user_token
     * to null, while fields read before it keep their values.
     */
    public ResponseLoginUiid(Context context, JSONObject con, RequestQueue mQueue) {
        super(context, con, mQueue);
        try {
            this.user_account = super.getJsonObject(con, "user_account");
            this.gps_precision_list = con.getString("gps_precision_list");
            this.user_token = con.getString("user_token");
        } catch (Exception e) {
            user_token = null;
            e.printStackTrace();
        }
    }

    public String getGpsPrecisionList() {
        return gps_precision_list;
    }

    /**
     * Null when parsing failed, so callers can check this before calling saveResposeData.
     */
    public String getUserToken() {
        return this.user_token;
    }

    /*
     * ユーザー情報を保存する
     */
    public void saveResposeData(Context con) {
        // Writes whatever was parsed, including a null token after a failed parse.
        def.setUserToken(con, this.user_token);
        def.setUserAccount(con, this.user_account);
    }


}
