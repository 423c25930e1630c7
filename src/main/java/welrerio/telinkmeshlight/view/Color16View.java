/*
 * Holds sixteen colours, all black at first, drawn as equal-width cells across the view, each with
 * a hairline grey outline. A completed tap maps its x to a cell and opens a Color16Popup. The
 * popup's onColorConfirm stores the colour in that cell, redraws, and then calls the listener with
 * the colour and the index.
 */
package welrerio.telinkmeshlight.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import welrerio.telinkmeshlight.UserControl.Color16Popup;

/**
 * Row of 16 colour cells of a custom mode. Once a listener is set, tapping a cell opens the
 * 16-colour picker; the picked colour goes into that cell and the listener hears of it.
 */
public class Color16View extends View {

    public interface OnColorChangedListener {
        void onColorChanged(Integer color, int index);
    }

    private final int[] colors = new int[16];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnColorChangedListener listener;

    public Color16View(Context context) {
        this(context, null);
    }

    public Color16View(Context context, AttributeSet attrs) {
        super(context, attrs);
        java.util.Arrays.fill(colors, Color.BLACK);
        border.setStyle(Paint.Style.STROKE);
        border.setColor(Color.GRAY);
    }

    /**
     * Returns the live array, not a copy, so writes to it change the cells but do not trigger a
     * redraw.
     */
    public int[] getColors() {
        return colors;
    }

    public void setColorAt(int index, int color) {
        // There is no bounds check, so an index outside 0..15 throws
        // ArrayIndexOutOfBoundsException.
        colors[index] = color;
        invalidate();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / (float) colors.length;
        for (int i = 0; i < colors.length; i++) {
            paint.setColor(colors[i]);
            canvas.drawRect(i * w, 0, (i + 1) * w, getHeight(), paint);
            canvas.drawRect(i * w, 0, (i + 1) * w, getHeight(), border);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener the touch is refused, so the row stays read-only and taps pass to the
        // parent.
        if (listener == null || getWidth() == 0) return false;
        // Only the release acts, and returning true for the other actions keeps the rest of the
        // gesture coming to this view.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // Example: width 320 and x 95 give 95 * 16 / 320 = 4.75, which is cell 4. Clamping
            // handles a release dragged past either end.
            int index = Math.max(0, Math.min(colors.length - 1, (int) (event.getX() * colors.length / getWidth())));
            new Color16Popup(getContext()) {
                @Override
                public void onColorConfirm(int color) {
                    setColorAt(index, color);
                    // listener is read when the colour is confirmed, not when the tap happened.
                    listener.onColorChanged(color, index);
                }
            }.show(this);
        }
        return true;
    }
}
