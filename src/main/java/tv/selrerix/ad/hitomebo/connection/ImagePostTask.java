/*
 * Uploads two stored JPEG images and an id as a multipart POST on a background thread, then
 * reports success or failure to a callback on the main thread. doInBackground builds the target
 * URL and files through def, sends them with PostMultipart and joins the response parts.
 * onPostExecute chooses between the two callback methods by whether the result is null.
 */
package tv.selrerix.ad.hitomebo.connection;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.List;

import timber.log.Timber;

import tv.selrerix.ad.hitomebo.def;

public class ImagePostTask extends AsyncTask<Object, Void, String> {
    private CallBackTask callbacktask;

    /**
     * The callback is fixed at construction and must be non-null, since onPostExecute calls it
     * directly.
     */
    public ImagePostTask(CallBackTask task) {
        callbacktask = task;
    }

    public interface CallBackTask {
        public void callback();

        public void error();
    }

    @Override
    protected String doInBackground(Object... params) {
        // Expects params[0] to be a Context and params[1] an id value; a wrong type there throws
        // ClassCastException, which the catch blocks turn into a null result.
        String result = "";
        try {
            // 画像投稿用URL
            String url = def.getUrl((Context) params[0], HitomeboURL.TYPE_PICTURE_POST);
            Timber.d("====url:" + url);
            PostMultipart multi = new PostMultipart(url, "UTF-8");

            File thum = def.getAppliImage((Context) params[0], "original.jpeg");
            File sthum = def.getAppliImage((Context) params[0], "square.jpeg");
            Timber.d("====thum:" + thum.length() + "/" + sthum.length());
            multi.addField("hitomebo_id", String.valueOf(params[1])); //文字列
            multi.addFile("original", thum);
            multi.addFile("square", def.getAppliImage((Context) params[0], "square.jpeg"));
            // Each element of the returned list is cast to String and appended, so parts ["ok",
            // "1"] give "ok1".
            List res = multi.post();

            for (int i = 0; i < res.size(); i++) {
                result += (String) res.get(i);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Any exception makes the result null and triggers error().
            result = null;
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }


        return result;
    }


    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // A non-null result, even an empty string, counts as success.
        if (result == null) {
            callbacktask.error();
        } else {
            callbacktask.callback();
        }
    }
}
