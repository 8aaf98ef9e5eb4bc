/*
 * Lists the users behind one of three actions (cheers, bravo, konomi), chosen by the mode extra,
 * while the num extra decides between an empty message and a titled list. onCreate sets the title
 * and frame, then getList posts a JSON body carrying one flag for the mode. When the parsed
 * response asks for a retry, retryLogin calls the login endpoint and, on success, repeats getList.
 * Otherwise the users are copied into an adapter, and tapping a row opens that user's screen.
 */
package tv.selrerix.ad.hitomebo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

import tv.selrerix.ad.hitomebo.R;
import tv.selrerix.ad.hitomebo.adapter.HitomeboActionUserListAdapter;
import tv.selrerix.ad.hitomebo.connection.HitomeboURL;
import tv.selrerix.ad.hitomebo.connection.ResponseHitomeboUser;
import tv.selrerix.ad.hitomebo.connection.ResponseLoginUiid;
import tv.selrerix.ad.hitomebo.def;
import tv.selrerix.ad.hitomebo.model.HitomeboUser;
import tv.selrerix.ad.hitomebo.view.TabView;

public class HitomeboActionActivity extends BaseActivity {

    /**
     * Mode values read from the intent; each one picks a title, an empty text, a list title and a
     * request flag.
     */
    public static final int MODE_CHEERS = 0;
    public static final int MODE_BRAVO = 1;
    public static final int MODE_KONOMIS = 2;
    private int mode = MODE_CHEERS;
    /**
     * Count from the intent; initModeView only checks it against 0 and shows a non-zero value in
     * the list title.
     */
    private int num = 0;
    private TabView tab;

    private RequestQueue mQueue;
    /**
     * Last parsed list response, read by the posted Runnable after onResponse has returned.
     */
    private ResponseHitomeboUser con;
    private HitomeboActionUserListAdapter adapter;

    private static final String MODE_LIST_CHEES = "hitomebo_user_cheers";
    private static final String MODE_LIST_BRAVO = "hitomebo_user_bravo";
    private static final String MODE_LIST_KONOMIS = "hitomebo_user_konomi";
    private static final String ON = "1";

    /**
     * Created with the activity on the main thread, so posted work runs on the main looper.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hitomebo_action);
        tab = (TabView) findViewById(R.id.footer);
        tab.init(TabView.HITOMEBO);
        // getExtras() must be non-null, or this line throws. Missing keys read as 0, so an absent
        // mode means cheers and an absent num gives the empty view.
        mode = getIntent().getExtras().getInt("mode");
        num = getIntent().getExtras().getInt("num");

        TextView title = (TextView) findViewById(R.id.navi_title);
        // An unknown mode leaves the title as the layout sets it.
        if (mode == MODE_CHEERS)
            title.setText(R.string.cheers);
        else if (mode == MODE_BRAVO)
            title.setText(R.string.bravos);
        else if (mode == MODE_KONOMIS)
            title.setText(R.string.konomis);

        findViewById(R.id.back_button)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        finish();
                    }
                });
        // The frame is picked from num before any request, so it does not depend on the response.
        initModeView();
        mQueue = Volley.newRequestQueue(this);
        getList();
    }

    /**
     * Each call builds a new request; after a successful login it is called again with the same
     * mode.
     */
    public void getList() {
        String url = def.getUrl(HitomeboActionActivity.this, HitomeboURL.TYPE_HITOMEBO_ACTION_LIST);
        Map<String, String> params = new HashMap<String, String>();
        // An unknown mode sends an empty JSON object.
        if (mode == MODE_CHEERS)
            params.put(MODE_LIST_CHEES, ON);
        else if (mode == MODE_BRAVO)
            params.put(MODE_LIST_BRAVO, ON);
        else if (mode == MODE_KONOMIS)
            params.put(MODE_LIST_KONOMIS, ON);

        JSONObject jsonObj = new JSONObject(params);
        JsonObjectRequest req1 = new JsonObjectRequest(Request.Method.POST, url, jsonObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    Timber.d(jsonObject.toString(4));
                    con = new ResponseHitomeboUser(HitomeboActionActivity.this, jsonObject, mQueue);
                    // A retry_connection flag from the response parser routes through login
                    // instead of showing the list.
                    if (con.retry_connection) {
                        retryLogin();
                    } else {
                        // Posting runs the list setup after this callback returns.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ListView listView = (ListView) findViewById(R.id.list_view);
                                // The users are copied into a new list for the adapter; an empty
                                // result gives an empty list view.
                                ArrayList<HitomeboUser> modList = new ArrayList<HitomeboUser>();
                                for (int i = 0; i < con.user_list.size(); i++) {
                                    modList.add(con.user_list.get(i));
                                }
                                adapter = new HitomeboActionUserListAdapter(HitomeboActionActivity.this);
                                adapter.setUserList(modList);
                                listView.setAdapter(adapter);
                                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // The user object goes into an extra, so HitomeboUser must
                                        // be Serializable or Parcelable for putExtra to accept it.
                                        HitomeboUser userInfo = (HitomeboUser) adapter.getItem(position);
                                        Intent intent = new Intent(HitomeboActionActivity.this, HitomeboActionUserActivity.class);
                                        intent.putExtra("user", userInfo);
                                        startActivity(intent);
                                        overridePendingTransition(0, 0);
                                    }
                                });
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any failure while logging or parsing the response is printed, and the list
                    // is left as it was.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed list request is only logged; nothing is retried or shown.
                Timber.d("====test2");
            }
        });
        mQueue.add(req1);
    }

    /**
     * With num 0 the empty view is shown and the sort control is made invisible but keeps its
     * space. Otherwise the list frame is shown and num fills the title string, so num 5 in bravo
     * mode puts 5 into no_empty_bravo.
     */
    public void initModeView() {
        if (num == 0) {
            TextView empty_title = (TextView) findViewById(R.id.empty_text);
            findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
            findViewById(R.id.no_empty_view).setVisibility(View.GONE);
            findViewById(R.id.navi_sort).setVisibility(View.INVISIBLE);
            if (mode == MODE_CHEERS)
                empty_title.setText(R.string.empty_chees);
            else if (mode == MODE_BRAVO)
                empty_title.setText(R.string.empty_bravo);
            else if (mode == MODE_KONOMIS)
                empty_title.setText(R.string.empty_konomis);

        } else {
            findViewById(R.id.empty_view).setVisibility(View.GONE);
            findViewById(R.id.no_empty_view).setVisibility(View.VISIBLE);
            findViewById(R.id.navi_sort).setVisibility(View.VISIBLE);
            TextView list_title = (TextView) findViewById(R.id.list_title);
            if (mode == MODE_CHEERS)
                list_title.setText(getString(R.string.no_empty_chees, num));
            else if (mode == MODE_BRAVO)
                list_title.setText(getString(R.string.no_empty_bravo, num));
            else if (mode == MODE_KONOMIS)
                list_title.setText(getString(R.string.no_empty_konomis, num));
        }
    }

    /**
     * Sends one GET to the login URL when a list response asks for a retry. On success it calls
     * getList again, and that response can lead back here if it also asks for a retry.
     */
    private void retryLogin() {
        String url = def.getUrl(HitomeboActionActivity.this, HitomeboURL.TYPE_LOGIN);
        Timber.d("==== Login:" + url);
        JsonObjectRequest req1 = new JsonObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    Timber.d("====test55");
                    ResponseLoginUiid con = new ResponseLoginUiid(HitomeboActionActivity.this, jsonObject, mQueue);
                    // Status 0 saves the login and repeats the list request. Status 700 saves it
                    // and opens account registration (WebViewActivity.MODE_NEW_ACCOUNT). Any other
                    // status only logs.
                    if (con.getStatus() == 0) {
                        Timber.d("====ログイン完了");
                        con.saveResposeData(HitomeboActionActivity.this);
                        getList();
                    } else if (con.getStatus() == 700) {
                        Timber.d("====アカウント登録");
                        con.saveResposeData(HitomeboActionActivity.this);
                        Intent intent = new Intent(HitomeboActionActivity.this, WebViewActivity.class);
                        intent.putExtra("mode", WebViewActivity.MODE_NEW_ACCOUNT);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }
                    // The raw response is logged whatever the status.
                    Timber.d("====" + jsonObject.toString(4));
                } catch (JSONException e) {
                    // JSONException, which toString(4) can throw, is caught and logged; other
                    // exceptions are not caught here.
                    e.printStackTrace();
                    Timber.d("====error2");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed login request is only logged, so the list is not requested again.
                Timber.d("====test2");
            }
        });
        mQueue.add(req1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Adjust.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        Adjust.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The screen's own request queue and its threads end with it.
        mQueue.stop();
    }
}
