/*
 * Connects HelloActivity to its layout: it fills the footer and helloView fields from a view root
 * and sends clicks on hello_view, back_button and navi_function to the matching annotated methods
 * through DebouncingOnClickListener. unbind reverses this once, clearing the fields and the
 * listeners.
 */
package tv.selrerix.ad.hitomebo.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tv.selrerix.ad.hitomebo.R;
import tv.selrerix.ad.hitomebo.view.HelloView;
import tv.selrerix.ad.hitomebo.view.TabView;

public class HelloActivity_ViewBinding implements Unbinder {
  private HelloActivity target;

  private View view2131165417;

  private View view2131165260;

  private View view2131165485;

  public HelloActivity_ViewBinding(HelloActivity target) {
    // Uses the window's decor view as the root in which the views are searched.
    this(target, target.getWindow().getDecorView());
  }

  public HelloActivity_ViewBinding(final HelloActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup throws when the id is missing or the view has the wrong type, naming the
    // field in the message.
    target.footer = Utils.findRequiredViewAsType(source, R.id.footer, "field 'footer'", TabView.class);
    view = Utils.findRequiredView(source, R.id.hello_view, "field 'helloView' and method 'onClickHelloView'");
    target.helloView = Utils.castView(view, R.id.hello_view, "field 'helloView'", HelloView.class);
    // The view is kept so unbind can remove its listener later.
    view2131165417 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickHelloView();
      }
    });
    view = Utils.findRequiredView(source, R.id.back_button, "method 'onClickBackButton'");
    view2131165260 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBackButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.navi_function, "method 'onClickNaviFunction'");
    view2131165485 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNaviFunction();
      }
    });
  }

  @Override
  public void unbind() {
    HelloActivity target = this.target;
    // Works only once; a second call throws because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.footer = null;
    target.helloView = null;

    view2131165417.setOnClickListener(null);
    view2131165417 = null;
    view2131165260.setOnClickListener(null);
    view2131165260 = null;
    view2131165485.setOnClickListener(null);
    view2131165485 = null;
  }
}
