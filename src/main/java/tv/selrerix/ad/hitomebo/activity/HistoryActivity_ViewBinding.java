/*
 * Connects HistoryActivity's fields and click handlers to views found under a source view, which
 * defaults to the activity's decor view. The constructor looks up each required view, casts it,
 * stores it in the target and keeps a reference so unbind can detach its listener later. unbind
 * clears the fields and listeners, and a second call throws IllegalStateException.
 */
package tv.selrerix.ad.hitomebo.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tv.selrerix.ad.hitomebo.R;
import tv.selrerix.ad.hitomebo.view.TabView;

/**
 * Holds the target and one reference for each view that has a listener; the target becomes null on
 * unbind.
 */
public class HistoryActivity_ViewBinding implements Unbinder {
  private HistoryActivity target;

  private View userSearchButtonView;
  private View listViewView;
  private View reloadButtonView;
  private View privateButtonView;
  private View followButtonView;
  private View publicButtonView;
  private View naviUserSearchView;

  public HistoryActivity_ViewBinding(HistoryActivity target) {
    // The decor view lets the lookups find views anywhere in the activity's window.
    this(target, target.getWindow().getDecorView());
  }

  public HistoryActivity_ViewBinding(final HistoryActivity target, View source) {
    this.target = target;

    View view;
    // The Butterknife lookups throw when the id is not found or the view is not of the expected
    // type, naming the field in the message.
    target.tab = Utils.findRequiredViewAsType(source, R.id.footer, "field 'tab'", TabView.class);
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'swipeLayout'", SwipeRefreshLayout.class);
    // The user search button is both a bound field and a click target, so it is found once and
    // then cast.
    view = Utils.findRequiredView(source, R.id.button_user_search, "field 'buttonUserSearch' and method 'onClickUserSearch'");
    target.buttonUserSearch = Utils.castView(view, R.id.button_user_search, "field 'buttonUserSearch'", LinearLayout.class);
    userSearchButtonView = view;
    // DebouncingOnClickListener drops further clicks until its re-enable post runs on the main
    // thread, so a quick double tap runs one handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickUserSearch();
      }
    });
    target.noHistoryText = Utils.findRequiredViewAsType(source, R.id.no_history_text, "field 'noHistoryText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.list_view, "field 'listView' and method 'onClickListView'");
    target.listView = Utils.castView(view, R.id.list_view, "field 'listView'", ListView.class);
    listViewView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onClickListView(p2);
      }
    });
    // Reload and the three tab buttons are click targets only and have no matching fields.
    view = Utils.findRequiredView(source, R.id.button_reload, "method 'onClickButtonReload'");
    reloadButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickButtonReload();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_private, "method 'onClickPrivate'");
    privateButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPrivate();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_follow, "method 'onClickFollow'");
    followButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFollow();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_public, "method 'onClickPublic'");
    publicButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPublic();
      }
    });
    // navi_user_search calls the same handler as button_user_search.
    view = Utils.findRequiredView(source, R.id.navi_user_search, "method 'onClickUserSearch'");
    naviUserSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickUserSearch();
      }
    });
  }

  @Override
  public void unbind() {
    HistoryActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields leaves the activity with no references to these views.
    target.tab = null;
    target.swipeLayout = null;
    target.buttonUserSearch = null;
    target.noHistoryText = null;
    target.listView = null;

    // Removing the listeners stops the views from reaching the target through the anonymous
    // listener classes.
    userSearchButtonView.setOnClickListener(null);
    userSearchButtonView = null;
    ((AdapterView<?>) listViewView).setOnItemClickListener(null);
    listViewView = null;
    reloadButtonView.setOnClickListener(null);
    reloadButtonView = null;
    privateButtonView.setOnClickListener(null);
    privateButtonView = null;
    followButtonView.setOnClickListener(null);
    followButtonView = null;
    publicButtonView.setOnClickListener(null);
    publicButtonView = null;
    naviUserSearchView.setOnClickListener(null);
    naviUserSearchView = null;
  }
}
