/*
 * Shows one episode (a Hitomebo) with its map pager and a header and footer styled by episode
 * type. onCreate reads the intent extras ("mode", "episode_id", an optional "hitomebo" and "tab"),
 * builds the pager, the Volley queue and the click handlers. Each onResume calls getHitomebo,
 * whose response replaces the episode, restyles the header through setEpisodeTypeHeaderFooter,
 * fills EpisodeView and either places map markers or moves the map to Japan. start_chees keeps the
 * vote count seen at load; finish and onDestroy compare it with the current count to pick the
 * result sent back. finish also opens History when the screen was started from a push.
 */
package tv.selrerix.ad.hitomebo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.adjust.sdk.Adjust;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import timber.log.Timber;

import tv.selrerix.ad.hitomebo.R;
import tv.selrerix.ad.hitomebo.adapter.HitomeboPagerAdapter;
import tv.selrerix.ad.hitomebo.connection.HitomeboURL;
import tv.selrerix.ad.hitomebo.connection.ResponseHitomeboList;
import tv.selrerix.ad.hitomebo.def;
import tv.selrerix.ad.hitomebo.lib.StartActivity;
import tv.selrerix.ad.hitomebo.model.Hitomebo;
import tv.selrerix.ad.hitomebo.view.EpisodeView;
import tv.selrerix.ad.hitomebo.view.TabView;

public class EpisodeActivity extends BaseFragmentActivity {
    private RequestQueue mQueue;

    private EpisodeView episodeView;

    /**
     * Mode values read from the "mode" extra; they only choose which footer tab is marked in
     * onCreate.
     */
    public static final int MODE_HISTORY = 0;
    public static final int MODE_HITOMEBO = 1;
    private int mode = MODE_HISTORY;
    private String episode_id;
    private HitomeboPagerAdapter pagerAdapter;
    private Hitomebo hitomebo;

    private Handler handler = new Handler();
    private Runnable updateMaker;

    /**
     * Vote count of the episode at its last successful load, the baseline that finish and
     * onDestroy compare against.
     */
    private int start_chees = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_episode);
        FragmentManager fm = getSupportFragmentManager();

        // getExtras() must not be null, so the intent always needs extras; a missing "mode" reads
        // as 0, which is MODE_HISTORY.
        mode = getIntent().getExtras().getInt("mode");
        episode_id = getIntent().getExtras().getString("episode_id");
        // The two adapters differ only in the last argument: 5 when an episode object came with
        // the intent, 2 otherwise.
        if (getIntent().hasExtra("hitomebo")) {
            hitomebo = (Hitomebo) getIntent().getExtras().getSerializable("hitomebo");
            pagerAdapter = new HitomeboPagerAdapter(fm, 0, 1, 5);
        } else {
            pagerAdapter = new HitomeboPagerAdapter(fm, 0, 1, 2);
        }

        TabView tabView = (TabView) findViewById(R.id.footer);
        if (mode == MODE_HISTORY) {
            tabView.init(TabView.HISTORY);
        } else {
            tabView.init(TabView.HITOMEBO);
        }

        ViewPager viewPager = (ViewPager) findViewById(R.id.switch_pager);
        viewPager.setAdapter(pagerAdapter);

        mQueue = Volley.newRequestQueue(this);

        episodeView = (EpisodeView) findViewById(R.id.episode_view);
        // Setting a listener, even an empty one, makes the view clickable, so taps on the episode
        // panel stop there instead of reaching the pager under it.
        episodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Without a "tab" extra the footer keeps the visibility from the layout; false hides it,
        // and a loaded episode then also gets spread footer space.
        if (getIntent().hasExtra("tab")) {
            if (getIntent().getBooleanExtra("tab", true)) {
                tabView.setVisibility(View.VISIBLE);
            } else {
                tabView.setVisibility(View.GONE);
            }
        }

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.navi_function).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((EpisodeView) findViewById(R.id.episode_view)).viewFunctionAlert(new EpisodeView.EpisodeFunctionListener() {
                    @Override
                    public void ViewImage() {
                        Timber.d("====写真表示");
                    }
                });
            }
        });

        findViewById(R.id.episode_button_map_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((EpisodeView) findViewById(R.id.episode_view)).setVisibility(View.GONE);
                findViewById(R.id.navi_function).setVisibility(View.GONE);
                pagerAdapter.mapFragment.showMarkerInfo(0);
                if (hitomebo.getEpisodeType() == Hitomebo.TYPE_IMAGE) {
                    setTextHeader();
                    ((TabView) findViewById(R.id.footer)).initTabView();
                }
            }
        });
    }

    /*------------------------------
    Hitomebo取得
    ------------------------------*/
    public void getHitomebo() {
        // Posts a JSON body with episode_id and the device dpi; the response arrives on Volley's
        // main-thread callbacks below.
        String url = def.getUrl(this, HitomeboURL.TYPE_HITOMEBO_LIST);
        Map<String, String> params = new HashMap<String, String>();

        params.put("episode_id", episode_id);
        params.put("device_dpi", String.valueOf(def.getDeviceDpi(this)));
        JSONObject jsonObject = new JSONObject(params);

        JsonObjectRequest request = new JsonObjectRequest(JsonObjectRequest.Method.POST, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // When the parsed response sets retry_connection, this callback does
                            // nothing more.
                            ResponseHitomeboList res = new ResponseHitomeboList(EpisodeActivity.this, response, mQueue);
                            if (!res.retry_connection) {
                                if (res.hitomebo_list != null && res.hitomebo_list.size() > 0) {
                                    // The first list item becomes the shown episode, while the
                                    // whole list is passed on for map markers.
                                    hitomebo = res.hitomebo_list.get(0);
                                    setEpisodeTypeHeaderFooter();

                                    // Reset on every load, and onResume loads each time. Example:
                                    // the count is 3 at load and the user cheers to 4, so finish
                                    // sees 4 != 3 and returns RESULT_OK.
                                    start_chees = hitomebo.episode_vote_count;

                                    episodeView.setHitomebo(hitomebo, mQueue, EpisodeView.MODE_CHEER);
                                    episodeView.setVisibility(View.VISIBLE);

                                    // A secret location shows no markers and only moves the map to
                                    // Japan.
                                    if (hitomebo.checkLatLonSecret()) {
                                        pagerAdapter.mapFragment.setJapanMapMove();
                                    } else {
                                        pagerAdapter.mapFragment.onSetMaker(hitomebo.getCenterGeo(), res.hitomebo_list);
                                    }

                                    // Repeats the "tab" check from onCreate because the footer
                                    // space can only be spread once the view holds the episode.
                                    if (getIntent().hasExtra("tab")) {
                                        if (!getIntent().getBooleanExtra("tab", true)) {
                                            episodeView.spreadFooterSpace();
                                        }
                                    }
                                } else {
                                    // An empty or missing list means the episode can't be shown: a
                                    // non-cancelable dialog whose OK closes the screen.
                                    new AlertDialog.Builder(EpisodeActivity.this)
                                            .setMessage(getString(R.string.episode_secret))
                                            .setCancelable(false)
                                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    finish();
                                                }
                                            })
                                            .show();
                                }


                            }
                        } catch (Exception e) {
                            // Any parse or UI exception is only printed, and the screen stays as
                            // it was.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network errors are only logged; nothing is shown to the user.
                        Timber.d("====test2");
                    }
                }
        );
        mQueue.add(request);
    }

    /*------------------------------
    ＃投稿を表示
    ------------------------------*/
    public void showEpisode() {
        // Same styling as after a load, then shows the panel; hitomebo must already be set.
        setEpisodeTypeHeaderFooter();
        ((EpisodeView) findViewById(R.id.episode_view)).setVisibility(View.VISIBLE);
    }

    /**
     * An image episode gets the image-style header; any other type gets the text style. The memo
     * icon appears only when hitomebo_data_status is TYPE_EPISODE_NO_OPEN, which must not be null.
     */
    public void setEpisodeTypeHeaderFooter() {
        findViewById(R.id.navi_function).setVisibility(View.VISIBLE);
        if (hitomebo.getEpisodeType() == Hitomebo.TYPE_IMAGE) {
            //画像
            setImageHeader();
        } else {
            //テキスト
            setTextHeader();
        }
        ImageView memoView = (ImageView) findViewById(R.id.header_memo);
        if (hitomebo.hitomebo_data_status.intValue() == Hitomebo.TYPE_EPISODE_NO_OPEN) {
            if (hitomebo.getEpisodeType() == Hitomebo.TYPE_IMAGE) {
                memoView.setImageResource(R.mipmap.navi_image_memo);
            } else {
                memoView.setImageResource(R.mipmap.navi_text_memo);
            }
        } else {
            memoView.setImageDrawable(null);
        }

        // The footer is switched only for image episodes; text episodes keep the footer as it is.
        if (hitomebo.getEpisodeType() == Hitomebo.TYPE_IMAGE) {
            ((TabView) findViewById(R.id.footer)).episodeTabView();
        }
    }

    /**
     * Image style: black bar with the image back and function icons. setTextHeader is its
     * counterpart with the plain bar.
     */
    private void setImageHeader() {
        ImageView naviBackView = (ImageView) findViewById(R.id.navi_back);
        ImageView naviFunctionView = (ImageView) findViewById(R.id.navi_episode_function);

        findViewById(R.id.header_hitomebo_detail).setBackgroundResource(R.mipmap.navi_bar_black);
        naviBackView.setImageResource(R.mipmap.navi_image_back);
        naviFunctionView.setImageResource(R.mipmap.navi_image_function);
    }

    private void setTextHeader() {
        ImageView naviBackView = (ImageView) findViewById(R.id.navi_back);
        ImageView naviFunctionView = (ImageView) findViewById(R.id.navi_episode_function);

        findViewById(R.id.header_hitomebo_detail).setBackgroundResource(R.mipmap.navi_bar);
        naviBackView.setImageResource(R.mipmap.navi_text_back);
        naviFunctionView.setImageResource(R.mipmap.navi_text_function);

    }

    /**
     * Swaps the episode without restyling; later vote comparisons read this object's
     * episode_vote_count.
     */
    public void updateHitomeboItem(Hitomebo hitomebo) {
        this.hitomebo = hitomebo;
    }

    @Override
    protected void onDestroy() {
        // When the count changed nothing is set here, because finish has already set RESULT_OK; an
        // unchanged count or no episode also gets RESULT_OK with an empty intent.
        super.onDestroy();
        // The screen's own request queue and its threads end with it.
        mQueue.stop();
        Timber.d("======pissososa");
        if (hitomebo != null) {
            if (start_chees != hitomebo.episode_vote_count) {
                Timber.d("======rescancel");
            } else {
                Timber.d("======resok");
                Intent intent = new Intent();
                setResult(Activity.RESULT_OK, intent);
            }
        } else {
            Timber.d("======resok2");
            Intent intent = new Intent();
            setResult(Activity.RESULT_OK, intent);
        }
    }

    @Override
    public void finish() {
        // The result must be set before super.finish so that it reaches the caller.
        if (hitomebo != null) {
            if (start_chees != hitomebo.episode_vote_count) {
                Intent intent = new Intent();
                setResult(Activity.RESULT_OK, intent);
            }
        }
        // A screen opened from a push starts History before closing, so the user lands there.
        if (getIntent().hasExtra("push") && getIntent().getBooleanExtra("push", false)) {
            StartActivity.History(this);
        }
        super.finish();
    }




    @Override
    protected void onResume() {
        super.onResume();

        // Adjust.onResume and Adjust.onPause are called in pairs so the library can track
        // sessions.
        Adjust.onResume();//adjust

        // Reloading on every resume refreshes the episode and resets the vote baseline.
        getHitomebo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Adjust.onPause();//adjust
    }

    /**
     * Explains that GPS is off; the button opens this app's details page in system settings with
     * no transition animation.
     */
    private void alertDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(getString(R.string.alert_gps_off));
        alert.setPositiveButton("設定する",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }
                }
        );
        alert.show();
    }

}
