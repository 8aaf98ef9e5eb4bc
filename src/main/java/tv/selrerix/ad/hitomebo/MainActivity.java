/*
 * Runs the app's start-up sequence on a progress screen. onCreate creates the notification channel
 * and the Volley queue, then calls either getUiid() or login(). getUiid() stores the new UIID and
 * the help flags, then chains into login(). The login reply either routes to the next screen or
 * does nothing. Both requests share mQueue and errorListener, and onDestroy stops the queue.
 */
package tv.selrerix.ad.hitomebo;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

import extra.firebase.PushManager;
import timber.log.Timber;

import tv.selrerix.ad.hitomebo.activity.BaseActivity;
import tv.selrerix.ad.hitomebo.activity.HitomeboActivity;
import tv.selrerix.ad.hitomebo.activity.WebViewActivity;
import tv.selrerix.ad.hitomebo.connection.HitomeboURL;
import tv.selrerix.ad.hitomebo.connection.ResponseLoginUiid;
import tv.selrerix.ad.hitomebo.connection.ResponseUiid;
import tv.selrerix.ad.hitomebo.lib.HitomeboPreference;
import tv.selrerix.ad.hitomebo.lib.StartActivity;

/**
 * Launch screen. A new device first gets its UIID; then the app logs in and goes to the world map,
 * to registration for a UIID that has not registered, or to the screen of the push it was opened
 * with.
 */
public class MainActivity extends BaseActivity {

    /**
     * Preference keys set to 1 by getUiid() on first run, one per screen's help.
     */
    private static final String[] HELP_FLAGS = {
            HitomeboPreference.HELP_WORLD, HitomeboPreference.HELP_LIFE, HitomeboPreference.HELP_HISTORY,
            HitomeboPreference.HELP_COLUMN, HitomeboPreference.HELP_SWITCH, HitomeboPreference.HELP_EPISODE_SEND};

    private RequestQueue mQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is only a progress indicator; it stays up until a reply routes away or an
        // error dialog appears.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_dialog_hitomebo_start);
        // The channel is created before any request, so it exists even if start-up fails later.
        createNotificationChannel();
        // The queue must exist before getUiid() or login() runs, since both add to it and pass it
        // to the response parsers.
        mQueue = Volley.newRequestQueue(this);
        // An empty stored UIID sends the device through getUiid(), which calls login() itself once
        // a UIID is stored.
        if (def.getUIID(this).equals("")) {
            getUiid();
        } else {
            login();
        }
    }

    /**
     * The push service posts to this channel, which must exist from API 26 on.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(getString(R.string.default_notification_channel_id),
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            // Creating a channel that already exists with the same values does nothing, so calling
            // this on every launch is harmless.
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    /**
     * First run: the new UIID is stored and every screen's help opens once.
     */
    private void getUiid() {
        mQueue.add(new JsonObjectRequest(Request.Method.GET, def.getUrl(this, HitomeboURL.TYPE_UIID),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // If the reply holds no UIID, nothing is stored and login() is not called,
                        // so the progress screen stays up.
                        ResponseUiid res = new ResponseUiid(MainActivity.this, jsonObject, mQueue);
                        if (res.getUiid() != null) {
                            def.setUIID(MainActivity.this, res.getUiid());
                            // The flags are written before login() starts any screen, so they are
                            // already stored when the first screen opens.
                            for (String help : HELP_FLAGS) {
                                HitomeboPreference.setDataInt(MainActivity.this, help, 1);
                            }
                            login();
                        }
                    }
                }, errorListener));
    }

    private void login() {
        mQueue.add(new JsonObjectRequest(Request.Method.GET, def.getUrl(this, HitomeboURL.TYPE_LOGIN),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // Only statuses 0 and 700 move on; any other status leaves the progress
                        // screen showing.
                        ResponseLoginUiid res = new ResponseLoginUiid(MainActivity.this, jsonObject, mQueue);
                        if (res.getStatus() == 0) {
                            res.saveResposeData(MainActivity.this);
                            // A launch from a tapped push carries "type" and "cid" extras, and
                            // PushManager.bootPush opens the matching screen instead of the world
                            // map.
                            String type = getIntent().getStringExtra("type");
                            if (type != null) {
                                PushManager.bootPush(MainActivity.this, type, getIntent().getStringExtra("cid"));
                            } else {
                                StartActivity.Hitomebo(MainActivity.this, HitomeboActivity.MODE_WORLD);
                            }
                            // finish() removes this screen from the back stack, so Back from the
                            // next screen does not return here.
                            finish();
                        } else if (res.getStatus() == 700) {
                            // The login data is saved in this branch as well, before the account
                            // screen opens.
                            res.saveResposeData(MainActivity.this);
                            Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                            intent.putExtra("mode", WebViewActivity.MODE_NEW_ACCOUNT);
                            intent.putExtra("result", true);
                            startActivity(intent);
                            // Zero animations make the account screen replace the progress screen
                            // without a visible transition.
                            overridePendingTransition(0, 0);
                            finish();
                        }
                    }
                }, errorListener));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The screen's own request queue and its threads end with it.
        mQueue.stop();
    }

    /**
     * Used by both requests. A dialog appears only when the server answered with an HTTP status;
     * timeouts and lost connections are only logged.
     */
    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            Timber.d("====error:" + volleyError);
            if (volleyError.networkResponse != null) {
                def.AlertDialogConnectionError(MainActivity.this, volleyError.networkResponse.statusCode);
            }
        }
    };
}
