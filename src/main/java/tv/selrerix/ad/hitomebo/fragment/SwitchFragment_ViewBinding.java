/*
 * Wires SwitchFragment to its layout: the constructor looks up switch_button, camera_button and
 * switch_text in source and fails if any view is missing or of the wrong type. It stores them in
 * the fragment's fields and attaches debouncing click listeners that call OnClickSwitchButton and
 * OnClickCameraButton. unbind reverses this once.
 */
package tv.selrerix.ad.hitomebo.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tv.selrerix.ad.hitomebo.R;

public class SwitchFragment_ViewBinding implements Unbinder {
  private SwitchFragment target;

  /**
   * Camera button view, kept so unbind can remove its listener.
   */
  private View view2131165286;

  /**
   * Switch button view, kept so unbind can remove its listener.
   */
  private View view2131165589;

  public SwitchFragment_ViewBinding(final SwitchFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.switch_button, "field 'switchButton' and method 'OnClickSwitchButton'");
    target.switchButton = Utils.castView(view, R.id.switch_button, "field 'switchButton'", ImageView.class);
    view2131165589 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickSwitchButton(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.camera_button, "field 'cameraButton' and method 'OnClickCameraButton'");
    target.cameraButton = Utils.castView(view, R.id.camera_button, "field 'cameraButton'", ImageView.class);
    view2131165286 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickCameraButton(p0);
      }
    });
    target.switchText = Utils.findRequiredViewAsType(source, R.id.switch_text, "field 'switchText'", TextView.class);
  }

  @Override
  public void unbind() {
    SwitchFragment target = this.target;
    // A second unbind throws, because the first one has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.switchButton = null;
    target.cameraButton = null;
    target.switchText = null;

    view2131165589.setOnClickListener(null);
    view2131165589 = null;
    view2131165286.setOnClickListener(null);
    view2131165286 = null;
  }
}
