/*
 * Sends a like, or its reversal, for a column comment as a POST and reports only success or
 * failure through ColumnCommentLikeListener. The constructor builds the body, logs it and starts
 * the request at once. The response is parsed on handler's thread, and only status_code 0 counts
 * as success.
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
 * Task
 */
public class ColumnCommnetLikeTask {

    public interface ColumnCommentLikeListener extends EventListener {
        void onEnd();
        void onError();
    }

    public Context context;
    /**
     * Created with the constructing thread's Looper, and response handling is posted here.
     */
    public Handler handler = new Handler();


    public ColumnCommnetLikeTask(final Context context, String hitomebo_comment_id,boolean like_actions_flg, final ColumnCommentLikeListener listener) {
        this.context = context;
        String url = def.getUrl(context, HitomeboURL.TYPE_COLUMN_COMMENT_VOTE);
        JSONObject sendParam = new JSONObject();
        try {
            sendParam.put("hitomebo_comment_id",String.valueOf(hitomebo_comment_id));
            // The flag maps to a string code: true sends "0" and false sends "1".
            sendParam.put("vote_type",String.valueOf(like_actions_flg ? 0 : 1));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Logging sits in its own try, so a failure in toString(4) cannot stop the request below.
        try {
            Timber.d("====url:"+url);
            Timber.d("====param:"+String.valueOf(sendParam.toString(4)));

        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpLib.post(url, sendParam, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onError();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the callback thread, then parsed on handler's thread.
                final String res = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            HitomeboResponse hitomeboResponse = new HitomeboResponse(context, new JSONObject(res));
                            if(hitomeboResponse.status_code == 0){
                                listener.onEnd();
                            }else{
                                listener.onError();
                            }
                        }catch (Exception e){
                            listener.onError();
                            e.printStackTrace();
                        }

                    }
                });
            }
        });

    }

}
