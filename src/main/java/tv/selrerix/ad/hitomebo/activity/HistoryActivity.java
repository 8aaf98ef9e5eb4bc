/*
 * Shows a paged history list for one of three modes, loading pages through HistoryTask and adding
 * them to a HistoryListNewAdapter. Each fresh load runs viewInit and then getList. viewInit resets
 * the page, adapter, footer and acquired time and raises the load counter, and callbacks compare
 * that counter to drop results from older loads. The first page creates the adapter and a scroll
 * listener, which asks for the next page once the last row is visible and a footer is present.
 * Later pages are appended, and after each page the footer row is added or removed by comparing
 * page with the limit the task reports.
 */
package tv.selrerix.ad.hitomebo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.adjust.sdk.Adjust;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import timber.log.Timber;

import tv.selrerix.ad.hitomebo.R;
import tv.selrerix.ad.hitomebo.adapter.HistoryListNewAdapter;
import tv.selrerix.ad.hitomebo.connection.task.HistoryTask;
import tv.selrerix.ad.hitomebo.def;
import tv.selrerix.ad.hitomebo.lib.HitomeboPreference;
import tv.selrerix.ad.hitomebo.lib.StartActivity;
import tv.selrerix.ad.hitomebo.model.HistoryNew;
import tv.selrerix.ad.hitomebo.view.HelpView;
import tv.selrerix.ad.hitomebo.view.TabView;

/**
 * History screen with three tabs held in mode: private, follow and public. Pages are fetched
 * one at a time and appended while the user scrolls.
 */
public class HistoryActivity extends BaseActivity {
    @BindView(R.id.footer)
    TabView tab;
    @BindView(R.id.swipe_layout)
    SwipeRefreshLayout swipeLayout;
    @BindView(R.id.button_user_search)
    LinearLayout buttonUserSearch;
    @BindView(R.id.no_history_text)
    TextView noHistoryText;
    @BindView(R.id.list_view)
    ListView listView;

    /**
     * Null between viewInit and the first non-empty page; onEnd uses null to tell a first page
     * from a later one, so an empty first page leaves it null and shows the empty message.
     */
    private HistoryListNewAdapter adapter;
    /**
     * Selected tab, compared with the HistoryNew mode constants and passed to each HistoryTask and
     * to the clicked item's onClick; an intent extra "mode" can replace it in onCreate.
     */
    private int mode = HistoryNew.MODE_PRIVATE;
    /**
     * True while a next-page request is in flight, so repeated onScroll calls send only one
     * request. It is cleared when a page is appended, fails, or a fresh load starts.
     */
    private boolean next_connection = false;
    /**
     * Generation counter raised by each viewInit; getList captures it so callbacks from a
     * superseded load, such as one still running when the tab changes, return without touching the
     * new list.
     */
    private int load = 0;
    private RequestQueue mQueue;
    /**
     * 1-based number of the page being requested; onScroll raises it before requesting and onError
     * takes it back.
     */
    private int page = 1;
    /**
     * Loading footer row, non-null only while page is below the last reported limit; onScroll
     * requests only while it exists, so removing it stops paging.
     */
    private View list_footer;
    /**
     * Set from def.getAcquiredTime in viewInit and sent with every page request of the same load,
     * so all pages of one load share it.
     */
    private String acquired_time = "";

    @OnClick(R.id.button_reload)
    void onClickButtonReload() {
        onReload();
    }

    @OnClick(R.id.button_private)
    void onClickPrivate() {
        onClickTabInit(HistoryNew.MODE_PRIVATE);
    }

    @OnClick(R.id.button_follow)
    void onClickFollow() {
        onClickTabInit(HistoryNew.MODE_FOLLOW);
    }

    @OnClick(R.id.button_public)
    void onClickPublic() {
        onClickTabInit(HistoryNew.MODE_PUBLIC);
    }

    @OnClick({R.id.navi_user_search, R.id.button_user_search})
    void onClickUserSearch() {
        StartActivity.UserSearch(this);
    }

    @OnItemClick(R.id.list_view)
    void onClickListView(int position) {
        try {
            // Exceptions from the item lookup or its onClick are caught and printed, so a bad
            // position does not stop the screen.
            adapter.getAdapterHistory(position).onClick(this, mode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Tapping the tab already selected does nothing, so it does not reload; any other tab starts a
     * fresh load in that mode.
     */
    private void onClickTabInit(int tab) {
        if (mode != tab) {
            mode = tab;
            viewInit();
            getList();
        }
    }

    /**
     * Shows the on icon for the selected tab and off icons for the other two; an unknown mode
     * leaves the icons unchanged.
     */
    private void refreshTab() {
        if (mode == HistoryNew.MODE_PUBLIC) {
            ((ImageView) findViewById(R.id.button_private)).setImageResource(R.mipmap.navi_private_off);
            ((ImageView) findViewById(R.id.button_follow)).setImageResource(R.mipmap.navi_follow_off);
            ((ImageView) findViewById(R.id.button_public)).setImageResource(R.mipmap.navi_public_on);
        } else if (mode == HistoryNew.MODE_FOLLOW) {
            ((ImageView) findViewById(R.id.button_private)).setImageResource(R.mipmap.navi_private_off);
            ((ImageView) findViewById(R.id.button_follow)).setImageResource(R.mipmap.navi_follow_on);
            ((ImageView) findViewById(R.id.button_public)).setImageResource(R.mipmap.navi_public_off);
        } else if (mode == HistoryNew.MODE_PRIVATE) {
            ((ImageView) findViewById(R.id.button_private)).setImageResource(R.mipmap.navi_private_on);
            ((ImageView) findViewById(R.id.button_follow)).setImageResource(R.mipmap.navi_follow_off);
            ((ImageView) findViewById(R.id.button_public)).setImageResource(R.mipmap.navi_public_off);
        }
    }

    /**
     * Hides the list and shows a message for the current mode; only the follow tab offers the user
     * search button.
     */
    private void noListPage() {
        swipeLayout.setVisibility(View.GONE);
        noHistoryText.setVisibility(View.VISIBLE);

        if (mode == HistoryNew.MODE_PRIVATE) {
            noHistoryText.setText(R.string.no_my_history);
            buttonUserSearch.setVisibility(View.GONE);
        } else if (mode == HistoryNew.MODE_FOLLOW) {
            noHistoryText.setText(R.string.no_follow);
            buttonUserSearch.setVisibility(View.VISIBLE);
        } else if (mode == HistoryNew.MODE_PUBLIC) {
            noHistoryText.setText(R.string.no_history);
            buttonUserSearch.setVisibility(View.GONE);
        } else {
            noHistoryText.setText("");
            buttonUserSearch.setVisibility(View.GONE);
        }
    }

    private void onReload() {
        viewInit();
        getList();
    }

    /**
     * Sends one page request for the current mode, page and acquired time. The callbacks run
     * later, so load, next_connection and adapter may have changed since the call, which is why
     * the captured load is checked first.
     */
    private void getList() {
        // A response from before the latest viewInit belongs to a load that has been replaced.
        final int request_load = load;
        new HistoryTask(HistoryActivity.this, mode, page, acquired_time, new HistoryTask.HistoryListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError() {
                if (request_load != load) return;
                // The failed page is asked for again by the next scroll or a reload.
                if (next_connection) page--;
                // Clearing the flag after stepping the page back lets a later onScroll send the
                // retry; with the flag set, a failed page 3 leaves page at 2.
                next_connection = false;
                swipeLayout.setRefreshing(false);
            }

            @Override
            public void onEnd(ArrayList<HistoryNew> history_list, int limit) {
                if (request_load != load) return;
                // A null adapter marks the first page of the current load.
                if (adapter == null) {
                    // An empty first page shows the empty message instead of a list, and the
                    // adapter stays null for this load.
                    if (history_list == null || history_list.size() == 0) {
                        noListPage();
                    } else {
                        swipeLayout.setVisibility(View.VISIBLE);
                        noHistoryText.setVisibility(View.GONE);
                        buttonUserSearch.setVisibility(View.GONE);

                        adapter = new HistoryListNewAdapter(HistoryActivity.this);
                        adapter.setHistoryList(history_list);
                        listView.setAdapter(adapter);

                        // Set when the first page of each load arrives, replacing the listener of
                        // any earlier load.
                        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                            @Override
                            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                // The count includes the footer: 20 items plus footer give
                                // totalItemCount 21, and with 8 rows visible the condition holds
                                // at firstVisibleItem 13. The flag is set before the request so
                                // further onScroll calls send nothing until the page arrives or
                                // fails.
                                if (((totalItemCount - visibleItemCount) == firstVisibleItem && !next_connection && list_footer != null)) {
                                    Timber.d("====get_list");
                                    next_connection = true;
                                    page++;
                                    getList();
                                }
                            }

                            @Override
                            public void onScrollStateChanged(AbsListView view, int scrollState) {
                                Timber.d("====scroll:" + scrollState);
                                // The help view animates back in when scrolling stops and closes
                                // when a touch scroll starts; a fling changes nothing.
                                if (scrollState == SCROLL_STATE_IDLE) {
                                    ((HelpView) findViewById(R.id.help)).inAnimation();
                                } else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                                    ((HelpView) findViewById(R.id.help)).closeOutAnimation();
                                }
                            }
                        });
                    }
                } else {
                    // Later pages are appended to the existing rows, and clearing the flag lets
                    // the next scroll ask for the page after.
                    adapter.addHistoryList(history_list);
                    adapter.notifyDataSetChanged();
                    next_connection = false;
                }
                // Runs for first and appended pages alike, including an empty first page, so the
                // footer follows the latest page and limit.
                getListFooter(limit);
                swipeLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Resets all paging state for a new load. Raising load makes any request still in flight be
     * ignored, and clearing next_connection lets the new list page again.
     */
    private void viewInit() {
        refreshTab();
        // The old footer must go, or onScroll of the new list could request a page before the
        // first one arrives.
        if (listView != null && list_footer != null) {
            listView.removeFooterView(list_footer);
            list_footer = null;
        }
        adapter = null;
        page = 1;
        load++;
        next_connection = false;
        acquired_time = def.getAcquiredTime();
    }

    /**
     * Adds the footer while page is below limit and removes it once page reaches limit. With limit
     * 3, the footer is present after pages 1 and 2 and removed after page 3, which ends paging.
     */
    private View getListFooter(int limit) {
        // フッター無し、まだ続きそう
        if (list_footer == null && page < limit) {
            // フッター追加
            list_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
            listView.addFooterView(list_footer);
            // フッターあり、もう続かない
        } else if (page >= limit && list_footer != null) {
            // フッター消す
            listView.removeFooterView(list_footer);
            list_footer = null;
        }
        return list_footer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        ButterKnife.bind(this);

        // When the extra is present it replaces the default private mode before the first load;
        // the fallback 0 is used only if the value is not an int.
        if (getIntent().hasExtra("mode"))
            mode = getIntent().getIntExtra("mode", 0);

        tab.init(TabView.HISTORY);
        // The first load starts here, before mQueue is created; HistoryTask is given the activity,
        // not this queue.
        viewInit();
        getList();
        mQueue = Volley.newRequestQueue(this);
        ((HelpView) findViewById(R.id.help)).init(mQueue, "history");
        // The help overlay runs once: a stored 1 starts it and the preference is reset to 0 right
        // away.
        if (HitomeboPreference.getDataInt(HistoryActivity.this, HitomeboPreference.HELP_HISTORY) == 1) {
            ((HelpView) findViewById(R.id.help)).startHelpView();
            HitomeboPreference.setDataInt(HistoryActivity.this, HitomeboPreference.HELP_HISTORY, 0);
        }
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onReload();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Adjust.onResume();
        // Checked on every resume, so a change to the posting state made on another screen shows
        // on return.
        if (def.getHitomeboPosting(this)) {
            findViewById(R.id.support_episode_post).setVisibility(View.GONE);
        } else {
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

    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        // Only request code 1000 with result 5000 reloads the list; any other result keeps the
        // rows shown.
        if (request == 1000 && result == 5000)
            onReload();
    }
}
