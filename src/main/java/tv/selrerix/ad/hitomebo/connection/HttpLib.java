package tv.selrerix.ad.hitomebo.connection;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Sends API requests through one shared OkHttp client. Calls are enqueued, so callbacks run on
 * OkHttp's own thread and callers read the body there before moving to the UI thread.
 */
public class HttpLib {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();

    public static void get(String url, Callback callback) {
        Request request = new Request.Builder().url(url).get().build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * The body is the JSON text of param, so numbers stay numbers and strings stay strings.
     */
    public static void post(String url, JSONObject param, Callback callback) {
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, param.toString())).build();
        client.newCall(request).enqueue(callback);
    }
}
