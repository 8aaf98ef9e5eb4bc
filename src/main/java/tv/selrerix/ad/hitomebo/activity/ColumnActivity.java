/*
 * Shows a paged list of columns fetched as JSON through Volley, sorted by newest, ranking or
 * latest comment. Every load starts with initTabView, which sets the mode and resets page and
 * adapter, followed by getList. The tab buttons, the reload button, pull-to-refresh and a
 * 1000/5000 activity result all use this pair. The first response of a load creates the adapter
 * and a scroll listener that fetches the next page when the end is visible, and later responses
 * append. mode, page, limit, next_connection and list_footer are shared by these callbacks, which
 * Volley delivers on the main thread.
 */
package tv.selrerix.ad.hitomebo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.adjust.sdk.Adjust;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

import timber.log.Timber;

import tv.selrerix.ad.hitomebo.R;
import tv.selrerix.ad.hitomebo.adapter.ColumnListAdapter;
import tv.selrerix.ad.hitomebo.connection.HitomeboURL;
import tv.selrerix.ad.hitomebo.connection.ResponseColumn;
import tv.selrerix.ad.hitomebo.def;
import tv.selrerix.ad.hitomebo.lib.Flag;
import tv.selrerix.ad.hitomebo.lib.HitomeboPreference;
import tv.selrerix.ad.hitomebo.view.HelpView;
import tv.selrerix.ad.hitomebo.view.TabView;

public class ColumnActivity extends BaseActivity {

    /**
     * One queue for this screen, shared with the help view and stopped in onDestroy.
     */
    private RequestQueue mQueue;

    /**
     * Latest parsed response; the success listener reads its limit and list right after building
     * it.
     */
    private ResponseColumn con;
    private int mode = Flag.MODE_NEW;//新着 人気 コメント
    /**
     * Next page to request. It is 1 after initTabView and goes up by one for each response that
     * parses.
     */
    private int page = 1;
    /**
     * Page count taken from the first response of each load; later responses do not update it.
     */
    private int limit = 0;
    /**
     * True while a scroll-triggered request is pending, so further scroll events don't start more.
     * It is cleared when the page is appended, on a parse failure and on error.
     */
    private boolean next_connection = false;
    private ListView listView;
    private ColumnListAdapter adapter;
    /**
     * Non-null only while more pages remain; the scroll listener loads the next page only when it
     * exists.
     */
    private View list_footer;
    private TabView tab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_column);

        mQueue = Volley.newRequestQueue(this);

        if(getIntent().hasExtra("mode")) {
            // Without a "mode" extra the list opens on the newest.
            mode = getIntent().getIntExtra("mode",Flag.MODE_NEW);
        }

        // Resets page and adapter before the first request. Since mode already equals the
        // argument, the tab images keep their layout state.
        initTabView(mode);
        getList();

        HelpView help = (HelpView)findViewById(R.id.help);
        // The help view uses this screen's queue with the "column" key.
        help.init(mQueue,"column");

        tab = (TabView)findViewById(R.id.footer);
        tab.init(TabView.COLUMN);

        findViewById(R.id.button_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReload();
            }
        });

        // Each tab switches mode and reloads from page 1, replacing the list; tapping the current
        // tab just reloads it.
        findViewById(R.id.button_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initTabView(Flag.MODE_NEW);
                getList();
            }
        });
        findViewById(R.id.button_ranking).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initTabView(Flag.MODE_RANKING);
                getList();
            }
        });
        findViewById(R.id.button_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initTabView(Flag.MODE_COMMENT);
                getList();
            }
        });
        // The help overlay starts on its own only while HELP_COLUMN is 1. The flag is then set to
        // 0, so later visits skip it unless it is set back to 1.
        if (HitomeboPreference.getDataInt(this, HitomeboPreference.HELP_COLUMN) == 1) {
            HelpView help_view = (HelpView)findViewById(R.id.help);
            help_view.startHelpView();
            HitomeboPreference.setDataInt(this, HitomeboPreference.HELP_COLUMN, 0);
        }
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_layout);
        // Pull-to-refresh reloads the current mode; both response listeners end with
        // closeSwipeRefresh to stop the spinner.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onReload();
            }
        });
    }

    /**
     * Tab images change only when the mode changes, so the first call with MODE_NEW keeps the
     * layout's images. page and adapter are always reset, so the next response replaces the list
     * instead of appending to it.
     */
    public void initTabView(int _mode){
        if(mode != _mode) {
            ImageView button_new = (ImageView) findViewById(R.id.button_new);
            ImageView button_ranking = (ImageView) findViewById(R.id.button_ranking);
            ImageView button_comment = (ImageView) findViewById(R.id.button_comment);

            if (_mode == Flag.MODE_NEW) {
                button_new.setImageResource(R.mipmap.navi_new_on);
                button_ranking.setImageResource(R.mipmap.navi_popular_off);
                button_comment.setImageResource(R.mipmap.navi_comment_off);
            } else if (_mode == Flag.MODE_RANKING) {
                button_new.setImageResource(R.mipmap.navi_new_off);
                button_ranking.setImageResource(R.mipmap.navi_popular_on);
                button_comment.setImageResource(R.mipmap.navi_comment_off);
            } else if (_mode == Flag.MODE_COMMENT) {
                button_new.setImageResource(R.mipmap.navi_new_off);
                button_ranking.setImageResource(R.mipmap.navi_popular_off);
                button_comment.setImageResource(R.mipmap.navi_comment_on);
            }
        }
        mode = _mode;
        page = 1;
        adapter=null;
    }

    /**
     * Builds the page URL. For example, MODE_RANKING with page 2 gives the base URL plus
     * "&sort=rank&_format=json&page=2".
     */
    public void getList(){
        String kind_url = def.getUrl(this,HitomeboURL.TYPE_COLUMN_LIST);

        String top_url = kind_url;
        if(mode==Flag.MODE_NEW){
            top_url += "&sort=new";
        }else if(mode==Flag.MODE_RANKING){
            top_url += "&sort=rank";
        }else if(mode==Flag.MODE_COMMENT){
            top_url += "&sort=new_comment";
        }

        top_url += "&_format=json";
        top_url += "&page="+page;
        Timber.d("====url:"+top_url);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, top_url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                /***********************************
                 * JSON Response
                 ***********************************/
                try {
                    // Parsing and the indented log both run inside try, so an exception from
                    // either leaves page unchanged.
                    con = new ResponseColumn(ColumnActivity.this, response,mQueue);
                    Timber.d(response.toString(4));
                    page ++;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Nothing usable arrived, so the request ends as a failed one does.
                    next_connection = false;
                    closeSwipeRefresh();
                    return;
                }

                // Looked up on each response because getListFooter also needs it.
                listView = (ListView)findViewById(R.id.list_view);

                // A null adapter means initTabView ran since the last response. This page
                // therefore starts a fresh list and drops the previous one, and a new scroll
                // listener replaces the old one.
                if (adapter == null) {
                    limit  = con.limit;
                    adapter = new ColumnListAdapter(ColumnActivity.this);
                    adapter.setList(con.list);
                    listView.setAdapter(adapter);

                    listView.setOnScrollListener(new AbsListView.OnScrollListener() {

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                            // True when the last row is visible, counting the footer. With 20
                            // rows, 5 visible and the first visible at 15, 20 - 5 equals 15. A
                            // list shorter than the screen also qualifies, since total minus
                            // visible is 0 and the first visible is 0.
                            if( totalItemCount - visibleItemCount == firstVisibleItem ){
                                // A null list_footer means no more pages, and next_connection
                                // blocks a second request while one is pending.
                                if(!next_connection && list_footer != null){
                                    Timber.d("====get_list");
                                    next_connection = true;
                                    getList();
                                }
                            }
                        }

                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                            Timber.d("====scroll:"+scrollState);
                            // The help view slides in when scrolling stops and hides when a touch
                            // scroll begins; a fling changes neither.
                            if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                                HelpView help_view=(HelpView)findViewById(R.id.help);
                                help_view.inAnimation();
                            }else if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                                HelpView help_view=(HelpView)findViewById(R.id.help);
                                help_view.closeOutAnimation();
                            }
                        }
                    });
                } else {
                    // Later pages are appended to the existing list.
                    adapter.addList(con.list);
                    adapter.notifyDataSetChanged();
                    next_connection = false;
                }
                // The footer stays while the next page is within limit. With limit 3, after the
                // third load page becomes 4 and the footer is removed.
                getListFooter(page <= limit);
                closeSwipeRefresh();
            }
        }, new Response.ErrorListener() {
    @Override
    public void onErrorResponse(VolleyError error) {
        /***********************************
         * Error Response
         ***********************************/
        Timber.d("====test2");
        // Errors stop the refresh spinner and let the next scroll ask again. page and the list
        // stay as they were.
        next_connection = false;
        closeSwipeRefresh();
    }
});
        mQueue.add(jsonObjectRequest);
    }

    /**
     * Adds the footer once while _show is true and removes it when _show turns false; repeated
     * calls with the same value change nothing. Needs listView to be set, which the success
     * listener does first.
     */
    private View getListFooter(boolean _show){
        if(list_footer ==null && _show){
            list_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
            listView.addFooterView(list_footer);
        }else if(!_show && list_footer !=null){
            listView.removeFooterView(list_footer);
            list_footer =null;
        }
        return list_footer;
    }


    /**
     * Reloads the current mode from page 1, replacing the list.
     */
    private void onReload(){
        initTabView(mode);
        getList();
    }

    /**
     * Any exception while stopping the spinner is printed and ignored.
     */
    public void closeSwipeRefresh() {
        try {
            SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipe_layout);
            swipeRefreshLayout.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When another screen started with request code 1000 finishes with result 5000, this list
        // reloads.
        if (requestCode == 1000 && resultCode == 5000) {
            onReload();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Adjust.onResume and Adjust.onPause report the activity's foreground state to the Adjust
        // SDK.
        Adjust.onResume();

        // support_episode_post is hidden when def.getHitomeboPosting is true and shown otherwise.
        // The check runs on every resume, so a change made on another screen shows on return.
        if(def.getHitomeboPosting(this)){
            findViewById(R.id.support_episode_post).setVisibility(View.GONE);
        }else{
            findViewById(R.id.support_episode_post).setVisibility(View.VISIBLE);
        }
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
