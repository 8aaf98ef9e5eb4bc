/*
 * Connects CamerarollActivity's views to its handlers and lets them be detached again. The
 * constructor finds the grid, all_text and navi_close views in the given source, throwing if any
 * is missing. It installs listeners that forward to onListItemClick, onClickAll and onClickClose.
 * Each view is kept in a field so unbind can remove its listener; unbind clears everything once
 * and throws IllegalStateException on a second call.
 */
package tv.selrerix.ad.hitomebo.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tv.selrerix.ad.hitomebo.R;

public class CamerarollActivity_ViewBinding implements Unbinder {
  private CamerarollActivity target;

  private View view2131165395;

  private View view2131165249;

  private View view2131165482;

  public CamerarollActivity_ViewBinding(CamerarollActivity target) {
    // Uses the window's decor view as the search root, so the activity's layout must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  public CamerarollActivity_ViewBinding(final CamerarollActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.grid, "field 'gridView' and method 'onListItemClick'");
    target.gridView = Utils.castView(view, R.id.grid, "field 'gridView'", GridView.class);
    view2131165395 = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onListItemClick(p2);
      }
    });
    view = Utils.findRequiredView(source, R.id.all_text, "method 'onClickAll'");
    view2131165249 = view;
    // DebouncingOnClickListener suppresses rapid repeated clicks before forwarding.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAll(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.navi_close, "method 'onClickClose'");
    view2131165482 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickClose();
      }
    });
  }

  @Override
  public void unbind() {
    CamerarollActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so a repeated unbind hits the check above.
    this.target = null;

    target.gridView = null;

    ((AdapterView<?>) view2131165395).setOnItemClickListener(null);
    view2131165395 = null;
    view2131165249.setOnClickListener(null);
    view2131165249 = null;
    view2131165482.setOnClickListener(null);
    view2131165482 = null;
  }
}
