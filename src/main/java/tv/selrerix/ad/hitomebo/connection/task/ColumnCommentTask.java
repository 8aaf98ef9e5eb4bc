/*
 * Fetches the comment list for one comment id with a GET and reports it through
 * ColumnCommentListener. The constructor starts the request at once. Both the failure and the
 * response are posted to handler, so listener methods run on the Looper thread that built the
 * task. A successful status whose parsed result has no column is reported as onNone rather than
 * onEnd.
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
import tv.selrerix.ad.hitomebo.model.ColumnCommnet;

/**
 * Task
 */
public class ColumnCommentTask {

    public interface ColumnCommentListener extends EventListener {
        void onEnd(ColumnCommnet column_comment_list);
        void onNone();
        void onError();
    }

    public Context context;
    /**
     * Bound to the Looper of the constructing thread, so the task must be created on a thread that
     * has one, such as the main thread.
     */
    public Handler handler = new Handler();

    public ColumnCommentTask(final Context context, String column_comment_id, final ColumnCommentListener listener) {
        this.context = context;
        String url = def.getUrl(context, HitomeboURL.TYPE_COLUMN_COMMNET_LIST) + "&hitomebo_comment_id=" + column_comment_id;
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
                                // ColumnCommnet is given the whole response object rather than
                                // hitomeboResponse.data.
                                JSONObject jsonObject = new JSONObject(res);
                                ColumnCommnet column_comment_list = new ColumnCommnet(jsonObject);
                                // A null column after a successful status means there is nothing
                                // to show, and callers get this as onNone instead of as an error.
                                if(column_comment_list.column == null){
                                    listener.onNone();
                                }else{
                                    listener.onEnd(column_comment_list);
                                }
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
