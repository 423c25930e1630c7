/*
 * Draws an outline rectangle of sizeW by sizeH pixels centred in the view, and setSize stores a
 * new size and redraws. Until setSize is called both sizes are 0, so the frame collapses to a
 * point at the centre.
 */
package welrerio.telinkmeshlight.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Marks the sampled area of the camera picture: a centred frame of the given size.
 */
public class ImagePreviewView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int sizeW = 0;
    private int sizeH = 0;

    public ImagePreviewView(Context context) {
        this(context, null);
    }

    public ImagePreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        // The stroke is 2 dp converted to pixels, for example 6 px at density 3.
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setSize(int w, int h) {
        sizeW = w;
        sizeH = h;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Half of each size is taken on each side of the centre. For example, a 400x300 view with
        // size 200x100 gives the rectangle from 100,100 to 300,200.
        canvas.drawRect(cx - sizeW / 2f, cy - sizeH / 2f, cx + sizeW / 2f, cy + sizeH / 2f, paint);
    }
}
