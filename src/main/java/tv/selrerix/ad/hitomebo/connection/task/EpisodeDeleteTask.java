/*
 * Asks the server to delete an episode by hitomebo_id with a GET and signals completion through
 * EpisodeDeleteTaskListener.onEnd. The request starts in the constructor. Failure and response are
 * both posted to handler, so onEnd runs on the thread that created the task. Success, a non-zero
 * status, a parse error and a network failure each end in a single onEnd call.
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

/**
 * エピソード削除
 */
public class EpisodeDeleteTask {

    public interface EpisodeDeleteTaskListener extends EventListener {
        void onStart();
        void onEnd();
    }

    private Context context;
    /**
     * Uses the Looper of the thread that builds the task, so that thread must have one.
     */
    private Handler handler = new Handler();
    private int hitomebo_id;



    /**
     * ヒトメボ削除
     */
    public EpisodeDeleteTask(final Context context, int hitomebo_id, final EpisodeDeleteTaskListener listener) {
        this.context = context;
        this.hitomebo_id = hitomebo_id;
        String url = def.getUrl(context, HitomeboURL.TYPE_EPISODE_DELETE);
        // hitomebo_id is appended to the query string, and the same id is also kept in the field.
        url += "&hitomebo_id=" + hitomebo_id;
        Timber.d("====url:" + url);

        HttpLib.get(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failure also ends in onEnd, on the handler's thread. onEnd therefore marks
                // that the call finished, not that the delete succeeded.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onEnd();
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
                                listener.onEnd();
                                // Without this return, a successful delete would also reach the
                                // onEnd below, and the listener would be called twice.
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reached on a non-zero status or on any parse exception.
                        listener.onEnd();
                    }
                });
            }
        });

    }
}
