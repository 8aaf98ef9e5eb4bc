/*
 * Binds a SwitchActivity's viewPager and helpView fields to the switch_pager and help views of a
 * layout, by default the window's decor view. Each lookup throws when the view is missing or has
 * another type. unbind() nulls both fields and throws on a second call.
 */
package tv.selrerix.ad.hitomebo.activity;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tv.selrerix.ad.hitomebo.R;
import tv.selrerix.ad.hitomebo.view.HelpView;

public class SwitchActivity_ViewBinding implements Unbinder {
  private SwitchActivity target;

  public SwitchActivity_ViewBinding(SwitchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SwitchActivity_ViewBinding(SwitchActivity target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.switch_pager, "field 'viewPager'", ViewPager.class);
    target.helpView = Utils.findRequiredViewAsType(source, R.id.help, "field 'helpView'", HelpView.class);
  }

  @Override
  public void unbind() {
    SwitchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.helpView = null;
  }
}
