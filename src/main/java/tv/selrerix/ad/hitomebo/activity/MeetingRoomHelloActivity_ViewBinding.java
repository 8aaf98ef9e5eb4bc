/*
 * Binds a MeetingRoomHelloActivity to a layout with ButterKnife. The constructor looks up the root
 * layout, swipe layout and scroll view into the activity's fields. It also wires the close and
 * send buttons to the activity's click methods through debouncing listeners. The two view fields
 * keep those buttons so that unbind() can detach the listeners after it nulls the fields.
 */
package tv.selrerix.ad.hitomebo.activity;

import android.view.View;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tv.selrerix.ad.hitomebo.R;
import tv.selrerix.ad.hitomebo.view.MeetingScrollView;

public class MeetingRoomHelloActivity_ViewBinding implements Unbinder {
  private MeetingRoomHelloActivity target;

  private View view2131296673;

  private View view2131296815;

  public MeetingRoomHelloActivity_ViewBinding(MeetingRoomHelloActivity target) {
    // With no explicit source view, lookups run against the window's decor view, so the content
    // view must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public MeetingRoomHelloActivity_ViewBinding(final MeetingRoomHelloActivity target,
      View source) {
    this.target = target;

    View view;
    // Each required lookup throws when the id is missing or has another type; the quoted text
    // names the field or method in that error.
    target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", LinearLayout.class);
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'swipeLayout'", SwipeRefreshLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", MeetingScrollView.class);
    view = Utils.findRequiredView(source, R.id.close_button, "method 'onClickClose'");
    view2131296673 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickClose();
      }
    });
    view = Utils.findRequiredView(source, R.id.send_button, "method 'onClickSend'");
    view2131296815 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSend(p0);
      }
    });
  }

  @Override
  public void unbind() {
    MeetingRoomHelloActivity target = this.target;
    // The target is cleared on the first call, so a second call fails here instead of doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.root = null;
    target.swipeLayout = null;
    target.scrollView = null;

    view2131296673.setOnClickListener(null);
    view2131296673 = null;
    view2131296815.setOnClickListener(null);
    view2131296815 = null;
  }
}
