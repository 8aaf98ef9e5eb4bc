package tv.selrerix.ad.hitomebo.base;

import android.app.Activity;
import android.content.Context;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

import timber.log.Timber;

import tv.selrerix.ad.hitomebo.connection.HitomeboResponse;
import tv.selrerix.ad.hitomebo.connection.HttpLib;
import tv.selrerix.ad.hitomebo.def;

/**
 * Base for server calls. Subclasses fill sendParam, call get or post, and override success and
 * error. success only ever runs on the UI thread.
 */
public class BaseConnectionTask {

	/** Context */
	public Context context;

	/** Listener */
	public BaseConnectionListener listener;
	
	/** Result */
	public HitomeboResponse hitomeboResponse;
	
	/** パラメータ */
	public JSONObject sendParam;
	
	/**
	 * context must be an Activity, because the response callbacks and getDeviceDpiParam cast it.
	 */
	public BaseConnectionTask(Context context, BaseConnectionListener listener){
		this.context = context;
		this.listener = listener;
		sendParam = new JSONObject();
	}

	/**
	 * GET
	 */
	public void get(String url){
		Timber.d("url:" + url);
		HttpLib.get(url, callback);
	}

	/**
	 * POST
	 */
	public void post(String url){
		try{ 
			Timber.d("url:" + url);
			// toString(4) can throw JSONException. The catch keeps a logging failure from stopping
			// the POST below.
			Timber.d(sendParam.toString(4));
		}catch(Exception e){ e.printStackTrace(); }
		HttpLib.post(url, sendParam, callback);
	}
	
	/** Callback */
	private Callback callback = new Callback() {
		// Network failures reach error() on the UI thread. The listener is not called here.
		public void onFailure(Call call, final IOException e){
			((Activity)context).runOnUiThread(new Runnable(){
				public void run() {
					// エラー処理
					error();
				}
			});
		}
		public void onResponse(Call call, final Response response) throws IOException{
			try{
				// The body can be read only once, so its text is kept in result.
				String result = response.body().string();
				final JSONObject json = new JSONObject(result);

				((Activity)context).runOnUiThread(new Runnable(){
					public void run() {
						// The HitomeboResponse constructor handles the status code (dialogs, retry
						// flag) on the UI thread, before success or error is chosen.
						hitomeboResponse = new HitomeboResponse(context, json);
						// Only status code 0 counts as success. -500 from an unreadable status and
						// every alert code lead to error().
						if(hitomeboResponse == null || hitomeboResponse.status_code != 0){
							error();
							return;
						}
						
						success();
					}
				});
			}catch(Exception e){
				e.printStackTrace();
				// Reached when the body cannot be read or is not a JSON object. No new response
				// object is built then, and error() still runs on the UI thread.
				((Activity)context).runOnUiThread(new Runnable(){
					public void run() {
						error();
					}
				});
			}
		}
	};
	
	/**
	 * Hooks for subclasses. Both are empty here, so a plain BaseConnectionTask does nothing on
	 * completion.
	 */
	public void success(){
		
	}
	
	public void error(){
		
	}
	
	
	/**
	 * 端末のDPIパラメータを取得する
	 */
	public String getDeviceDpiParam(){
		// Begins with "&", so it must be appended to a URL that already has a query string.
		return "&device_dpi=" + def.getDeviceDpi((Activity)context);
	}
	
	public void deleteListener(){
		// Later code must null-check listener before calling it.
		listener = null;
	}
	
}
