/*
 * Connects HelloView's fields and click methods to its child views. The constructor looks up each
 * id under the source view, checks its type, stores it in the target's field, and attaches click
 * handlers that call the target's methods. unbind reverses this by clearing the fields and
 * handlers, so the views no longer point back to the target. ButterKnife.bind, as called from
 * HelloView.init, creates this class for the view.
 */
package tv.selrerix.ad.hitomebo.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.emoji.widget.EmojiTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tv.selrerix.ad.hitomebo.R;

public class HelloView_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which also marks that unbind has already run.
   */
  private HelloView target;

  /**
   * The clickable views are kept so that unbind can remove their listeners.
   */
  private View avaterView;

  private View helloButtonProfileView;

  private View helloButtonCommentLayoutView;

  private View helloButtonVoteLayoutView;

  public HelloView_ViewBinding(HelloView target) {
    // Uses the view itself as the root for all id lookups.
    this(target, target);
  }

  public HelloView_ViewBinding(final HelloView target, View source) {
    this.target = target;

    View view;
    // Each findRequired call throws if the id is missing or has the wrong type; the quoted text
    // names the field or method in the error message.
    target.nickName = Utils.findRequiredViewAsType(source, R.id.nick_name, "field 'nickName'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.area = Utils.findRequiredViewAsType(source, R.id.area, "field 'area'", TextView.class);
    // The avatar is both a bound field and a click target, so it is found once, cast separately,
    // and reused for the listener.
    view = Utils.findRequiredView(source, R.id.avater, "field 'avater' and method 'onClickProfile'");
    target.avater = Utils.castView(view, R.id.avater, "field 'avater'", ImageView.class);
    avaterView = view;
    // Debouncing listeners ignore a second click that arrives right after the first, so one quick
    // double tap opens the profile only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickProfile();
      }
    });
    target.detail = Utils.findRequiredViewAsType(source, R.id.hello_detail, "field 'detail'", EmojiTextView.class);
    target.helloButtonComment = Utils.findRequiredViewAsType(source, R.id.hello_button_comment, "field 'helloButtonComment'", ImageView.class);
    target.helloButtonCommentText = Utils.findRequiredViewAsType(source, R.id.hello_button_comment_text, "field 'helloButtonCommentText'", TextView.class);
    target.helloVote = Utils.findRequiredViewAsType(source, R.id.hello_vote, "field 'helloVote'", ImageView.class);
    // The profile button has no field; it is only a second click target for the same method as the
    // avatar.
    view = Utils.findRequiredView(source, R.id.hello_button_profile, "method 'onClickProfile'");
    helloButtonProfileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickProfile();
      }
    });
    view = Utils.findRequiredView(source, R.id.hello_button_comment_layout, "method 'onClickComment'");
    helloButtonCommentLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickComment();
      }
    });
    view = Utils.findRequiredView(source, R.id.hello_button_vote_layout, "method 'onClickVote'");
    helloButtonVoteLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickVote();
      }
    });
  }

  @Override
  public void unbind() {
    HelloView target = this.target;
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nickName = null;
    target.time = null;
    target.area = null;
    target.avater = null;
    target.detail = null;
    target.helloButtonComment = null;
    target.helloButtonCommentText = null;
    target.helloVote = null;

    // Removing the listeners drops the handlers' references to the target.
    avaterView.setOnClickListener(null);
    avaterView = null;
    helloButtonProfileView.setOnClickListener(null);
    helloButtonProfileView = null;
    helloButtonCommentLayoutView.setOnClickListener(null);
    helloButtonCommentLayoutView = null;
    helloButtonVoteLayoutView.setOnClickListener(null);
    helloButtonVoteLayoutView = null;
  }
}
