/*
 * Loads entries from a server and shows them two ways in one two-page ViewPager: as markers on a
 * map page and as a paged list. Location fixes, header buttons, list scrolling and login retries
 * all lead into getList. getList builds a POST body from shared fields (mode, list_mode,
 * here_info, the boot coordinates, startHitomebo and the adapter's row count). Its response either
 * builds a new list adapter and marker set or appends a page to them. Opening an entry lays an
 * episode view over the map page, and closeEpisodeView later restores the screen saved in
 * screen_mode_back.
 */
package tv.selrerix.ad.hitomebo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.adjust.sdk.Adjust;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.model.CameraPosition;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

import tv.selrerix.ad.hitomebo.R;
import tv.selrerix.ad.hitomebo.adapter.HitomeboListAdapter;
import tv.selrerix.ad.hitomebo.adapter.HitomeboPagerAdapter;
import tv.selrerix.ad.hitomebo.adapter.SpotColumnAdapter;
import tv.selrerix.ad.hitomebo.connection.HitomeboURL;
import tv.selrerix.ad.hitomebo.connection.ResponseHitomeboList;
import tv.selrerix.ad.hitomebo.connection.ResponseLoginUiid;
import tv.selrerix.ad.hitomebo.def;
import tv.selrerix.ad.hitomebo.fragment.MapsFragment;
import tv.selrerix.ad.hitomebo.lib.GoogleMapAvater;
import tv.selrerix.ad.hitomebo.lib.HitomeboPreference;
import tv.selrerix.ad.hitomebo.lib.MyLocationManager;
import tv.selrerix.ad.hitomebo.model.CenterGeometry;
import tv.selrerix.ad.hitomebo.model.Hitomebo;
import tv.selrerix.ad.hitomebo.model.SpotColumn;
import tv.selrerix.ad.hitomebo.model.SpotMapColumn;
import tv.selrerix.ad.hitomebo.view.EpisodeView;
import tv.selrerix.ad.hitomebo.view.HeaderHitomeboView;
import tv.selrerix.ad.hitomebo.view.HelpView;
import tv.selrerix.ad.hitomebo.view.HitomeboHistoryView;
import tv.selrerix.ad.hitomebo.view.HitomeboMyAvatarView;
import tv.selrerix.ad.hitomebo.view.HitomeboStartProgressDialog;
import tv.selrerix.ad.hitomebo.view.TabView;

/**
 * Shows entries on a map page and a list page of one ViewPager, in world or hitomebo mode. It
 * receives location fixes to drive the first load and the Here search.
 */
public class HitomeboActivity extends BaseFragmentActivity implements MyLocationManager.OnLocationResultListener {
    /**
     * Intent extra key read in onCreate to choose between MODE_WORLD and MODE_HITOMEBO; without it
     * the screen runs in world mode.
     */
    public static final String MODE = "type";
    public static final int MODE_MAP = 0;
    public static final int MODE_LIST = 1;
    /**
     * list_mode values pick the location branch in getList and the camera handling in its
     * response: NOW leaves the camera to the response, HERE centres on the fix, RELOAD keeps the
     * camera when an area was sent.
     */
    public static final int LISTMODE_NOW = 0;
    public static final int LISTMODE_HERE = 1;
    public static final int LISTMODE_RELOAD = 2;
    /**
     * Once the adapter holds this many rows, getListFooter removes the footer, and the scroll
     * listener then stops asking for more pages.
     */
    public static final int LIST_MAX = 200;
    /**
     * The activity's mode: it selects the pager's map mode, the tab and help set, whether user_id
     * is sent, and whether secret-location entries are filtered out.
     */
    public static final int MODE_WORLD = 0;
    public static final int MODE_HITOMEBO = 1;
    public int mode = MODE_WORLD;
    public int list_mode = LISTMODE_NOW;
    public static final String EPISODE_POST = "1";
    public static final String EPOSODE_NO_POST = "2";
    /**
     * screen_mode tracks which pager page initMapView or initListView last showed;
     * screen_mode_back keeps it while an episode is open, so closeEpisodeView with CLOSE_BACK can
     * return there.
     */
    public int screen_mode = MODE_MAP;
    public int screen_mode_back = MODE_MAP;
    private FragmentManager fragmentManager;
    private HeaderHitomeboView header;
    private HitomeboPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * Passed as the smoothScroll flag of ViewPager.setCurrentItem, so switching pages jumps
     * without the slide animation.
     */
    private static final boolean NO_ACTION = false;
    /**
     * Page indices in the pager adapter: 0 is the map page and 1 is the list page.
     */
    private static final int FRAGMENT_MAP = 0;
    private static final int FRAGMENT_LIST = 1;
    /**
     * Entry open in the episode view; openEpisodeView and a RESULT_OK from request 100 set it, and
     * setHeaderMemo reads it.
     */
    private Hitomebo hitomebo;
    private ListView listView;
    private HitomeboListAdapter listAdapter;
    /**
     * Non-null only while the footer row is attached to listView; the scroll listener asks for
     * another page only while it exists.
     */
    private View list_footer;
    private RequestQueue mQueue;
    public HitomeboHistoryView history_view;
    /**
     * timer1 and timer2 each run one task on the UI thread and then cancel themselves from inside
     * it.
     */
    private Timer timer1;
    private Timer timer2;
    /**
     * Set from the "boot" extra; "scheme" means the activity was opened with coordinates, a spot
     * and a column, and the first response sets it back to null.
     */
    public String boot = "";
    /**
     * Start coordinates parsed from the scheme extras; they replace lat/lon in requests while boot
     * is "scheme", and the map moves to them after the first response.
     */
    public Double boot_lat = null;
    public Double boot_lon = null;
    private MyLocationManager locationManager;
    /**
     * Latest location fix; null until onLocationResult runs, which is why the Here button waits
     * for a fix when lat is null.
     */
    public Double lat = null;
    public Double lon = null;
    /**
     * Spot and column ids from the scheme extras; the first response moves the matching spot, and
     * inside it the matching column, to the front of its list. Both stay 0 if not given.
     */
    public int spot_id = 0;
    public int column_id = 0;
    private EpisodeView episodeView;
    /**
     * Marker avatar of the entry last picked from the list; closeEpisodeView opens its info window
     * again.
     */
    public GoogleMapAvater select_avater = null;
    /**
     * Set to true when the world-mode help overlay opens from a list response.
     */
    public boolean clothes_view = false;

    private Handler handler = new Handler();

    /**
     * Map area from mapFragment.getNowMap(): getList reads index 0 as the radius, 1 as the
     * latitude and 2 as the longitude. Null means no area is sent.
     */
    private double[] here_info = null;
    private boolean onHere = false;
    /**
     * True from the moment scrolling asks for the next page until that page is appended, so
     * repeated onScroll calls do not send duplicate requests.
     */
    private boolean next_connection = false;
    /**
     * Set while an episode with a secret location has hidden all markers in world mode, and
     * cleared by closeEpisodeView.
     */
    private boolean no_map = false;
    /**
     * Set when Here is pressed with no fix yet; the next fix runs onHere. The spinner's cancel
     * button clears it.
     */
    private boolean alert_on = false;
    /**
     * Marks that the initial list load has started. It is set either in onCreate or on the first
     * location fix, so that load happens only once.
     */
    private boolean first = false;
    /**
     * While false in world mode, getList sends the fix coordinates with "starting" = "1". A
     * NOW-mode response or an immediate start in onCreate sets it to true.
     */
    private boolean first_connection = false;
    /**
     * True while a getList request is in flight; each response or error listener clears it.
     */
    private boolean now_connection = false;
    private boolean start_help = false;
    /**
     * zoom and old_lat/old_lon/old_zoom_level hold a camera position saved by
     * setOldCameraPosition. A back from the episode view restores it once and then clears zoom.
     */
    private boolean zoom = false;
    private Double old_lat = null;
    private Double old_lon = null;
    private float old_zoom_level = 0;
    /**
     * Becomes true after the first getList response is handled and stays true.
     */
    public boolean auto = false;
    /**
     * Set by the header Reload button; from then on getList sends here_info's radius in hitomebo
     * mode too. No code shown clears it.
     */
    private boolean map_reload = false;

    /**
     * Entry passed in the "hitomebo" extra. While non-null, getList centres every request on it
     * with a 2000 radius and its entry time. Now clears it, and so does Here when pressed before
     * any fix.
     */
    private Hitomebo startHitomebo;

    /**
     * Chooses what retryLogin repeats after a successful login: 0 repeats getList, 1 repeats
     * getAvater.
     */
    private int retryMode = 0;

    /**
     * Start dialog shown only on a world-mode launch without boot extras; the first getList
     * response that reaches the end of its handler dismisses it and sets it to null.
     */
    HitomeboStartProgressDialog dialog;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hitomebo);

        ButterKnife.bind(this);

        if (getIntent().hasExtra(MODE)) {
            mode = getIntent().getExtras().getInt(MODE);
        } else {
            mode = MODE_WORLD;
        }

        if (getIntent().hasExtra("hitomebo")) {
            Timber.d("=====startHitomebo");
            startHitomebo = (Hitomebo) getIntent().getSerializableExtra("hitomebo");
            Timber.d("=====startHitomebo" + startHitomebo.hitomebo_lat + "/" + startHitomebo.hitomebo_lon);
        }

        final TabView view = (TabView) findViewById(R.id.footer);
        header = (HeaderHitomeboView) findViewById(R.id.header_view);

        fragmentManager = getSupportFragmentManager();

        // Both modes get a two-page pager; only the map-fragment mode passed to it differs.
        if (mode == MODE_HITOMEBO) {
            pagerAdapter = new HitomeboPagerAdapter(fragmentManager, mode, 2, MapsFragment.MODE_HITOMEBO);
        } else {
            pagerAdapter = new HitomeboPagerAdapter(fragmentManager, mode, 2, MapsFragment.MODE_WORLD);
        }

        viewPager = (ViewPager) findViewById(R.id.switch_pager);
        viewPager.setAdapter(pagerAdapter);

        mQueue = Volley.newRequestQueue(this);

        // Each scheme value is parsed in order, and the catch swallows a missing or malformed
        // extra. Values parsed before the failure keep their new values. For example, with no
        // "spot_id" extra boot_lat and boot_lon are set but spot_id and column_id stay 0.
        try {
            boot = getIntent().getExtras().getString("boot");

            if (boot != null) {
                if (boot.equals("scheme")) {
                    boot_lat = Double.parseDouble(getIntent().getExtras().getString("latitude"));
                    boot_lon = Double.parseDouble(getIntent().getExtras().getString("longitude"));
                    spot_id = Integer.parseInt(getIntent().getExtras().getString("spot_id"));
                    column_id = Integer.parseInt(getIntent().getExtras().getString("column_id"));
                    Timber.d("======\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042" + boot_lat + "/" + boot_lon + "/" + spot_id + "/" + column_id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mode == MODE_HITOMEBO) {
            view.init(TabView.HITOMEBO);
            HelpView helpView = (HelpView) findViewById(R.id.help);
            helpView.init(mQueue, "hitomebo");

            findViewById(R.id.navi_sort).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Timber.d("====hitomebo");
                }
            });

            // Hitomebo mode opens on the map unless "start" holds something other than "map".
            if (getIntent().hasExtra("start")) {
                if (getIntent().getStringExtra("start").equals("map")) {
                    initMapView();
                } else {
                    initListView();
                }
            } else {
                initMapView();
            }
        } else if (mode == MODE_WORLD) {
            view.init(TabView.WORLD);
            HelpView helpView = (HelpView) findViewById(R.id.help);
            helpView.init(mQueue, "world");

            initMapView();
            findViewById(R.id.navi_sort).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Timber.d("====episode");
                }
            });
        }
        // A world-mode launch with no boot value waits for onLocationResult to call getList,
        // because first is still false. Every other start loads now and sets first, so the first
        // fix does not load again. It also sets first_connection, so world mode does not send
        // "starting".
        if (boot == null && mode == MODE_WORLD) {
            dialog = new HitomeboStartProgressDialog(this);
            dialog.show();
        } else {
            first = true;
            first_connection = true;
            getList();
        }

        findViewById(R.id.episode_button_map_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeEpisodeView(CLOSE_MAP);
                closeSpotColumList();
            }
        });

        episodeView = (EpisodeView) findViewById(R.id.episode_view);
        // An empty click listener makes the episode view clickable, so taps on it are consumed
        // instead of reaching the map underneath.
        episodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        list_mode = LISTMODE_NOW;
        HitomeboMyAvatarView my_avatar = (HitomeboMyAvatarView) findViewById(R.id.my_avatar);
        my_avatar.init();

        // Runs after the views are bound. set() assigns mLayout, which every closeSpotColumList
        // call in the header callbacks needs.
        first_init();
    }

    /**
     * Sets up the spot panel, then registers the header callbacks. Each callback changes the
     * request state or the screen and closes the spot panel.
     */
    public void first_init() {
        set();

        header.addListener(new HeaderHitomeboView.HeaderListener() {
            @Override
            public void onClickReload() {
                map_reload  =true;
                onReload();
            }

            @Override
            public void onClickNow() {
                // While a request is in flight, Now does nothing.
                if (now_connection) {
                } else {
                    try {
                        // Now clears the start entry, the map area and the adapter. The next
                        // request then sends no area and no offset, and its response builds a
                        // fresh list and marker set.
                        startHitomebo = null;
                        list_mode = LISTMODE_NOW;
                        here_info = null;
                        pagerAdapter.mapFragment.clearAllMarker();
                        listAdapter = null;

                        getList();
                        closeSpotColumList();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onClickMap() {
                initMapView();
                closeSpotColumList();
                if (history_view != null) {
                    history_view.viewInitOpen();
                    history_view.start_animation();
                }
            }

            @Override
            public void onClickList() {
                initListView();
                closeSpotColumList();
                if (history_view != null) {
                    history_view.viewInitClose();
                }
                Timber.d("=====list");
            }

            @Override
            public void onClickHere() {
                // With a fix already known, the Here search runs at once. Otherwise location
                // updates are restarted and the search runs from onLocationResult.
                if (lat != null) {
                    onHere();
                } else {
                    startHitomebo = null;
                    // The manager being replaced stops its updates first.
                    if (locationManager != null) {
                        locationManager.stopLocationUpdates();
                    }
                    // When the old manager reports permission and GPS, a new manager is started
                    // and a cancellable spinner waits for a fix. alert_on makes that fix run
                    // onHere. In the other case a new manager is started without a spinner, and
                    // alert_on is left as it was.
                    if (locationManager != null && locationManager.checkLocationPermission() && locationManager.isGPSEnabled()) {
                        locationManager = new MyLocationManager(HitomeboActivity.this, HitomeboActivity.this);
                        locationManager.startLocationUpdates();
                        alert_on = true;
                        progressDialog = new ProgressDialog(HitomeboActivity.this);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setMessage(getString(R.string.gps_wait));
                        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alert_on = false;
                                dialog.cancel();
                            }
                        });
                        progressDialog.show();
                    } else {
                        locationManager = new MyLocationManager(HitomeboActivity.this, HitomeboActivity.this);
                        locationManager.startLocationUpdates();
                    }
                }
                closeSpotColumList();
            }

            @Override
            public void onClickSort() {
                // The sort page opened in WebViewActivity depends on the mode: hitomebo sort in
                // hitomebo mode, episode sort otherwise.
                Intent intent = new Intent(HitomeboActivity.this, WebViewActivity.class);
                if (mode == MODE_HITOMEBO) {
                    intent.putExtra("mode", WebViewActivity.MODE_HITOMEBO_SORT);
                } else {
                    intent.putExtra("mode", WebViewActivity.MODE_EPISODE_SORT);
                }
                startActivity(intent);
                overridePendingTransition(0, 0);
                closeSpotColumList();
            }

            @Override
            public void onClickEpisodeBack() {
                closeEpisodeView(CLOSE_BACK);
            }

            @Override
            public void onClickEpisodeFunction() {
                if (episodeView != null) {
                    episodeView = (EpisodeView) findViewById(R.id.episode_view);
                }
                episodeView.viewFunctionAlert(new EpisodeView.EpisodeFunctionListener() {
                    @Override
                    public void ViewImage() {
                        Timber.d("====\u5199\u771f\u8868\u793a");
                    }
                });
            }
        });
    }

    /**
     * Starts a Here search unless a request is in flight. here_info is taken from the map before
     * the markers are cleared, so a later getAvater call can still use that area. Dropping the
     * adapter makes the response build a new list from offset zero.
     */
    public void onHere() {
        try {
            if (now_connection) {
            } else {
                Timber.d("====on here");
                alert_on = false;
                onHere = true;
                here_info = pagerAdapter.mapFragment.getNowMap();
                pagerAdapter.mapFragment.clearAllMarker();
                listAdapter = null;
                // list_mode is set first, so this request already takes the HERE branch: the
                // user's lat/lon with the fixed 2000 radius.
                list_mode = LISTMODE_HERE;
                getList();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the list unless a request is in flight. list_mode RELOAD makes the response keep the
     * camera whenever here_info is set.
     */
    public void onReload() {
        if (now_connection) {
        } else {
            list_mode = LISTMODE_RELOAD;
            try {
                // In world mode a reload always searches the current map area. In the other
                // mode the area is re-read only on the map screen. On the list screen here_info
                // keeps its last value.
                if (mode == MODE_WORLD) {
                    here_info = pagerAdapter.mapFragment.getNowMap();
                    pagerAdapter.mapFragment.clearAllMarker();
                    listAdapter = null;
                    getList();
                } else {
                    pagerAdapter.mapFragment.clearAllMarker();
                    listAdapter = null;
                    if (screen_mode == MODE_MAP) {
                        here_info = pagerAdapter.mapFragment.getNowMap();
                        getList();
                    } else {
                        getList();
                    }
                }
                closeSpotColumList();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends one POST for the current list state. Later put calls replace earlier keys, so the
     * precedence is: startHitomebo, then the scheme boot, then HERE, then here_info, then the
     * world-mode first-fix coordinates. For example, with startHitomebo set, its lat, lon and
     * radius "2000" replace whatever an earlier branch put. "starting" is never removed by those
     * later puts.
     */
    public void getList() {
        // Set here and cleared at the end of either listener. Now, Here and Reload do nothing
        // while it is true.
        now_connection = true;
        String url = def.getUrl(this, HitomeboURL.TYPE_HITOMEBO_LIST);

        Map<String, String> params = new HashMap<String, String>();

        Timber.d("=====getList");

        // Only hitomebo mode identifies the user; world mode sends no user_id.
        if (mode == MODE_HITOMEBO) {
            params.put("user_id", def.getUserAccountString(this, HitomeboPreference.USER_ID));
        } else if (mode == MODE_WORLD && !first_connection) {
            Timber.d("=====starting1");
            params.put("lat", String.valueOf(lat));
            params.put("lon", String.valueOf(lon));
            params.put("starting", "1");
        }

        // While boot is still "scheme", the search is centred on the scheme coordinates with a
        // 2000 radius instead of HERE or here_info.
        if (boot != null && boot.equals("scheme")) {
            params.put("lat", String.valueOf(boot_lat));
            params.put("lon", String.valueOf(boot_lon));
            params.put("radius", String.valueOf(2000));
        } else if (list_mode == LISTMODE_HERE) {
            params.put("lat", String.valueOf(lat));
            params.put("lon", String.valueOf(lon));
            params.put("radius", String.valueOf(2000));
        } else if (here_info != null) {
            // String.valueOf on a double gives text such as "1500.0", so this radius carries a
            // decimal part, unlike the literal 2000 used elsewhere. In hitomebo mode the radius is
            // only sent after a reload has set map_reload.
            params.put("lat", String.valueOf(here_info[1]));
            params.put("lon", String.valueOf(here_info[2]));
            if (map_reload || mode != MODE_HITOMEBO) {
                params.put("radius", String.valueOf(here_info[0]));
            }
        }
        if (startHitomebo != null) {
            params.put("lat", String.valueOf(startHitomebo.hitomebo_lat));
            params.put("lon", String.valueOf(startHitomebo.hitomebo_lon));
            params.put("radius", "2000");
            params.put("hitomebo_lt_time", String.valueOf(startHitomebo.hitomebo_time_entry));
            Timber.d("=====startHitomebo getList");
        }

        // Pages hold 10 rows. The offset equals the rows already in the adapter, so with 20 rows
        // loaded the next request asks from offset "20". A null adapter sends no offset and gets
        // the first page.
        params.put("hitomebo_list_limit", "10");
        params.put("hitomebo_search_data_type", "0");
        params.put("device_dpi", String.valueOf(def.getDeviceDpi(this)));
        params.put("language", def.getLocalLanguage());

        if (listAdapter != null) {
            params.put("hitomebo_list_offset", String.valueOf(listAdapter.getCount()));
        }

        Timber.d("====hitomebo_url:" + url);

        // Every value in the body is a string, including lat and lon; a null lat becomes the text
        // "null".
        JSONObject jsonObject = new JSONObject(params);

        Timber.d("====hitomebo_url:" + jsonObject.toString());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            Timber.d("====\u3042\u3042\u3042\u3042");
                            // The swipe spinner is stopped before parsing, so it stops even when
                            // handling throws later.
                            closeSwipeRefresh();
                            Timber.d(jsonObject.toString(4));
                            ResponseHitomeboList responseData = new ResponseHitomeboList(HitomeboActivity.this, jsonObject, mQueue);


                            // Each help overlay is shown once: the stored flag 1 triggers it and
                            // is then set to 0. intro records that it opened on this response, so
                            // the empty-list alert below is not also shown.
                            boolean intro = false;

                            if (mode == MODE_WORLD) {
                                if (HitomeboPreference.getDataInt(HitomeboActivity.this, HitomeboPreference.HELP_WORLD) == 1) {
                                    intro = true;
                                    clothes_view = true;
                                    HelpView helpView = (HelpView) findViewById(R.id.help);
                                    helpView.startHelpView();
                                    HitomeboPreference.setDataInt(HitomeboActivity.this, HitomeboPreference.HELP_WORLD, 0);
                                }
                            } else if (mode == MODE_HITOMEBO) {
                                if (HitomeboPreference.getDataInt(HitomeboActivity.this, HitomeboPreference.HELP_LIFE) == 1) {
                                    HelpView helpView = (HelpView) findViewById(R.id.help);
                                    helpView.startHelpView();
                                    HitomeboPreference.setDataInt(HitomeboActivity.this, HitomeboPreference.HELP_LIFE, 0);
                                    intro = true;
                                }
                            }

                            // A response asking for a retry logs in again and then repeats getList
                            // through retryLogin. None of the list or map updates below run for
                            // it.
                            if (responseData.retry_connection) {
                                retryMode = 0;
                                retryLogin();
                            } else {
                                if (list_mode != LISTMODE_NOW) {
                                    if (mode != MODE_HITOMEBO) {
                                        // Outside the NOW list and outside hitomebo mode, entries
                                        // whose location is secret are dropped from both the list
                                        // and the markers. They are gathered first and removed in
                                        // a second loop, so removals do not shift the index of the
                                        // loop still reading the list.
                                        if (responseData.hitomebo_list != null) {
                                            if (responseData.hitomebo_list.size() > 0) {
                                                ArrayList<Hitomebo> deleat_list = new ArrayList<>();
                                                for (int i = 0; i < responseData.hitomebo_list.size(); i++) {
                                                    Hitomebo hitomebo = responseData.hitomebo_list.get(i);
                                                    if (hitomebo.checkLatLonSecret()) {
                                                        deleat_list.add(hitomebo);
                                                    }
                                                }
                                                for (int i = 0; i < deleat_list.size(); i++) {
                                                    responseData.hitomebo_list.remove(deleat_list.get(i));
                                                }
                                            }
                                        }
                                    }
                                }
                                // For a scheme start, center_geometry is dropped so onSetMaker
                                // does not move the camera. timer2 instead moves the camera to the
                                // boot coordinates once on the UI thread: it starts at delay 0 and
                                // cancels itself on its first run.
                                if (boot != null && boot.equals("scheme")) {
                                    responseData.center_geometry = null;

                                    timer2 = new Timer();
                                    timer2.scheduleAtFixedRate(new TimerTask() {
                                        public void run() {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    timer2.cancel();
                                                    // Without both boot coordinates the camera
                                                    // stays where it is.
                                                    if (boot_lat != null && boot_lon != null) {
                                                        pagerAdapter.mapFragment.centerMapMove(new CenterGeometry(new double[] {boot_lat, boot_lon}));
                                                    }
                                                }
                                            });
                                        }
                                    }, 0, 1000);

                                    // Moves the spot whose id equals spot_id to the front of
                                    // columns_list. Inside that spot, the column whose id equals
                                    // column_id moves to index 0; index 0 itself is skipped
                                    // because it is already first. For example, column ids [5, 7,
                                    // 9] with column_id 9 become [9, 5, 7]. Each removal is
                                    // followed by break, so no loop goes on over the shifted list.
                                    if (responseData.columns_list != null) {
                                        Timber.d("====\u3066\u3059\u3068");
                                        SpotColumn spotColumn = null;
                                        for (int i = 0; i < responseData.columns_list.size(); i++) {
                                            if (responseData.columns_list.get(i).id == spot_id) {
                                                spotColumn = responseData.columns_list.get(i);
                                                Timber.d("========column:" + spotColumn.column.size() + "/" + column_id);

                                                SpotMapColumn article_column = null;
                                                for (int j = 0; j < spotColumn.column.size(); j++) {
                                                    Timber.d("========column_id:" + spotColumn.column.get(j).id);
                                                    if (j != 0) {
                                                        if (spotColumn.column.get(j).id == column_id) {
                                                            article_column = spotColumn.column.get(j);
                                                            spotColumn.column.remove(j);
                                                            break;
                                                        }
                                                    }
                                                }
                                                if (article_column != null) {
                                                    spotColumn.column.add(0, article_column);
                                                }
                                                responseData.columns_list.remove(i);
                                                break;
                                            }
                                        }
                                        if (spotColumn != null) {
                                            responseData.columns_list.add(0, spotColumn);
                                        }
                                    }
                                    // The scheme parameters apply to the first response only;
                                    // later requests use the normal branches, while boot_lat and
                                    // boot_lon keep their values.
                                    boot = null;
                                } else if (list_mode == LISTMODE_RELOAD) {
                                    if (here_info != null) {
                                        responseData.center_geometry = null;
                                    }
                                } else if (list_mode == LISTMODE_HERE) {
                                    pagerAdapter.mapFragment.centerMapMove(new CenterGeometry(new double[] {lat, lon}));
                                } else {
                                    // A NOW response marks the first connection as done, so later
                                    // world-mode requests omit "starting".
                                    if (!first_connection) {
                                        first_connection = true;
                                    }
                                }

                                // Each count view opens HitomeboActionActivity with its kind (0
                                // cheers, 1 bravos, 2 konomis) and the count from this response.
                                if (mode == MODE_HITOMEBO) {
                                    TextView chees_count = (TextView) findViewById(R.id.chees_count);
                                    chees_count.setText(getString(R.string.cheers) + getString(R.string.br) + responseData.getCheersCount());
                                    onClick(R.id.chees_count_view, 0, responseData.getCheersCount());

                                    TextView bravo_count = (TextView) findViewById(R.id.bravo_count);
                                    bravo_count.setText(getString(R.string.bravos) + getString(R.string.br) + responseData.getBravosCount());
                                    onClick(R.id.bravo_count_view, 1, responseData.getBravosCount());

                                    TextView konomi_count = (TextView) findViewById(R.id.konomi_count);
                                    konomi_count.setText(getString(R.string.konomis) + getString(R.string.br) + responseData.getKonomisCount());
                                    onClick(R.id.konomi_count_view, 2, responseData.getKonomisCount());
                                }

                                listView = (ListView) findViewById(R.id.list_view);
                                // A null adapter means this response is a first page after Now,
                                // Here, Reload, a scheme start or startup. Otherwise it is a
                                // further page to append.
                                if (listAdapter == null) {
                                    if (responseData.hitomebo_list != null) {
                                        listAdapter = new HitomeboListAdapter(HitomeboActivity.this, mode);
                                        if (listAdapter != null) {
                                            listAdapter.setHitomeboList(responseData.hitomebo_list);
                                            listView.setAdapter(listAdapter);
                                            listView.setVisibility(View.VISIBLE);

                                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                    try {
                                                        Hitomebo hitomebo = (Hitomebo) listAdapter.getItem(position);
                                                        if (hitomebo != null) {
                                                            select_avater = pagerAdapter.mapFragment.getSelectAvater(hitomebo);
                                                            openEpisodeView(hitomebo);
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                                                @Override
                                                public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                                    try {
                                                        Timber.d("====scroll " + totalItemCount + "/" + visibleItemCount + "/" + next_connection);
                                                        // Load the next page once the footer row is reached
                                                        if ((totalItemCount - visibleItemCount) == firstVisibleItem) {
                                                            if (!next_connection) {
                                                                if (list_footer != null) {
                                                                    next_connection = true;
                                                                    getList();
                                                                }
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                @Override
                                                public void onScrollStateChanged(AbsListView arg0, int arg1) {
                                                    // 0 and 1 are AbsListView's idle and touch-scroll
                                                    // states. The help view slides in when scrolling
                                                    // stops and out when a finger-drag starts; a fling
                                                    // (state 2) changes nothing.
                                                    if (arg1 == 0) {
                                                        HelpView help = (HelpView) findViewById(R.id.help);
                                                        help.inAnimation();
                                                    } else if (arg1 == 1) {
                                                        HelpView help = (HelpView) findViewById(R.id.help);
                                                        help.closeOutAnimation();
                                                    }
                                                }
                                            });
                                            // center_geometry may have been cleared above, and in
                                            // that case markers are placed without moving the
                                            // camera.
                                            pagerAdapter.mapFragment.onSetMaker(responseData.center_geometry, responseData.hitomebo_list);
                                            if (mode == MODE_WORLD) {
                                                Timber.d("========column:"+responseData.columns_list.size());
                                                pagerAdapter.mapFragment.onSetMakerColumn(responseData.columns_list);
                                            }
                                        }

                                    } else {
                                        ((HitomeboActivity) HitomeboActivity.this).listAdapter = null;
                                        listView.setVisibility(View.GONE);
                                        // With no entries, the map screen in world mode only warns
                                        // when there are no columns either. Hitomebo mode shows an
                                        // alert instead, unless the help overlay has just opened.
                                        if ((screen_mode == MODE_MAP) && (mode == MODE_WORLD)) {
                                            if (responseData.columns_list.size() == 0) {
                                                Toast.makeText(HitomeboActivity.this, R.string.no_body, Toast.LENGTH_SHORT).show();
                                            }
                                        } else if ((mode == MODE_HITOMEBO) && (!intro)) {
                                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(HitomeboActivity.this);
                                            alertDialog.setMessage(getString(R.string.no_episode_alert));
                                            alertDialog.setPositiveButton(getString(R.string.ok), null);
                                            alertDialog.show();
                                        }
                                    }
                                    // Avatar image and text are refreshed only for a first page,
                                    // not for appended pages.
                                    HitomeboMyAvatarView my_avatar = (HitomeboMyAvatarView) findViewById(R.id.my_avatar);
                                    my_avatar.refresh(responseData.getUserImage(), responseData.getUserText());
                                } else {
                                    // Appended pages add their markers with a null centre, so
                                    // paging never moves the camera. Clearing next_connection lets
                                    // the scroll listener ask for the following page.
                                    listAdapter.addHitomeboList(responseData.hitomebo_list);
                                    listAdapter.notifyDataSetChanged();
                                    next_connection = false;

                                    responseData.center_geometry = null;
                                    pagerAdapter.mapFragment.onSetMaker(responseData.center_geometry, responseData.hitomebo_list);
                                    Timber.d("====listadapter" + listAdapter.getCount());
                                }
                                // page_next from the response decides whether the footer, and so
                                // further paging, stays.
                                getListFooter(responseData.page_next);

                                // Half a second after the response, the info window for the first
                                // column is opened, or for index 0 when there are no columns. The
                                // timer then cancels itself, so the 3000 ms period never repeats.
                                timer1 = new Timer();
                                timer1.scheduleAtFixedRate(new TimerTask() {
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    if (pagerAdapter.mapFragment.column_list != null) {
                                                        if (pagerAdapter.mapFragment.column_list.size() > 0) {
                                                            pagerAdapter.mapFragment.showMarkerInfo(pagerAdapter.mapFragment.column_list.get(0));
                                                        } else {
                                                            pagerAdapter.mapFragment.showMarkerInfo(0);
                                                        }
                                                    } else {
                                                        pagerAdapter.mapFragment.showMarkerInfo(0);
                                                    }
                                                    timer1.cancel();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }});
                                    }
                                }, 500, 3000);
                            }
                            if (dialog != null) {
                                dialog.dismiss();
                                dialog = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Cleared after the try block, so a response that throws while being
                        // handled still frees Now, Here and Reload.
                        now_connection = false;
                        auto = true;
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Timber.d("====test2");
                // A failed request releases the guard too, so Now, Here and Reload work again.
                now_connection = false;
                closeSwipeRefresh();
            }
        }
        );
        mQueue.add(jsonObjectRequest);
    }

    /**
     * Stops the pull-to-refresh spinner. Both getList listeners call it, success or failure.
     */
    public void closeSwipeRefresh() {
        try {
            SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
            swipeRefreshLayout.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the list endpoint again for here_info's area and the current offset, but uses only the
     * counts and the user avatar from the answer. The list, the markers and now_connection are
     * left alone. It runs when request 100 is cancelled and after a retried login with retryMode
     * 1.
     */
    public void getAvater() {
        String url = def.getUrl(this, HitomeboURL.TYPE_HITOMEBO_LIST);

        Map<String, String> params = new HashMap<String, String>();

        if (mode == MODE_HITOMEBO) {
            params.put("user_id", def.getUserAccountString(this, HitomeboPreference.USER_ID));
        }

        if (here_info != null) {
            Timber.d("lat:" + String.valueOf(here_info[1]) + "/ lon:" + String.valueOf(here_info[2]) + "/ radius:" + String.valueOf(here_info[0]));
            params.put("lat", String.valueOf(here_info[1]));
            params.put("lon", String.valueOf(here_info[2]));
            params.put("radius", String.valueOf(here_info[0]));
        } else {
            Timber.d("nullpo");
        }

        params.put("hitomebo_list_limit", "10");
        params.put("hitomebo_search_data_type", "0");
        params.put("device_dpi", String.valueOf(def.getDeviceDpi(this)));
        params.put("language", def.getLocalLanguage());

        if (listAdapter != null) {
            params.put("hitomebo_list_offset", String.valueOf(listAdapter.getCount()));
        }

        JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            Timber.d(jsonObject.toString(4));
                            ResponseHitomeboList responseData = new ResponseHitomeboList(HitomeboActivity.this, jsonObject, mQueue);

                            // A retry answer runs the login and then getAvater again, because
                            // retryMode is 1.
                            if (responseData.retry_connection) {
                                retryMode = 1;
                                retryLogin();
                            } else {
                                if (mode == MODE_HITOMEBO) {
                                    TextView chees_count = (TextView) findViewById(R.id.chees_count);
                                    chees_count.setText(getString(R.string.cheers) + getString(R.string.br) + responseData.getCheersCount());
                                    onClick(R.id.chees_count_view, 0, responseData.getCheersCount());

                                    TextView bravo_count = (TextView) findViewById(R.id.bravo_count);
                                    bravo_count.setText(getString(R.string.bravos) + getString(R.string.br) + responseData.getBravosCount());
                                    onClick(R.id.bravo_count_view, 1, responseData.getBravosCount());

                                    TextView konomi_count = (TextView) findViewById(R.id.konomi_count);
                                    konomi_count.setText(getString(R.string.konomis) + getString(R.string.br) + responseData.getKonomisCount());
                                    onClick(R.id.konomi_count_view, 2, responseData.getKonomisCount());
                                }

                                HitomeboMyAvatarView my_avatar = (HitomeboMyAvatarView) findViewById(R.id.my_avatar);
                                my_avatar.refresh(responseData.getUserImage(), responseData.getUserText());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Timber.d("====test2");
            }
        }
        );
        mQueue.add(jsonObjectRequest);
    }

    /**
     * Shows the map page with the top header. The avatar is shown only in world mode, and Refresh
     * is visible and Edit hidden in both modes. The episode view is hidden, screen_mode is
     * recorded and the tabs are reset.
     */
    private void initMapView() {
        header.changeHeader(HeaderHitomeboView.TYPE_TOP);
        if (mode == MODE_HITOMEBO) {
            findViewById(R.id.my_avatar).setVisibility(View.GONE);
            visibleCheckSupportEpisdePost();
            header.findViewById(R.id.navi_edit).setVisibility(View.GONE);
            header.findViewById(R.id.navi_refresh).setVisibility(View.VISIBLE);
        } else if (mode == MODE_WORLD) {
            findViewById(R.id.my_avatar).setVisibility(View.VISIBLE);
            visibleCheckSupportEpisdePost();
            header.findViewById(R.id.navi_edit).setVisibility(View.GONE);
            header.findViewById(R.id.navi_refresh).setVisibility(View.VISIBLE);
        }
        ((ImageView) header.findViewById(R.id.navi_map)).setImageResource(R.mipmap.navi_map_on);
        ((ImageView) header.findViewById(R.id.navi_list)).setImageResource(R.mipmap.navi_list_off);

        findViewById(R.id.episode_view).setVisibility(View.GONE);

        viewPager.setCurrentItem(FRAGMENT_MAP, NO_ACTION);
        screen_mode = MODE_MAP;
        TabView view = (TabView) findViewById(R.id.footer);
        view.initTabView();
    }

    /**
     * Shows the list page. In hitomebo mode Edit turns INVISIBLE (keeping its space) and Refresh
     * is hidden; in world mode Edit is hidden and Refresh stays. The avatar is hidden in both
     * modes.
     */
    private void initListView() {
        header.changeHeader(HeaderHitomeboView.TYPE_TOP);
        if (mode == MODE_HITOMEBO) {
            findViewById(R.id.my_avatar).setVisibility(View.GONE);
            visibleCheckSupportEpisdePost();
            header.findViewById(R.id.navi_edit).setVisibility(View.INVISIBLE);
            header.findViewById(R.id.navi_refresh).setVisibility(View.GONE);
        } else if (mode == MODE_WORLD) {
            findViewById(R.id.my_avatar).setVisibility(View.GONE);
            visibleCheckSupportEpisdePost();
            header.findViewById(R.id.navi_edit).setVisibility(View.GONE);
            header.findViewById(R.id.navi_refresh).setVisibility(View.VISIBLE);
        }
        ((ImageView) header.findViewById(R.id.navi_map)).setImageResource(R.mipmap.navi_map_off);
        ((ImageView) header.findViewById(R.id.navi_list)).setImageResource(R.mipmap.navi_list_on);

        findViewById(R.id.episode_view).setVisibility(View.GONE);

        viewPager.setCurrentItem(FRAGMENT_LIST, NO_ACTION);
        screen_mode = MODE_LIST;

        TabView view = (TabView) findViewById(R.id.footer);
        view.initTabView();
    }

    /**
     * Binds a count view to open HitomeboActionActivity. Its mode parameter is the count kind 0–2
     * and shadows the activity's mode field inside this method.
     */
    private void onClick(int id, final int mode, final int num) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HitomeboActivity.this, HitomeboActionActivity.class);
                intent.putExtra("mode", mode);
                intent.putExtra("num", num);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });
    }

    /**
     * Keeps the footer attached only while more pages exist and fewer than LIST_MAX rows are
     * loaded. For example, page_next true with 10 rows adds it, page_next false removes it, and
     * 200 rows remove it even when page_next is true. When the footer is attached and page_next is
     * true below the limit, nothing changes.
     */
    private View getListFooter(boolean next)
    {
        if(list_footer == null && next) { // 最終行以外は表示しない。
            list_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
            listView.addFooterView(list_footer); // ここでフッターを追加しているのがポイント。
        }else if( !next || listAdapter.getCount() >= LIST_MAX ){
            // または、リストの個数が200個以上で全て取得していると判断して良いとき。
            if( list_footer != null ){ // 二重に取り除かないようにチェック。
                listView.removeFooterView(list_footer);
                list_footer = null;
            }
        }
        return list_footer;
    }

    /**
     * Shows the entry's episode over the map page. The current screen is saved in screen_mode_back
     * and the pager jumps to the map, so closing can return to the list. The header style follows
     * the episode type, and image episodes also switch the footer tabs.
     */
    public void openEpisodeView(Hitomebo hitomebo) {
        header.changeHeader(HeaderHitomeboView.TYPE_DETAIL);
        findViewById(R.id.episode_view).setVisibility(View.VISIBLE);
        findViewById(R.id.my_avatar).setVisibility(View.GONE);
        findViewById(R.id.support_episode_post).setVisibility(View.GONE);
        findViewById(R.id.help).setVisibility(View.GONE);

        Timber.d("====" + hitomebo.getEpisode(this));
        screen_mode_back = screen_mode;
        viewPager.setCurrentItem(FRAGMENT_MAP, NO_ACTION);
        this.hitomebo = hitomebo;
        pagerAdapter.mapFragment.hideMarkerInfo();
        if (hitomebo.checkLatLonSecret()) {
            // A secret-location entry is still centred in hitomebo mode, while in world mode all
            // markers are hidden and the map moves to its default Japan view.
            if (mode != MODE_HITOMEBO) {
                no_map = true;
                pagerAdapter.mapFragment.hideMakerAll();
                pagerAdapter.mapFragment.setJapanMapMove();
            } else {
                pagerAdapter.mapFragment.centerMapMove(hitomebo.getCenterGeo());
            }
        } else {
            pagerAdapter.mapFragment.centerMapMove(hitomebo.getCenterGeo());
        }
        // The episode view mode follows the activity mode: hitomebo for hitomebo, world otherwise.
        int mode_episode = EpisodeView.MODE_WORLD;
        if (mode == MODE_HITOMEBO) {
            mode_episode = EpisodeView.MODE_HITOMEBO;
        }
        episodeView.setHitomebo(hitomebo, mQueue, mode_episode);

        header.changeEpisodeMode(hitomebo.getEpisodeType());
        setHeaderMemo();
        if (hitomebo.getEpisodeType() == Hitomebo.TYPE_IMAGE) {
            TabView view = (TabView) findViewById(R.id.footer);
            view.episodeTabView();
        }
    }

    /**
     * Reads this.hitomebo, so it needs an entry to have been opened first (openEpisodeView or a
     * RESULT_OK from request 100).
     */
    public void setHeaderMemo() {
        ImageView header_memo = (ImageView) findViewById(R.id.header_memo);

        // The memo icon appears only for an entry that is not open; otherwise it is cleared.
        if (hitomebo.hitomebo_data_status == Hitomebo.TYPE_EPISODE_NO_OPEN) {
            if (hitomebo.getEpisodeType() == Hitomebo.TYPE_IMAGE) {
                header_memo.setImageResource(R.mipmap.navi_image_memo);
            } else {
                header_memo.setImageResource(R.mipmap.navi_text_memo);
            }
        } else {
            header_memo.setImageDrawable(null);
        }
    }

    /**
     * Targets for closeEpisodeView: CLOSE_BACK returns to the screen saved on open, CLOSE_MAP to
     * the map and CLOSE_LIST to the list.
     */
    public static final int CLOSE_BACK = 0;
    public static final int CLOSE_MAP = 1;
    public static final int CLOSE_LIST = 2;

    /**
     * Closes the episode view. It first interrupts the view's image task, then restores the chosen
     * screen, shows all markers again, reopens the picked avatar's info window and resets the
     * tabs. The help view comes back at once because openEpisodeView hid it.
     */
    public void closeEpisodeView(int close) {
        findViewById(R.id.help).setVisibility(View.VISIBLE);
        try {
            if (episodeView.imageTask != null) {
                episodeView.imageTask.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (close == CLOSE_BACK) {
            if (screen_mode_back == MODE_MAP) {
                if (history_view != null) {
                    history_view.viewInitOpen();
                    history_view.start_animation();
                }
                // A camera position saved by setOldCameraPosition is restored once, on a back to
                // the map only.
                if (zoom) {
                    zoom = false;
                    pagerAdapter.mapFragment.centerMapMove(old_lat, old_lon, old_zoom_level);
                }
                initMapView();
            } else {
                initListView();
            }
        } else if (close == CLOSE_MAP) {
            initMapView();
            if (history_view != null) {
                history_view.viewInitOpen();
                history_view.start_animation();
            }
        } else if (close == CLOSE_LIST) {
            initListView();
        }
        no_map = false;
        if (select_avater != null) {
            select_avater.marker.showInfoWindow();
        }
        pagerAdapter.mapFragment.showMakerAll();
        TabView view = (TabView) findViewById(R.id.footer);
        view.initTabView();
    }

    /**
     * Stores the camera target and zoom and sets zoom, so the next back from the episode view to
     * the map returns the camera there.
     */
    public void setOldCameraPosition(CameraPosition cameraPosition) {
        zoom = true;
        old_lat = cameraPosition.target.latitude;
        old_lon = cameraPosition.target.longitude;
        old_zoom_level = cameraPosition.zoom;
    }

    /**
     * Copies the vote flag and count onto the first list entry with the same id and refreshes the
     * list. With no match nothing changes. listAdapter must be non-null.
     */
    public void updateHitomeboItem(Hitomebo item) {
        for (int i = 0; i < listAdapter.hitomeboList.size(); i++) {
            Hitomebo hitomebo = listAdapter.hitomeboList.get(i);
            if (hitomebo.hitomebo_id == item.hitomebo_id) {
                hitomebo.episode_vote_post = item.episode_vote_post;
                hitomebo.episode_vote_count = item.episode_vote_count;
                listAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The screen's own request queue and its threads end with it.
        mQueue.stop();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Request 100 with RESULT_OK and a "result" entry swaps the updated entry into the episode
     * view, the list and the map, and re-skins the detail header and tabs by episode type: black
     * bar and image icons for image episodes, plain bar and text icons otherwise. A cancelled
     * result only refreshes counts and the avatar through getAvater.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                Timber.d("====OK");
                if (data.hasExtra("result")) {
                    Hitomebo send_hitomebo = (Hitomebo) data.getExtras().getSerializable("result");
                    Timber.d("====hitomebo:" + send_hitomebo.hitomebo_body);

                    hitomebo = send_hitomebo;
                    episodeView.setHitomebo(send_hitomebo, mQueue, EpisodeView.MODE_HITOMEBO);
                    listAdapter.changeHitomeboList(send_hitomebo);
                    listAdapter.notifyDataSetChanged();
                    pagerAdapter.mapFragment.changeAvaterHitomeboList(send_hitomebo);

                    ImageView header_back = (ImageView) findViewById(R.id.navi_back);
                    ImageView header_function = (ImageView) findViewById(R.id.navi_episode_function);
                    if (send_hitomebo.getEpisodeType() == Hitomebo.TYPE_IMAGE) {
                        findViewById(R.id.header_hitomebo_detail).setBackgroundResource(R.mipmap.navi_bar_black);
                        header_back.setImageResource(R.mipmap.navi_image_back);
                        header_function.setImageResource(R.mipmap.navi_image_function);
                    } else {
                        findViewById(R.id.header_hitomebo_detail).setBackgroundResource(R.mipmap.navi_bar);
                        header_back.setImageResource(R.mipmap.navi_text_back);
                        header_function.setImageResource(R.mipmap.navi_text_function);
                    }
                    setHeaderMemo();
                    if (send_hitomebo.getEpisodeType() == Hitomebo.TYPE_IMAGE) {
                        TabView view = (TabView) findViewById(R.id.footer);
                        view.episodeTabView();
                    } else {
                        TabView view = (TabView) findViewById(R.id.footer);
                        view.initTabView();
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                getAvater();
                Timber.d("====CANCEL");
            }
        }
    }

    /**
     * Runs a GET login and, when it succeeds, repeats the request that found the session invalid.
     * retryMode must be set before calling.
     */
    private void retryLogin() {
        String url = def.getUrl(this, HitomeboURL.TYPE_LOGIN);
        Timber.d("==== Login:" + url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            Timber.d("====test55");
                            ResponseLoginUiid resposeLoginUiid = new ResponseLoginUiid(HitomeboActivity.this, jsonObject, mQueue);
                            // Status 0 saves the login data and repeats the request named by
                            // retryMode. Status 700 saves the data and opens WebViewActivity in
                            // MODE_NEW_ACCOUNT. Any other status leaves the request unrepeated.
                            if (resposeLoginUiid.getStatus() == 0) {
                                Timber.d("====\u30ed\u30b0\u30a4\u30f3\u5b8c\u4e86");
                                resposeLoginUiid.saveResposeData(HitomeboActivity.this);
                                if (retryMode == 0) {
                                    getList();
                                } else {
                                    getAvater();
                                }
                            } else if (resposeLoginUiid.getStatus() == 700) {
                                Timber.d("====\u30a2\u30ab\u30a6\u30f3\u30c8\u767b\u9332");
                                resposeLoginUiid.saveResposeData(HitomeboActivity.this);
                                Intent intent = new Intent(HitomeboActivity.this, WebViewActivity.class);
                                intent.putExtra("mode", WebViewActivity.MODE_NEW_ACCOUNT);
                                intent.putExtra("result", true);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                            }
                            Timber.d("====" + jsonObject.toString(4));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Timber.d("====error2");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Timber.d("====test2");
            }
        }
        );
        mQueue.add(jsonObjectRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Adjust.onResume();
        // Location updates are created once, stopped in onPause and started again here. Without
        // the permission they are not asked for again on each resume.
        if (locationManager == null) {
            locationManager = new MyLocationManager(this, this);
            locationManager.startLocationUpdates();
        } else if (locationManager.checkLocationPermission()) {
            locationManager.startLocationUpdates();
        }
        Timber.d("====\u25cfresume");
        // In world mode the history view is set up on the first resume and its timer restarted on
        // later ones. Hitomebo mode drops it.
        if (history_view == null && mode == MODE_WORLD) {
            history_view = (HitomeboHistoryView) findViewById(R.id.history_view);
            history_view.init();
        } else {
            if (mode == MODE_HITOMEBO) {
                history_view = null;
            } else {
                if (history_view != null) {
                    history_view.startTimer();
                }
            }
        }
        visibleCheckSupportEpisdePost();
    }

    /**
     * The posting banner is hidden once posting is recorded and shown otherwise.
     */
    public void visibleCheckSupportEpisdePost() {
        if (def.getHitomeboPosting(HitomeboActivity.this)) {
            findViewById(R.id.support_episode_post).setVisibility(View.GONE);
        } else {
            findViewById(R.id.support_episode_post).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pauses the analytics session and location updates. The history view's timer is stopped when
     * it exists; when it is null it is only looked up, so the next resume restarts its timer.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Adjust.onPause();
        if (locationManager != null) {
            locationManager.stopLocationUpdates();
        }
        if (history_view == null) {
            history_view = (HitomeboHistoryView) findViewById(R.id.history_view);
        } else {
            if (history_view != null) {
                history_view.stopTimer();
            }
        }
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        if (locationResult == null) {
            return;
        }
        lat = locationResult.getLastLocation().getLatitude();
        lon = locationResult.getLastLocation().getLongitude();
        if (!first) {
            first = true;
            Timber.d("====first");
            getList();
        }

        // alert_on is set when Here was pressed before any fix; the next fix runs the Here search
        // and closes the spinner, and onHere clears it once the search starts.
        if (alert_on) {
            try {
                Timber.d("====here");
                onHere();
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Timber.d("====resc:" + requestCode + "/" + (grantResults.length >= 1 ? String.valueOf(grantResults[0]) : ""));
        if (requestCode == MyLocationManager.REQUEST_LOCATION) {
            if (grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Timber.d("======OK");
                startActivity(new Intent(this, HitomeboActivity.class));
                overridePendingTransition(0, 0);
                finish();
            } else {
                Timber.d("======NG");
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.alert_gps_off));
                builder.setPositiveButton("\u8a2d\u5b9a\u3059\u308b", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String packageName = getPackageName();
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + packageName));
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }
                });
                builder.show();
            }
        }
    }

    private SlidingUpPanelLayout mLayout;

    /**
     * Sets up the spot panel: its arrow icon follows the expanded and collapsed states, a tap on
     * the faded area collapses it, and the close icon hides it. It starts hidden. It must run
     * before any closeSpotColumList call, because it assigns mLayout.
     */
    public void set() {
        ListView lv = (ListView) findViewById(R.id.column_list);
        mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);

        mLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    ImageView toggle = findViewById(R.id.toguru);
                    toggle.setImageResource(R.mipmap.spot_allow_down);
                } else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    ImageView toggle = findViewById(R.id.toguru);
                    toggle.setImageResource(R.mipmap.spot_allow_up);
                }
                Timber.d("======" + previousState + "/" + newState);
            }
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }
        });

        mLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        ImageView close = (ImageView) findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSpotColumList();
            }
        });

        closeSpotColumList();
    }

    /**
     * Fills the spot panel with the spot's columns. Tapping one opens its page in WebViewActivity
     * by id. The panel shows name, address and a column count, and opens collapsed. The count
     * appears only with two or more columns; for example, 3 columns show the column_count text
     * with 3, while 1 shows nothing.
     */
    public void openSpotColumnList(SpotColumn spotColumn) {
        ListView lv = (ListView) findViewById(R.id.column_list);
        final SpotColumnAdapter adapter = new SpotColumnAdapter(HitomeboActivity.this, spotColumn.column);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SpotMapColumn spotMapColumn = (SpotMapColumn) adapter.getItem(position);
                Timber.d("====onClick:"+spotMapColumn.id);

                Intent intent = new Intent(HitomeboActivity.this, WebViewActivity.class);
                intent.putExtra("mode", WebViewActivity.MODE_COLUMN_PAGE);
                intent.putExtra("aid", String.valueOf(spotMapColumn.id));
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);

        mLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    ImageView toggle = findViewById(R.id.toguru);
                    toggle.setImageResource(R.mipmap.spot_allow_down);
                } else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    ImageView toggle = findViewById(R.id.toguru);
                    toggle.setImageResource(R.mipmap.spot_allow_up);
                }
                Timber.d("======" + previousState + "/" + newState);
            }
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }
        });

        mLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        Timber.d("======"+spotColumn.name);
        TextView name = (TextView) findViewById(R.id.spot_name);
        name.setText(spotColumn.name);

        TextView address = (TextView) findViewById(R.id.spot_address);
        address.setText(spotColumn.address);

        ImageView close = (ImageView) findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSpotColumList();
            }
        });

        TextView count = (TextView) findViewById(R.id.spot_count);
        if (spotColumn.column.size() > 1) {
            count.setText(getString(R.string.column_count, spotColumn.column.size()));
        } else {
            count.setText("");
        }

        mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    /**
     * HIDDEN removes the panel entirely, unlike COLLAPSED, which leaves its header visible.
     * mLayout must already be set.
     */
    public void closeSpotColumList() {
        mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
    }

    @Override
    public void onBackPressed() {
        if (episodeView.getVisibility() == View.VISIBLE) {
            closeEpisodeView(CLOSE_BACK);
        } else {
            super.onBackPressed();
        }
    }
}
