/*
 * Connects CameraCatActivity's annotated fields and click handlers to the views in its layout. The
 * constructor looks up each required view by id, stores the four text and crop views in the
 * activity, and gives four clickable views debounced listeners that forward to the matching
 * handlers. unbind reverses this and may run only once.
 */
package tv.selrerix.ad.hitomebo.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tv.selrerix.ad.hitomebo.R;
import tv.selrerix.ad.hitomebo.lib.image.CropImageView;

public class CameraCatActivity_ViewBinding implements Unbinder {
  private CameraCatActivity target;

  private View footerRetryView;
  private View headerCancelView;
  private View headerRotationView;
  private View footerOkView;

  public CameraCatActivity_ViewBinding(CameraCatActivity target) {
    // Uses the window's decor view as the root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * A missing id makes findRequiredView throw, and the message names the field or method from the
   * description string.
   */
  public CameraCatActivity_ViewBinding(final CameraCatActivity target, View source) {
    this.target = target;

    View view;
    target.cropImageView = Utils.findRequiredViewAsType(source, R.id.cropImageView, "field 'cropImageView'", CropImageView.class);
    target.textTime = Utils.findRequiredViewAsType(source, R.id.text_time, "field 'textTime'", TextView.class);
    target.textPlace = Utils.findRequiredViewAsType(source, R.id.text_place, "field 'textPlace'", TextView.class);
    // footer_retry is both a field and a click target, so one lookup serves both.
    view = Utils.findRequiredView(source, R.id.footer_retry, "field 'footerRetry' and method 'onClickReshot'");
    target.footerRetry = Utils.castView(view, R.id.footer_retry, "field 'footerRetry'", TextView.class);
    footerRetryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickReshot(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.header_cancel, "method 'onClickCancel'");
    headerCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCancel(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.header_rotation, "method 'onClickRotation'");
    headerRotationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRotation(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.footer_ok, "method 'onClickFooterOk'");
    footerOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFooterOk(p0);
      }
    });
  }

  /**
   * A second call throws, since the first sets target to null. It then nulls the activity's fields
   * and removes each listener.
   */
  @Override
  public void unbind() {
    CameraCatActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cropImageView = null;
    target.textTime = null;
    target.textPlace = null;
    target.footerRetry = null;

    footerRetryView.setOnClickListener(null);
    footerRetryView = null;
    headerCancelView.setOnClickListener(null);
    headerCancelView = null;
    headerRotationView.setOnClickListener(null);
    headerRotationView = null;
    footerOkView.setOnClickListener(null);
    footerOkView = null;
  }
}
