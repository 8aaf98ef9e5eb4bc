/*
 * Fetches one URL over HTTP GET on a background thread and hands the whole response body, as text,
 * to a callback on the main thread. doInBackground connects, reads every header while looking for
 * a YMSES cookie value, then reads the body. onPostExecute passes the text on through the
 * registered CallBackTask. setOnCallBack must be called before execute(), because onPostExecute
 * calls the callback without checking for null.
 */
package tv.selrerix.ad.hitomebo.connection;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class HttpGetTask extends AsyncTask<URL, Void, String> {

    /**
     * Set on the background thread while headers are read, so callers should read it only from the
     * callback or later; it stays null if no header value contains YMSES.
     */
    public String ymses = null;
    private CallBackTask callbacktask;

    /**
     * Default callback that ignores the result; callers subclass it and override CallBack to
     * receive the body.
     */
    static public class CallBackTask {
        public void CallBack(String result) {
            //コールバック用
        }
    }

    @Override
    protected String doInBackground(URL... params) {
        StringBuilder result = new StringBuilder();
        // Only the first URL is used, and any further arguments are ignored; calling with none
        // throws ArrayIndexOutOfBoundsException.
        URL url = params[0];
        HttpURLConnection con = null;

        try {
            //接続
            con = (HttpURLConnection) url.openConnection();
            con.connect();
            //ステータスコード取得
            int status = con.getResponseCode();
            Timber.d("==== start httpgettask status:" + status);
            // Any status other than 200 skips headers and body, so the callback receives an empty
            // string.
            if (status == HttpURLConnection.HTTP_OK) {
                //ヘッダー
                Map<String, List<String>> header;
                header = con.getHeaderFields();
                Timber.d("====header:" + header.size());
                // Every header value is scanned, so if several values contain YMSES, the last one
                // found wins.
                for (String key : header.keySet()) {
                    List<String> values = header.get(key);
                    StringBuilder valuesString = new StringBuilder();
                    for (String value : values) {
                        if (value.indexOf("YMSES") != -1) {
                            String[] segments = value.split(";");
                            for (int i = 0; i < segments.length; i++) {
                                if (segments[i].indexOf("YMSES")!=-1) {
                                    // Example: "YMSES=abc; path=/" splits on ";" into "YMSES=abc"
                                    // and " path=/". The first segment then yields "abc".
                                    // A segment with no value, such as "YMSES=", gives "".
                                    String[] pair = segments[i].split("=", -1);
                                    ymses = pair.length > 1 ? pair[1] : "";
                                    Timber.d("====YMSES:" + ymses);
                                    // Leaves only the segment loop; the rest of the header values
                                    // are still scanned and logged.
                                    break;
                                }
                            }
                        }
                        valuesString.append(value + " ");
                    }
                    Timber.d("====key:" + key + " value:" + valuesString.toString());
                }

                InputStream in = con.getInputStream();
                con.getContentEncoding();

                // The body is always decoded as UTF-8, whatever the server reports.
                InputStreamReader inReader = new InputStreamReader(in, "UTF-8");
                BufferedReader bufReader = new BufferedReader(inReader);
                String line = null;

                // readLine drops line breaks, so a body "a\nb" comes out as "ab".
                while ((line = bufReader.readLine()) != null) {
                    result.append(line);
                }

                bufReader.close();
                inReader.close();
                in.close();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // A body cut off while reading is dropped, as for any other caught exception.
            result.setLength(0);
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return result.toString();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Runs on the main thread with the joined body, or "" after a non-200 status or failure.
        callbacktask.CallBack(result);
    }

    public void setOnCallBack(CallBackTask _cbj) {
        callbacktask = _cbj;
    }
}
