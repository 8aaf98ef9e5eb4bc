/*
 * Shows the shared bitmap def.image full-screen, center-cropped, in a DoubleTapImageView added to
 * the layout root. A double tap anywhere on it closes the screen with no exit animation.
 */
package tv.selrerix.ad.hitomebo.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import tv.selrerix.ad.hitomebo.R;
import tv.selrerix.ad.hitomebo.def;

public class GestureTransformImageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_transform_image);

        // Built in code, so it gets no XML attributes.
        DoubleTapImageView imageView = new DoubleTapImageView(this, null);

        imageView.setImageBitmap(def.image);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        ((RelativeLayout)findViewById(R.id.root)).addView(imageView);
    }
    public class DoubleTapImageView extends AppCompatImageView {
        GestureDetector gestureDetector;

        public DoubleTapImageView(Context context, AttributeSet attrs) {
            super(context, attrs);

            gestureDetector = new GestureDetector(context, new GestureListener());
        }
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Every touch goes to the detector, and the detector's answer decides whether the
            // event is consumed.
            return gestureDetector.onTouchEvent(event);
        }
        private class GestureListener extends GestureDetector.SimpleOnGestureListener {

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down keeps the rest of the gesture coming; without it the
                // second tap of a double tap would not be detected.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                finish();
                return true;
            }
        }
    }
    @Override
    public void finish() {
        super.finish();
        // Called after super.finish to cancel the exit animation.
        overridePendingTransition(0, 0);
    }


}
