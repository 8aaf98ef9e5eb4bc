/*
 * Asks the server whether there is a secret near a latitude and longitude and passes the answer to
 * IsSercretListener. The constructor builds the URL from the coordinates and starts a GET at once.
 * Failure and response are both posted to handler. status_code 0 gives onEnd with data.is_secret,
 * and any other status or a parse error gives onError.
 */
package tv.selrerix.ad.hitomebo.connection.task;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.util.EventListener;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

import timber.log.Timber;

import tv.selrerix.ad.hitomebo.connection.HitomeboResponse;
import tv.selrerix.ad.hitomebo.connection.HitomeboURL;
import tv.selrerix.ad.hitomebo.connection.HttpLib;
import tv.selrerix.ad.hitomebo.def;
import tv.selrerix.ad.hitomebo.model.Hitomebo;

/**
 * エピソードが近くにあるか
 */
public class IsSercretTask {

    public interface IsSercretListener extends EventListener {
        void onEnd(boolean is_secret);
        void onError();
    }

    public Context context;
    public int mode;
    /**
     * Bound to the creating thread's Looper, and listener calls run there.
     */
    public Handler handler = new Handler();
    public Hitomebo hitomebo;
    public Double lat;
    public Double lon;

    /**
     * あなたの周りに何かあるかチェック
     *
     * @param context
     * @param lat
     * @param lon
     * @param listener
     */
    public IsSercretTask(final Context context, Float lat, Float lon, final IsSercretListener listener) {
        this.context = context;
        this.mode = mode;

        // Coordinates go through String.valueOf, so a Float of 35.5 appears as "35.5".
        String url = def.getUrl(context, HitomeboURL.TYPE_IS_SERCRET) + "&lat=" + String.valueOf(lat) + "&lon=" + String.valueOf(lon);
        Timber.d("====url:" + url);

        HttpLib.get(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError();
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
                                // getBoolean throws if is_secret is missing or is neither a
                                // boolean nor the text true or false. The catch then reports it as
                                // onError.
                                boolean is_secret = hitomeboResponse.data.getBoolean("is_secret");
                                listener.onEnd(is_secret);
                            } else {
                                listener.onError();
                            }
                        } catch (Exception e) {
                            listener.onError();
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }


}
