/*
 * Holds one angle, always kept in 0..359 by setAngle, which both onDraw and onTouchEvent use.
 * onDraw paints the wheel drawable, or a grey ring when none is set, and places the knob on a
 * circle inset by the ring stroke width. A touch turns the pointer's direction from the centre
 * into the angle. A press only claims the gesture; moves report with fromUser true, and up or
 * cancel report with false.
 */
package welrerio.telinkmeshlight.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Round dial: the wheel image with a knob at an angle from 0 to 360 degrees, 0 at the top,
 * clockwise. A drag reports the angle with fromUser true, the release with fromUser false.
 */
public class HSVBrightnessWheel extends View {

    public interface AngleChangeListener {
        void onAngleChanged(int angle, boolean fromUser);
    }

    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AngleChangeListener listener;
    private Drawable wheel;
    private int angle = 0;

    public HSVBrightnessWheel(Context context) {
        this(context, null);
    }

    public HSVBrightnessWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.LTGRAY);
        ringPaint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
        knobPaint.setColor(Color.WHITE);
    }

    public void setListener(AngleChangeListener listener) {
        this.listener = listener;
    }

    public void setAngle(int angle) {
        // The double modulo also maps negatives into range: -30 gives 330 and 725 gives 5.
        this.angle = ((angle % 360) + 360) % 360;
        invalidate();
    }

    public void set_wheelImgRecID(int drawableRes) {
        wheel = ContextCompat.getDrawable(getContext(), drawableRes);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
        float ring = r - ringPaint.getStrokeWidth();
        if (wheel != null) {
            // The drawable is stretched over the square of side 2r centred in the view.
            wheel.setBounds((int) (cx - r), (int) (cy - r), (int) (cx + r), (int) (cy + r));
            wheel.draw(canvas);
        } else {
            canvas.drawCircle(cx, cy, ring, ringPaint);
        }
        // Subtracting 90 turns the top-zero angle into a canvas angle, where 0 points right, so
        // angle 90 puts the knob at the right.
        double a = Math.toRadians(angle - 90);
        canvas.drawCircle(cx + (float) Math.cos(a) * ring, cy + (float) Math.sin(a) * ring, ringPaint.getStrokeWidth(), knobPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) return true;
        float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
        // With y growing downwards, atan2 runs clockwise from the right, and adding 90 makes the
        // top zero. A touch straight above gives -90 + 90 = 0, and one straight to the left gives
        // 180 + 90 = 270.
        setAngle((int) Math.round(Math.toDegrees(Math.atan2(dy, dx)) + 90));
        if (listener != null) listener.onAngleChanged(angle, action == MotionEvent.ACTION_MOVE);
        return true;
    }
}
