/*
 * Reads the "uiid" string from a server reply, after the base HitomeboResponse has handled the
 * shared parts.
 */
package tv.selrerix.ad.hitomebo.connection;

import android.content.Context;

import com.android.volley.RequestQueue;

import org.json.JSONObject;

public class ResponseUiid extends HitomeboResponse {
  	private String uiid = "";

  	public ResponseUiid(Context context,JSONObject con,RequestQueue mQueue){
  		super(context,con,mQueue);
  		try {
			// Any failure, such as a missing key, sets uiid to null instead of keeping the initial
			// "".
			this.uiid = con.getString("uiid");
  		} catch (Exception e) {
  			/*
  			 * 予期せぬエラー
  			 */
  			this.uiid = null;
  			e.printStackTrace();
  		}
  	}
  	
	/**
	 * Null means the reply could not be read.
	 */
	public String getUiid(){
		return this.uiid;
	}

}
