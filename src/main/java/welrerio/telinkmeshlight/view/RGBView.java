/*
 * Holds one colour, set directly or from red, green and blue parts, and draws it as a filled
 * circle with a grey outline, the largest that fits the view. Each setter triggers a redraw, and
 * the colour starts as black.
 */
package welrerio.telinkmeshlight.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Colour preview: a filled circle in the current colour with a grey rim.
 */
public class RGBView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rim = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = Color.BLACK;

    public RGBView(Context context) {
        this(context, null);
    }

    public RGBView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rim.setStyle(Paint.Style.STROKE);
        rim.setColor(Color.GRAY);
        // The rim is 2 dp wide, converted to pixels.
        rim.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setRgb(int r, int g, int b) {
        setColor(Color.rgb(r, g, b));
    }

    public int getColor() {
        return color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the shorter side minus the full stroke width, which leaves room for
        // the half of the stroke that lies outside the circle. For example, a 100x80 px view with
        // a 6 px stroke gives 40 - 6 = 34.
        float r = Math.min(getWidth(), getHeight()) / 2f - rim.getStrokeWidth();
        paint.setColor(color);
        // The fill is drawn first so the rim stays on top of its edge.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, rim);
    }
}
