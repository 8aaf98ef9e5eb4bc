/*
 * Connects the activity's close, column-read and send buttons to its click methods and detaches
 * them again on unbind. The constructor looks up each view in the given root, or in the window's
 * decor view for the one-argument form. It wraps each call in a DebouncingOnClickListener, and
 * keeps the views in fields so unbind can clear their listeners.
 */
package tv.selrerix.ad.hitomebo.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tv.selrerix.ad.hitomebo.R;

public class MeetingRoomColumnCommentActivity_ViewBinding implements Unbinder {
  private MeetingRoomColumnCommentActivity target;

  private View view7f07012a;

  private View view7f070088;

  private View view7f070177;

  public MeetingRoomColumnCommentActivity_ViewBinding(MeetingRoomColumnCommentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MeetingRoomColumnCommentActivity_ViewBinding(final MeetingRoomColumnCommentActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView fails if the id is missing from the layout; the string names the target
    // method in that failure.
    view = Utils.findRequiredView(source, R.id.navi_close, "method 'onClickClose'");
    view7f07012a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickClose();
      }
    });
    view = Utils.findRequiredView(source, R.id.column_read_button, "method 'onClickColumnSend'");
    view7f070088 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickColumnSend();
      }
    });
    view = Utils.findRequiredView(source, R.id.send_button, "method 'onClickCommentSend'");
    view7f070177 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Only the send handler receives the clicked view, which it uses for the window token when
        // hiding the keyboard.
        target.onClickCommentSend(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view7f07012a.setOnClickListener(null);
    view7f07012a = null;
    view7f070088.setOnClickListener(null);
    view7f070088 = null;
    view7f070177.setOnClickListener(null);
    view7f070177 = null;
  }
}
