/*
 * Shows a bitmap, shaded everywhere except a square frame kept in the bitmap's own pixels.
 * setImageBitmap places the frame, and onTouchEvent converts finger movement from view pixels to
 * bitmap pixels and clamps it. onDraw maps the frame back to the screen for the shading.
 * getCroppedBitmap copies the framed pixels out. The frame only moves and never resizes.
 */
package tv.selrerix.ad.hitomebo.lib.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows a bitmap with a square crop frame that the user drags across it. The frame starts as the
 * largest centred square, and getCroppedBitmap returns a new bitmap of what it frames.
 */
public class CropImageView extends AppCompatImageView {

    private final Paint framePaint = new Paint();
    private final Paint shadePaint = new Paint();
    private Bitmap bitmap;
    /** The frame in the bitmap's own pixels. */
    private final Rect frame = new Rect();
    /**
     * Last touch position in view pixels, used to turn each move event into a distance.
     */
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FIT_CENTER scales both axes equally, which is why getImageScale can read the X scale
        // alone.
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(3);
        // Half-transparent black is drawn over the parts outside the frame.
        shadePaint.setColor(Color.argb(128, 0, 0, 0));
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        // For a 400×300 bitmap, side = 300, left = 50 and top = 0, so the frame is the centred
        // 300×300 square.
        int side = Math.min(bm.getWidth(), bm.getHeight());
        int left = (bm.getWidth() - side) / 2;
        int top = (bm.getHeight() - side) / 2;
        frame.set(left, top, left + side, top + side);
        super.setImageBitmap(bm);
    }

    public Bitmap getCroppedBitmap() {
        // The frame keeps its size after setImageBitmap, so the result is always side×side pixels.
        Bitmap cropped = Bitmap.createBitmap(frame.width(), frame.height(), Bitmap.Config.ARGB_8888);
        new Canvas(cropped).drawBitmap(bitmap, frame, new Rect(0, 0, frame.width(), frame.height()), null);
        return cropped;
    }

    /**
     * Moves the frame by a distance in the bitmap's pixels, keeping it inside the bitmap.
     */
    private void moveFrame(int dx, int dy) {
        // Clamps the new left edge to the range 0 to width minus frame width. For width 400, frame
        // 300, left 50 and dx 80, the result is min(100, 130) = 100.
        int x = Math.max(0, Math.min(bitmap.getWidth() - frame.width(), frame.left + dx));
        int y = Math.max(0, Math.min(bitmap.getHeight() - frame.height(), frame.top + dy));
        frame.offsetTo(x, y);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before any bitmap is set there is no frame to drag, so the default handling applies.
        if (bitmap == null) {
            return super.onTouchEvent(event);
        }
        // A down event only records the position. A move divides the distance by the display
        // scale: at scale 2, a 30-pixel drag moves the frame 15 bitmap pixels.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float scale = getImageScale();
            moveFrame(Math.round((event.getX() - lastX) / scale), Math.round((event.getY() - lastY) / scale));
        }
        lastX = event.getX();
        lastY = event.getY();
        // Returning true claims the gesture so the following move events arrive here.
        return true;
    }

    private float getImageScale() {
        float[] values = new float[9];
        getImageMatrix().getValues(values);
        // A zero scale is treated as 1 so the division in onTouchEvent never divides by zero.
        return values[Matrix.MSCALE_X] == 0 ? 1 : values[Matrix.MSCALE_X];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF shown = new RectF(frame);
        Matrix matrix = new Matrix(getImageMatrix());
        // The image matrix works inside the padding, so padding is added to reach canvas
        // coordinates.
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        matrix.mapRect(image);
        matrix.mapRect(shown);
        // Four bands (above, below, left and right of the frame) shade the image without covering
        // the frame itself.
        canvas.drawRect(image.left, image.top, image.right, shown.top, shadePaint);
        canvas.drawRect(image.left, shown.bottom, image.right, image.bottom, shadePaint);
        canvas.drawRect(image.left, shown.top, shown.left, shown.bottom, shadePaint);
        canvas.drawRect(shown.right, shown.top, image.right, shown.bottom, shadePaint);
        canvas.drawRect(shown, framePaint);
    }
}
