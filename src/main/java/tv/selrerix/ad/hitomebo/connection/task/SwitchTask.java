/*
 * Fetches one Hitomebo record for a location as soon as the object is constructed. The constructor
 * builds a switch URL from the mode and the coordinates and issues a GET through HttpLib. The
 * response body is read on the callback thread, and parsing is posted to handler. A status_code of
 * 0 passes the first element of the "hitomebo" array to listener.onEnd. Any other status, or any
 * parse error, leaves the listener uncalled.
 */
package tv.selrerix.ad.hitomebo.connection.task;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.util.EventListener;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

import tv.selrerix.ad.hitomebo.connection.HitomeboResponse;
import tv.selrerix.ad.hitomebo.connection.HitomeboURL;
import tv.selrerix.ad.hitomebo.connection.HttpLib;
import tv.selrerix.ad.hitomebo.def;
import tv.selrerix.ad.hitomebo.fragment.SwitchFragment;
import tv.selrerix.ad.hitomebo.model.Hitomebo;

public class SwitchTask {
	public SwitchListener listener;
	public Context context;
	public int mode;
	public Hitomebo hitomebo;
	/**
	 * Built when the task is constructed, so it posts to the Looper of the constructing thread;
	 * the no-argument Handler constructor needs that thread to have a Looper.
	 */
	public Handler handler = new Handler();

	public Double lat;
	public Double lon;
	public interface SwitchListener extends EventListener {
		public void onStart();
		public void onEnd(Hitomebo hito);
	}
	public SwitchTask(final Context context, int mode, Double lat, Double lon, final SwitchListener listener) {
		super();
		this.listener = listener;
		this.context = context;
		this.mode = mode;
		this.lat = lat;
		this.lon = lon;
		
		this.listener = listener;
		String url = "";

		// Only these two modes build a URL; any other mode passes the empty string to HttpLib.get.
		if(mode == SwitchFragment.MODE_HITOMEBORE){
			// Coordinates are appended as query text, e.g. lat 35.0 and lon 139.5 give
			// "&lat=35.0&lon=139.5"; a null Double is appended as the text "null".
			url = def.getUrl(context, HitomeboURL.TYPE_HITOMEBORE_SWITCH) + "&lat=" + lat + "&lon=" + lon ;
		}else if(mode == SwitchFragment.MODE_HITOKOTO){
			url = def.getUrl(context, HitomeboURL.TYPE_OTHER_SWITCH) + "&lat=" + lat + "&lon=" + lon + "&hitomebo_type_id=2";
		}
		Timber.d("====url:" + url);
		HttpLib.get(url, new Callback() {
			//okhttp3による実装
			@Override
            public void onFailure(Call call, IOException e) {
                //通信失敗
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //レスポンスが返ってきた時
                String res = response.body().string();
                Timber.d("res:" + res);
                // Parsing and the onEnd call run on the handler's thread rather than on the OkHttp
                // callback thread where the body was read.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try{
	                        HitomeboResponse hito_res = new HitomeboResponse(context, new JSONObject(res));
	                        if(hito_res.status_code == 0){
	                        	JSONArray hito_array = hito_res.data.getJSONArray("hitomebo");
	                        	// Only the first entry is used; an empty array makes
	                        	// getJSONObject(0) throw, which the catch below swallows, so onEnd
	                        	// is not called.
	                        	hitomebo = new Hitomebo(hito_array.getJSONObject(0));
	                        	listener.onEnd(hitomebo);
	                        }
                        }catch(Exception e){
                        	e.printStackTrace();
                        }
                    }
                });
            }
		});
	}
}
