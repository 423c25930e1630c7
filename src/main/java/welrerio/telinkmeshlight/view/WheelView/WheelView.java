/*
 * Draws 2*offset+1 rows of item names centred on the view's middle, with the selected one in the
 * focus colour and two lines framing the middle row. The row height is twice the text size and
 * sets the measured height. A drag adds up vertical movement and, for each whole row height moved,
 * shifts selectedIndex by one, either clamped to the list or wrapped modulo its size. The listener
 * hears only on release, and setItems resets the selection to 0.
 */
package welrerio.telinkmeshlight.view.WheelView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel: shows the selected item between two divider lines with offset items
 * above and below. Dragging moves the selection one row per row height; on release the listener
 * gets the selected index. Unless cycling is disabled, the list wraps around.
 */
public class WheelView extends View {

    public interface OnItemSelectListener {
        void onItemSelected(int index);
    }

    public static class DividerConfig {
        /**
         * The lines keep linePaint's initial colour until setDividerConfig copies this value in.
         */
        private int color = Color.GRAY;

        public void setColor(int color) {
            this.color = color;
        }
    }

    private final List<WheelItem> items = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selectedIndex = 0;
    /**
     * The number of rows shown above and below the selected one, so 2 gives five rows.
     */
    private int offset = 2;
    private boolean cycleDisable = false;
    private int textColorNormal = Color.GRAY;
    private int textColorFocus = Color.BLACK;
    private OnItemSelectListener listener;
    /**
     * lastY is the last touch y, and dragged is movement not yet turned into whole rows, positive
     * when the finger moves up.
     */
    private float lastY;
    private float dragged;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The text size is set here so that rowHeight is non-zero before the first measure.
        setTextSize(16);
    }

    public void setItems(List<? extends WheelItem> list) {
        items.clear();
        items.addAll(list);
        // The selection returns to 0 with every new list, so the index must be set after the
        // items.
        selectedIndex = 0;
        invalidate();
    }

    public void setSelectedIndex(int index) {
        // Out-of-range indices, including any index while the list is empty, are ignored without
        // error.
        if (index >= 0 && index < items.size()) {
            selectedIndex = index;
            invalidate();
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setOffset(int offset) {
        this.offset = offset;
        // Offset and text size change the height, so they request a new layout rather than only a
        // redraw.
        requestLayout();
    }

    public void setTextSize(float sp) {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics()));
        requestLayout();
    }

    public void setCycleDisable(boolean cycleDisable) {
        // This takes effect at the next draw or drag, because no redraw is requested here.
        this.cycleDisable = cycleDisable;
    }

    public void setDividerConfig(DividerConfig config) {
        linePaint.setColor(config.color);
        invalidate();
    }

    public void setTextColors(int normal, int focus) {
        textColorNormal = normal;
        textColorFocus = focus;
        invalidate();
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    /**
     * For example, 16 sp at a scaled density of 3 is 48 px text and 96 px rows.
     */
    private float rowHeight() {
        return textPaint.getTextSize() * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height fits all visible rows; offset 2 with 96 px rows gives 5*96 = 480 px, which
        // resolveSize may shrink to the parent's limit.
        int h = (int) (rowHeight() * (offset * 2 + 1));
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = items.size();
        if (n == 0) return;
        float row = rowHeight();
        float mid = getHeight() / 2f;
        for (int i = -offset; i <= offset; i++) {
            int index = selectedIndex + i;
            if (cycleDisable && (index < 0 || index >= n)) continue;
            // Wraps negative and overflowing indices: with 5 items, -1 becomes ((-1%5)+5)%5 = 4
            // and 6 becomes 1. A list shorter than the visible rows shows repeated names.
            index = ((index % n) + n) % n;
            textPaint.setColor(i == 0 ? textColorFocus : textColorNormal);
            // drawText takes a baseline and ascent is negative, so subtracting half of
            // ascent+descent centres the glyphs on the row's middle.
            float y = mid + i * row - (textPaint.ascent() + textPaint.descent()) / 2;
            canvas.drawText(items.get(index).getName(), getWidth() / 2f, y, textPaint);
        }
        // The lines lie half a row above and below the middle, framing the selected row.
        canvas.drawLine(0, mid - row / 2, getWidth(), mid - row / 2, linePaint);
        canvas.drawLine(0, mid + row / 2, getWidth(), mid + row / 2, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int n = items.size();
        // With no items, touches are not consumed and no gesture starts.
        if (n == 0) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragged = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving up makes dragged positive, which moves toward later items.
                dragged += lastY - event.getY();
                lastY = event.getY();
                // The cast truncates toward zero, so a drag must cover a full row in either
                // direction before anything moves. For example, 250 px with 96 px rows is 2 steps,
                // leaving 58 px carried into the next move.
                int steps = (int) (dragged / rowHeight());
                if (steps != 0) {
                    dragged -= steps * rowHeight();
                    int index = selectedIndex + steps;
                    // Without cycling, the index stops at 0 or n-1; with cycling, it wraps as in
                    // onDraw.
                    selectedIndex = cycleDisable ? Math.max(0, Math.min(n - 1, index)) : ((index % n) + n) % n;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // The listener is called on every release, even when the selection did not change;
                // a cancelled gesture falls to default and reports nothing.
                if (listener != null) listener.onItemSelected(selectedIndex);
                break;
            default:
                break;
        }
        // Returning true consumes the whole gesture, so the move and up events arrive here.
        return true;
    }
}
