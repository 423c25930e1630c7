/*
 * Draws 26 bars from the levels array, each a stack of short horizontal strokes rising from the
 * vertical center, with a fading mirror of its first rows below. onLayout derives stroke width,
 * bar width, gap and row spacing from the view size, so bars only get their size once layout has
 * run.
 */
package welrerio.telinkmeshlight.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class VisualizerView extends View {
    private int barGap = 0;
    private int lineSpacing = 0;
    private float strokeWidth = 0;
    private float barWidth = 0;
    public VisualizerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public VisualizerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);
        initPaint();
    }

    protected Paint paint = null;
    protected byte[] levels = new byte[26];

    protected void drawBar (Canvas canvas, float x, byte level) {
        // A level of 0 still draws one row; negative levels draw nothing because the loop does not
        // run.
        if (level == 0)
            level = 1;
        float topY = 0;
        float bottomY = 0;
        for (int i=0; i<level; i++) {
            // Row i sits (i + 1) row spacings above the center, and its reflection the same
            // distance below.
            topY = (getHeight()/2 - i * lineSpacing) - lineSpacing;
            bottomY = getHeight()/2 + i * lineSpacing + lineSpacing;
            // setColor also resets alpha to opaque after the previous row's faded reflection.
            paint.setColor(Color.WHITE);
            canvas.drawLine(x, topY, x + barWidth, topY, paint);
            // Fading reflection below the center for the first rows only
            if (i <= 6 && level > 0) {
                paint.setColor(Color.WHITE);
                // Reflection alpha drops by 16 per row, from 100 on row 0 to 4 on row 6; later
                // rows get no reflection.
                paint.setAlpha(100 - i * 16);
                canvas.drawLine(x, bottomY, x + barWidth, bottomY, paint);
            }
        }
    }

    public void initPaint () {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void onDraw (Canvas canvas) {
        for (int i=0; i<9; i++) {
            drawBar(canvas, strokeWidth / 2 + barGap + (barGap + barWidth) * i, levels[i]);   //前9柱
        }
        // Levels 25 down to 9 are placed from slot 9 rightwards, so the second group runs in
        // reverse order.
        int indexHelper = -4;
        // On the first pass indexHelper becomes -3, giving slot 9 for levels[25]; at i = 10 it
        // reaches 13, giving slot 25 for levels[9].
        for (int i=26; i>=10; i--) {
            indexHelper += 1;
            drawBar(canvas, strokeWidth / 2 + barGap + (barGap + barWidth) * (indexHelper + 13 - 1), levels[i-1]);          //其余的柱
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        float totalWidth = 0;
        totalWidth = (right - left);
        float totalHeight = 0;
        totalHeight = bottom - top;
        strokeWidth = totalHeight / 360 * 5;
        barWidth = totalWidth / 470 * 15;
        // 26 bars leave 27 gaps including both edges; for a width of 470 px each bar is 15 px and
        // the gap is (470 - 390) / 27, truncated to 2.
        barGap = (int)((totalWidth - barWidth * 26) / 27);
        lineSpacing = (int)(totalHeight / 32);
        paint.setStrokeWidth(strokeWidth);
    }
}
