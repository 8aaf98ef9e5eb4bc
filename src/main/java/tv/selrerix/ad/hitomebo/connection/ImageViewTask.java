/*
 * Fetches one URL with HTTP GET on a background thread and returns the body as a single string. It
 * follows the same connect, status check and UTF-8 read steps as HttpGetTask, but reads no
 * headers. onPostExecute hands the result to no callback, so the string reaches callers only
 * through AsyncTask's own result methods.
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

public class ImageViewTask extends AsyncTask<URL, Void, String> {

    @Override
    protected String doInBackground(URL... params) {
        StringBuilder result = new StringBuilder();
        URL url = params[0];
        HttpURLConnection con = null;

        try {
            //接続
            con = (HttpURLConnection) url.openConnection();
            con.connect();
            //ステータスコード取得
            int status = con.getResponseCode();

            // For any status other than 200, the result is an empty string.
            if (status == HttpURLConnection.HTTP_OK) {
                InputStream in = con.getInputStream();
                con.getContentEncoding();

                InputStreamReader inReader = new InputStreamReader(in, "UTF-8");
                BufferedReader bufReader = new BufferedReader(inReader);
                String line = null;

                // Lines are joined without their line breaks.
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
            // The builder is not cleared here, so a read that fails midway returns the part read
            // so far.
            e.printStackTrace();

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

    }
}
