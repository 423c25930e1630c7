/*
 * Keeps one progress ratio, clamped to 0..1 by setProgress, and maps it to the thumb position in
 * onDraw and back from the touch x in onTouchEvent. The thumb centre runs from r to the width
 * minus r, where r is half the height, so the thumb never leaves the bar. A press moves the thumb
 * without reporting; moves report with fromUser true, and up or cancel report with false.
 */
package welrerio.telinkmeshlight.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Warm to cool slider: a gradient bar with a thumb. The position is a ratio from 0 (warm) to 1
 * (cool); a drag reports it with fromUser true, the release with fromUser false.
 */
public class CCTTemperatureView extends View {

    public interface OnTemperatureListener {
        void onTemperatureChanged(float ratio, boolean fromUser);
    }

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTemperatureListener listener;
    private float progress = 0.5f;

    public CCTTemperatureView(Context context) {
        this(context, null);
    }

    public CCTTemperatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbPaint.setColor(Color.WHITE);
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setOnTemperatureListener(OnTemperatureListener listener) {
        this.listener = listener;
    }

    /**
     * Clamped, so out-of-range values from callers, or from touches past the ends, pin the thumb
     * to an end.
     */
    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient spans the current width, so it is rebuilt on each size change.
        barPaint.setShader(new LinearGradient(0, 0, w, 0, Color.rgb(255, 160, 40), Color.rgb(200, 225, 255), Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = getHeight() / 2f;
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), r, r, barPaint);
        // Example: width 300 and height 60 give r 30 and a track of 240, so progress 0.5 puts the
        // thumb at 30 + 120 = 150.
        float x = r + progress * (getWidth() - 2 * r);
        canvas.drawCircle(x, r, r * 0.8f, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Width must exceed height, or the track width minus 2r below would be a zero or negative
        // divisor.
        if (!isEnabled() || getWidth() <= getHeight()) return false;
        float r = getHeight() / 2f;
        // This inverts the onDraw mapping: with the sizes above, x 90 gives (90 - 30) / 240 =
        // 0.25.
        setProgress((event.getX() - r) / (getWidth() - 2 * r));
        int action = event.getActionMasked();
        if (listener != null && action != MotionEvent.ACTION_DOWN) {
            listener.onTemperatureChanged(progress, action == MotionEvent.ACTION_MOVE);
        }
        return true;
    }
}
