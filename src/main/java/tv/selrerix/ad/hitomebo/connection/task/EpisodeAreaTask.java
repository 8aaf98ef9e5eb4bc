/*
 * Looks up an area name for a latitude and longitude and passes it to AreaTaskListener.onEnd. The
 * constructor starts a GET at once and posts both the failure and the response to handler, so
 * onEnd runs on the Looper thread that created the task. Every outcome ends in one onEnd call:
 * with the name on success and with null otherwise.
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

/**
 * エピソードエリア取得
 */
public class EpisodeAreaTask {

    public interface AreaTaskListener extends EventListener {
        void onStart();
        void onEnd(String title);
    }

    public Context context;
    /**
     * Bound to the constructing thread's Looper, which must exist.
     */
    public Handler handler = new Handler();
    public Double lat;
    public Double lon;

    /**
     * エリア名取得
     * @param context
     * @param lat
     * @param lon
     * @param listener
     */
    public EpisodeAreaTask(final Context context, Double lat, Double lon, final AreaTaskListener listener) {
        this.context = context;

        this.lat = lat;
        this.lon = lon;

        // Coordinates are appended in Double's default text form, so 35.5 becomes "&lat=35.5".
        String url = def.getUrl(context, HitomeboURL.TYPE_AREA) + "&lat=" + lat + "&lon=" + lon ;
        Timber.d("====url:" + url);

        HttpLib.get(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onEnd(null);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String res = response.body().string();
                Timber.d("res:" + res);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            HitomeboResponse hitomeboResponse = new HitomeboResponse(context, new JSONObject(res));
                            if (hitomeboResponse.status_code == 0) {
                                // Only the first entry of the area array is used. An empty array
                                // makes getJSONObject(0) throw, which lands in the catch and gives
                                // null.
                                JSONArray jsonArray = hitomeboResponse.data.getJSONArray("area");
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                listener.onEnd(jsonObject.getString("area_nickname"));
                                // Returning here keeps the null call below from firing after a
                                // name was sent.
                                return;
                            }
                            listener.onEnd(null);
                        } catch (Exception e) {
                            listener.onEnd(null);
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

    }
}
