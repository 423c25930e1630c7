/*
 * State lives in one HSV array whose value is pinned to 1, and setColor, touches and getColor all
 * go through it. A sweep gradient paints the hue by angle, and a radial gradient from white to
 * transparent laid over it fades saturation towards the centre. The marker sits at the hue angle,
 * at saturation times the radius from the centre. A press updates the colour without reporting;
 * moves report with fromUser true, and up or cancel report with false.
 */
package welrerio.telinkmeshlight.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Hue and saturation wheel: the angle picks the hue, the distance from the centre the saturation,
 * at full value. A drag reports colours with fromUser true, the release with fromUser false.
 */
public class HSVColorWheel extends View {

    public interface ColorChangeListener {
        void onColorChanged(int color, boolean fromUser);
    }

    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};
    private final Paint huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint satPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] hsv = {0f, 0f, 1f};
    private ColorChangeListener listener;

    public HSVColorWheel(Context context) {
        this(context, null);
    }

    public HSVColorWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setListener(ColorChangeListener listener) {
        this.listener = listener;
    }

    public void setColor(int color) {
        Color.colorToHSV(color, hsv);
        // Brightness is dropped: a dark red 0xFF800000 reads back as hue 0 and saturation 1, so
        // getColor then gives pure red.
        hsv[2] = 1f;
        invalidate();
    }

    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // At least 1, because RadialGradient rejects a radius of 0, which a zero-sized view would
        // give.
        float r = Math.max(1f, Math.min(w, h) / 2f);
        // Seven stops with null positions are spread evenly, which puts red, yellow, green, cyan,
        // blue and magenta 60 degrees apart, with red repeated to close the circle. This matches
        // the hue angles computed from touches.
        huePaint.setShader(new SweepGradient(w / 2f, h / 2f, HUES, null));
        satPaint.setShader(new RadialGradient(w / 2f, h / 2f, r, Color.WHITE, Color.TRANSPARENT, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
        canvas.drawCircle(cx, cy, r, huePaint);
        canvas.drawCircle(cx, cy, r, satPaint);
        double a = Math.toRadians(hsv[0]);
        float mx = cx + (float) Math.cos(a) * hsv[1] * r;
        float my = cy + (float) Math.sin(a) * hsv[1] * r;
        markPaint.setColor(Color.BLACK);
        canvas.drawCircle(mx, my, r / 12, markPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float r = radius();
        // A zero radius means the view has no size yet, and the saturation division below would
        // fail.
        if (!isEnabled() || r <= 0) return false;
        float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
        // Example: radius 100 and a touch at dx 0, dy 50 give hue 90 and saturation 0.5.
        hsv[0] = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
        // Capped at 1, so a touch outside the circle gives full saturation at that hue.
        hsv[1] = Math.min(1f, (float) Math.hypot(dx, dy) / r);
        hsv[2] = 1f;
        invalidate();
        int action = event.getActionMasked();
        if (listener != null && action != MotionEvent.ACTION_DOWN) {
            listener.onColorChanged(getColor(), action == MotionEvent.ACTION_MOVE);
        }
        return true;
    }
}
