/*
 * Fetches one page of history entries for a chosen tab and returns them, with a limit value,
 * through HistoryListener. The constructor picks the endpoint from mode, adds page and the
 * URL-encoded acquired_time, and starts a GET at once. Both the failure and the response are
 * posted to handler, where the body is parsed into HistoryNew objects. status_code 0 yields onEnd,
 * and anything else, including a parse error, yields onError.
 */
package tv.selrerix.ad.hitomebo.connection.task;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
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
import tv.selrerix.ad.hitomebo.model.HistoryNew;
import tv.selrerix.ad.hitomebo.model.Hitomebo;

/**
 * あなたの軌跡取得
 */
public class HistoryTask {

    public interface HistoryListener extends EventListener {
        void onStart();
        void onEnd(ArrayList<HistoryNew> historyArrayList,int limit);
        void onError();
    }

    public Context context;
    /**
     * Compared against HistoryNew.MODE_PRIVATE, MODE_PUBLIC and MODE_FOLLOW to select the
     * endpoint.
     */
    public int mode;
    public Handler handler = new Handler();
    public Hitomebo hitomebo;
    public Double lat;
    public Double lon;

    /**
     * あなたの軌跡取得
     *
     * @param context
     * @param mode
     * @param page
     * @param acquired_time
     * @param listener
     */
    public HistoryTask(final Context context, int mode, int page, String acquired_time, final HistoryListener listener) {
        this.context = context;
        this.mode = mode;

        String url = "";
        // Each tab has its own history URL. Any other mode leaves the base empty, so the URL
        // starts with "&acquired_time=".
        if (mode == HistoryNew.MODE_PRIVATE) {
            url = def.getUrl(context, HitomeboURL.TYPE_HISTORY_PRIVATE) + "&page=" + page;
        } else if (mode == HistoryNew.MODE_PUBLIC) {
            url = def.getUrl(context, HitomeboURL.TYPE_HISTORY_PUBLIC) + "&page=" + page;
        } else if (mode == HistoryNew.MODE_FOLLOW) {
            url = def.getUrl(context, HitomeboURL.TYPE_HISTORY_FOLLOW) + "&page=" + page;
        }
        try {
            // acquired_time must not be null, since only UnsupportedEncodingException is caught
            // here. Encoding turns spaces into plus signs, so "a b" is sent as "a+b".
            url = url + "&acquired_time=" + URLEncoder.encode(acquired_time, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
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
                            // Starts empty, so a successful reply without histories still gives
                            // onEnd an empty list.
                            ArrayList<HistoryNew> aryRet = new ArrayList<HistoryNew>();
                            if (hitomeboResponse.status_code == 0 ) {
                                // isNull is true both for a missing key and for a JSON null, so
                                // either case skips the loop.
                                if(hitomeboResponse.data.isNull("histories") == false) {
                                    JSONArray jsonArray = hitomeboResponse.data.getJSONArray("histories");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        aryRet.add(new HistoryNew(jsonObject));
                                    }
                                }
                                // limit defaults to 0 when the reply has no limit or a null one.
                                int limit = 0;
                                if(hitomeboResponse.data.isNull("limit") == false){
                                    limit = hitomeboResponse.data.getInt("limit");
                                }
                                listener.onEnd(aryRet,limit);
                                // Returning here leaves the onError below for non-zero statuses
                                // and exceptions only. Because onEnd runs inside the try, an
                                // exception thrown by the listener also leads to onError.
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        listener.onError();
                    }
                });
            }
        });
    }


}
