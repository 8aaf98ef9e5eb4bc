/*
 * Connects six MeetingRoomActivity fields to their views and routes two buttons to its click
 * methods. The no-view constructor searches the window's decor view, so it needs the layout to be
 * set first. unbind() nulls every field and listener and refuses to run twice.
 */
package tv.selrerix.ad.hitomebo.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tv.selrerix.ad.hitomebo.R;
import tv.selrerix.ad.hitomebo.view.MeetingHeaderDataView;
import tv.selrerix.ad.hitomebo.view.MeetingScrollView;

/**
 * Binds the activity's six views and two click handlers; unbind() releases them. One instance
 * serves one target.
 */
public class MeetingRoomActivity_ViewBinding implements Unbinder {
  private MeetingRoomActivity target;

  /**
   * The close button is bound only to a method, so this reference exists just for unbind().
   */
  private View view7f0d00c7;

  /**
   * Same for the send button.
   */
  private View view7f0d010c;

  public MeetingRoomActivity_ViewBinding(MeetingRoomActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MeetingRoomActivity_ViewBinding(final MeetingRoomActivity target, View source) {
    this.target = target;

    View view;
    // Each findRequiredViewAsType throws if the id is missing or the view is not of the stated
    // class, so a layout change fails here at bind time, not later.
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'swipeLayout'", SwipeRefreshLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", MeetingScrollView.class);
    target.meetingHeaderDataView = Utils.findRequiredViewAsType(source, R.id.meeting_header, "field 'meetingHeaderDataView'", MeetingHeaderDataView.class);
    target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", LinearLayout.class);
    target.contentsView = Utils.findRequiredViewAsType(source, R.id.contents_view, "field 'contentsView'", LinearLayout.class);
    target.editText = Utils.findRequiredViewAsType(source, R.id.edit_text, "field 'editText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.close_button, "method 'onClickClose'");
    view7f0d00c7 = view;
    // onClickClose takes no view, while onClickSend below receives the clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickClose();
      }
    });
    // The local view is reused, so each button's reference is copied into its own field before the
    // next lookup.
    view = Utils.findRequiredView(source, R.id.comment_send, "method 'onClickSend'");
    view7f0d010c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSend(p0);
      }
    });
  }

  @Override
  public void unbind() {
    MeetingRoomActivity target = this.target;
    // After the first unbind() the target is null, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the views be collected even if the activity object lives on.
    target.swipeLayout = null;
    target.scrollView = null;
    target.meetingHeaderDataView = null;
    target.root = null;
    target.contentsView = null;
    target.editText = null;

    // Listeners are removed so the buttons no longer hold the activity through their closures.
    view7f0d00c7.setOnClickListener(null);
    view7f0d00c7 = null;
    view7f0d010c.setOnClickListener(null);
    view7f0d010c = null;
  }
}
