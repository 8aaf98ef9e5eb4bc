/*
 * Connects HitomeboEpisodeSendActivity's secret and hanteiText fields to their views in the
 * window. The secret view also forwards clicks to onClickSecret. unbind() clears both fields and
 * the listener in one pass.
 */
package tv.selrerix.ad.hitomebo.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tv.selrerix.ad.hitomebo.R;

/**
 * Binds the secret toggle, which is both a field and a click target, and the result text;
 * unbind() releases them. One instance serves one target.
 */
public class HitomeboEpisodeSendActivity_ViewBinding implements Unbinder {
  private HitomeboEpisodeSendActivity target;

  /**
   * Kept only so unbind() can remove the click listener.
   */
  private View view7f0d00c9;

  public HitomeboEpisodeSendActivity_ViewBinding(HitomeboEpisodeSendActivity target) {
    // Looks up ids in the whole window, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  public HitomeboEpisodeSendActivity_ViewBinding(final HitomeboEpisodeSendActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing, and the text names the field and method that
    // needed it.
    view = Utils.findRequiredView(source, R.id.secret, "field 'secret' and method 'onClickSecret'");
    target.secret = Utils.castView(view, R.id.secret, "field 'secret'", ImageView.class);
    view7f0d00c9 = view;
    // The debouncing listener drops a second click that arrives before the first is handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSecret(p0);
      }
    });
    target.hanteiText = Utils.findRequiredViewAsType(source, R.id.hantei_text, "field 'hanteiText'", TextView.class);
  }

  @Override
  public void unbind() {
    HitomeboEpisodeSendActivity target = this.target;
    // A second unbind() throws rather than silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.secret = null;
    target.hanteiText = null;

    // Clearing the listener drops the view's reference to the target activity.
    view7f0d00c9.setOnClickListener(null);
    view7f0d00c9 = null;
  }
}
