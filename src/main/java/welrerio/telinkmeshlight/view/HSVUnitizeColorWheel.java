/*
 * Stores one colour and paints three stacked discs: black out to the full radius, the hue sweep
 * out to 0.85 of it and white out to 0.3 of it. A touch is judged by its distance from the centre
 * as a share of the radius. Below 0.3 it reports white, above 0.85 black, and in between the
 * full-saturation hue of its angle. A press only claims the gesture; moves and cancels report with
 * end false, and only the release reports with true.
 */
package welrerio.telinkmeshlight.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Ring of fully saturated hues around a white centre, inside a black rim. A touch on the centre
 * selects white, on the rim black, on the ring that hue; end is true on the release.
 */
public class HSVUnitizeColorWheel extends View {

    public interface WheelListener {
        void onWhiteSelected(boolean end);

        void onColorSelected(int color, boolean end);

        void onBlackSelected(boolean end);
    }

    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};
    /**
     * Both bands are fractions of the radius, shared by drawing and by hit testing, so the drawn
     * zones and the touch zones stay aligned.
     */
    private static final float WHITE_PART = 0.3f;
    private static final float BLACK_PART = 0.85f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private WheelListener listener;
    private int color = Color.WHITE;

    public HSVUnitizeColorWheel(Context context) {
        this(context, null);
    }

    public HSVUnitizeColorWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setColor(Color.GRAY);
        markPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setListener(WheelListener listener) {
        this.listener = listener;
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        huePaint.setShader(new SweepGradient(w / 2f, h / 2f, HUES, null));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
        paint.setColor(Color.BLACK);
        canvas.drawCircle(cx, cy, r, paint);
        canvas.drawCircle(cx, cy, r * BLACK_PART, huePaint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, r * WHITE_PART, paint);
        // Alpha is masked off. Any colour with all RGB bits set counts as white and gets an
        // outline round the centre, and an RGB of zero counts as black and gets no mark.
        if ((color & 0xFFFFFF) == 0xFFFFFF) {
            canvas.drawCircle(cx, cy, r * WHITE_PART, markPaint);
        } else if ((color & 0xFFFFFF) != 0) {
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            double a = Math.toRadians(hsv[0]);
            // Marks sit mid-ring at (0.3 + 0.85) / 2 = 0.575 of the radius, which is 57.5 pixels
            // for radius 100.
            float d = r * (WHITE_PART + BLACK_PART) / 2;
            canvas.drawCircle(cx + (float) Math.cos(a) * d, cy + (float) Math.sin(a) * d, r / 12, markPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float r = radius();
        if (!isEnabled() || r <= 0) return false;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) return true;
        // ACTION_CANCEL also gives false here, the same as a move.
        boolean end = action == MotionEvent.ACTION_UP;
        float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
        float d = (float) Math.hypot(dx, dy) / r;
        if (d < WHITE_PART) {
            setColor(Color.WHITE);
            if (listener != null) listener.onWhiteSelected(end);
        } else if (d > BLACK_PART) {
            setColor(Color.BLACK);
            if (listener != null) listener.onBlackSelected(end);
        } else {
            // Example: radius 100 and a touch at dx -40, dy 0 give distance 0.4, which is inside
            // the ring, and hue 180, which is cyan.
            float hue = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
            setColor(Color.HSVToColor(new float[]{hue, 1f, 1f}));
            // The listener gets the field just set, which is the pure hue at full saturation and
            // value.
            if (listener != null) listener.onColorSelected(color, end);
        }
        return true;
    }
}
