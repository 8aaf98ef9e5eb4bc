/*
 * Connects five views in ColumnCommentActivity's layout to the activity's click handlers, the
 * binding that ButterKnife.bind in onCreate loads by its class name. The constructor finds each
 * view by id, wraps the handler in a DebouncingOnClickListener and keeps the view. unbind detaches
 * all five listeners and clears the references, and it can run only once.
 */
package tv.selrerix.ad.hitomebo.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tv.selrerix.ad.hitomebo.R;

public class ColumnCommentActivity_ViewBinding implements Unbinder {
  /**
   * Also serves as the "still bound" marker: unbind sets it to null and throws if it is already
   * null.
   */
  private ColumnCommentActivity target;

  /**
   * Each bound view is kept so unbind can remove its listener later.
   */
  private View columnButtonCommentLayoutView;
  private View columnButtonLayoutView;
  private View columnCommentButtonVoteLayoutView;
  private View naviBackView;
  private View naviFunctionView;

  public ColumnCommentActivity_ViewBinding(ColumnCommentActivity target) {
    // Searches from the window's decor view, so any view in the activity's layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  public ColumnCommentActivity_ViewBinding(final ColumnCommentActivity target, View source) {
    this.target = target;

    View view;
    // The third argument names the bound method for the error message that findRequiredView raises
    // if the id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.column_button_comment_layout, "method 'onClickMeetingRoom'");
    columnButtonCommentLayoutView = view;
    // The debouncing listener ignores a second click that arrives while the first one is still
    // being handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMeetingRoom();
      }
    });
    view = Utils.findRequiredView(source, R.id.column_button_layout, "method 'onClickColumnSend'");
    columnButtonLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickColumnSend();
      }
    });
    view = Utils.findRequiredView(source, R.id.column_comment_button_vote_layout, "method 'onClickVote'");
    columnCommentButtonVoteLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickVote();
      }
    });
    view = Utils.findRequiredView(source, R.id.navi_back, "method 'onClickBack'");
    naviBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.navi_function, "method 'onClickFunction'");
    naviFunctionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFunction();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Clearing the listeners drops the anonymous listeners, and with them their reference to the
    // activity, from the views.
    columnButtonCommentLayoutView.setOnClickListener(null);
    columnButtonCommentLayoutView = null;
    columnButtonLayoutView.setOnClickListener(null);
    columnButtonLayoutView = null;
    columnCommentButtonVoteLayoutView.setOnClickListener(null);
    columnCommentButtonVoteLayoutView = null;
    naviBackView.setOnClickListener(null);
    naviBackView = null;
    naviFunctionView.setOnClickListener(null);
    naviFunctionView = null;
  }
}
