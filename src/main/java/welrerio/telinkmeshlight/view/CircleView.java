/*
 * Stores a level clamped to 0..1 and a colour, set together with one redraw, and draws a centred
 * circle whose radius is that share of half the shorter side.
 */
package welrerio.telinkmeshlight.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Filled circle whose radius follows a level from 0 to 1, drawn in the given colour.
 */
public class CircleView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress = 0f;

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressAndColor(float progress, int color) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float max = Math.min(getWidth(), getHeight()) / 2f;
        // Example: a 100 by 80 view at level 0.5 gives radius 40 * 0.5 = 20, and level 0 draws
        // nothing visible.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, max * progress, paint);
    }
}
