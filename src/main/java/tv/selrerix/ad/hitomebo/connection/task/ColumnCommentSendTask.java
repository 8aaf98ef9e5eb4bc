/*
 * Posts a comment on a column to the server and hands the parsed result back through
 * ColumnCommentSendListener. Each of the three constructors builds a JSON body and then calls
 * connection, so the request starts as soon as the object is built. Every body has column_id,
 * hitomebo_comment_body and ngword_check set to "1", and each constructor adds its own optional id
 * fields. connection posts through HttpLib. On a response, it reads the body on the callback
 * thread and then parses it on the UI thread of the Activity held in context.
 */
package tv.selrerix.ad.hitomebo.connection.task;

import android.app.Activity;
import android.content.Context;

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
import tv.selrerix.ad.hitomebo.model.Comment;

/**
 * Task
 */
public class ColumnCommentSendTask {

    /**
     * Receives the outcome. onEnd gets the comment parsed from data.column_comment when
     * status_code is 0. onError is called on network failure, on a non-zero status or on any parse
     * exception.
     */
    public interface ColumnCommentSendListener extends EventListener {
        void onEnd(Comment column_comment);
        void onError();
    }

    /**
     * Must be an Activity, because connection casts it in order to run the response handling
     * through runOnUiThread. Any other Context type would throw ClassCastException there.
     */
    public Context context;

    public ColumnCommentSendTask(final Context context, String column_id, String hitomebo_comment_body, final ColumnCommentSendListener listener) {
        this.context = context;
        String url = def.getUrl(context, HitomeboURL.TYPE_COLUMN_COMMENT_POST);
        JSONObject sendParam = new JSONObject();
        try {
            sendParam.put("column_id",String.valueOf(column_id));
            sendParam.put("hitomebo_comment_body",hitomebo_comment_body);
            sendParam.put("ngword_check","1");
        } catch (Exception e) {
            // A failing put is only logged, and the request below is still sent with whatever
            // fields were set before the failure.
            e.printStackTrace();
        }
        connection(url,sendParam,listener);
    }

    public ColumnCommentSendTask(final Context context, String column_id, String hitomebo_comment_body,int response_column_comment_id, String response_hitomebo_comment_id, final ColumnCommentSendListener listener) {
        this.context = context;
        String url = def.getUrl(context, HitomeboURL.TYPE_COLUMN_COMMENT_POST);
        JSONObject sendParam = new JSONObject();
        try {
            sendParam.put("column_id",String.valueOf(column_id));
            sendParam.put("hitomebo_comment_body",hitomebo_comment_body);
            // A response_column_comment_id of -1 means none was given, and
            // response_hitomebo_comment_id is then sent as is. Otherwise the int is sent as text,
            // so 42 becomes "42".
            if(response_column_comment_id != -1){
                Timber.d("====response_column_comment_id:"+response_column_comment_id);
                sendParam.put("response_hitomebo_comment_id",String.valueOf(response_column_comment_id));
            }else{
                sendParam.put("response_hitomebo_comment_id",response_hitomebo_comment_id);
            }
            sendParam.put("ngword_check","1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        connection(url,sendParam,listener);
    }

    /**
     * Adds a hitomebo_comment_id field to the body. Here the id is the third argument and the body
     * the fourth, unlike the other constructors, where the body comes right after column_id.
     */
    public ColumnCommentSendTask(final Context context, String column_id, String hitomebo_comment_id,String hitomebo_comment_body, final ColumnCommentSendListener listener) {
        this.context = context;
        String url = def.getUrl(context, HitomeboURL.TYPE_COLUMN_COMMENT_POST);
        JSONObject sendParam = new JSONObject();
        try {
            sendParam.put("column_id",String.valueOf(column_id));
            sendParam.put("hitomebo_comment_body",hitomebo_comment_body);
            sendParam.put("hitomebo_comment_id",hitomebo_comment_id);
            sendParam.put("ngword_check","1");
            Timber.d("====url:"+url);
            Timber.d(sendParam.toString(4));
        } catch (Exception e) {
            e.printStackTrace();
        }
        connection(url,sendParam,listener);
    }

    private void connection(String url, JSONObject sendParam,final ColumnCommentSendListener listener){
        HttpLib.post(url, sendParam, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onError();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the OkHttp callback thread, because reading it does I/O
                // and consumes it. Only the finished string crosses over to the UI thread.
                final String res = response.body().string();
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // listener.onEnd runs inside this try, so an exception thrown by the
                        // listener itself is also reported as onError.
                        try {
                            HitomeboResponse hitomeboResponse = new HitomeboResponse(context, new JSONObject(res));
                            if (hitomeboResponse.status_code == 0) {
                                JSONObject jsonObject = hitomeboResponse.data.getJSONObject("column_comment");
                                Comment column_comment = new Comment(jsonObject);
                                Timber.d("===="+":cid:"+column_comment.hitomebo_comment_id);
                                listener.onEnd(column_comment);
                            }else{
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
