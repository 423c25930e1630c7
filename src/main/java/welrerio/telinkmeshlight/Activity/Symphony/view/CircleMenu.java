/*
 * Touch events go both to a GestureDetector, for taps and long presses, and to angle tracking
 * around the view's centre, so a drag turns the selected index while a tap toggles the centre
 * switch. The selected index, the switch state and the two name lists are what onDraw reads, and
 * each change to them calls invalidate so the dial repaints. The setters store the lists as given,
 * so a long press edits the caller's favourites list in place and hands it back through
 * OnControlListener.
 */
package welrerio.telinkmeshlight.Activity.Symphony.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Round dial of effect names. Twelve names sit on the outer ring with the selected one at the
 * top; dragging around the ring turns the dial and selects on release. The centre is an on/off
 * switch. A long press on the ring moves the selected name into or out of the favourites, which
 * the inner ring shows.
 */
public class CircleMenu extends View {

    /**
     * Every callback is made only when a listener is set; this view passes true for isClicked at
     * its only call.
     */
    public interface OnControlListener {
        void onItemSelected(int position);

        void onSwitchChanged(boolean isClicked, boolean checked);

        void onSmallMenuChanged(ArrayList<String> large, ArrayList<String> small);
    }

    /**
     * Ring positions: with more names than this only twelve, starting at the selected one, are
     * drawn, and one drag step is 360 / 12 = 30 degrees.
     */
    private static final int SLOTS = 12;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;
    private ArrayList<String> menuItems = new ArrayList<>();
    private ArrayList<String> smallItems = new ArrayList<>();
    private OnControlListener listener;
    private int selected = 0;
    private boolean checked = false;
    /**
     * Degrees from atan2, -180..180, turning clockwise on screen because y grows downward.
     */
    private double lastAngle;
    /**
     * Degrees dragged since the last whole step, kept across move events so slow drags still add
     * up to a step.
     */
    private double turned;

    public CircleMenu(Context context) {
        this(context, null);
    }

    public CircleMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Only a tap on the centre disc flips the switch; taps on the ring are consumed
                // without a change.
                if (inCentre(e)) {
                    checked = !checked;
                    invalidate();
                    if (listener != null) listener.onSwitchChanged(true, checked);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Otherwise the selected name leaves the favourites if it is there, or is appended
                // if not.
                if (inCentre(e) || menuItems.isEmpty()) return;
                String item = menuItems.get(selected);
                if (!smallItems.remove(item)) smallItems.add(item);
                invalidate();
                if (listener != null) listener.onSmallMenuChanged(menuItems, smallItems);
            }
        });
    }

    public void setOnControlListener(OnControlListener listener) {
        this.listener = listener;
    }

    public void setMenuItems(ArrayList<String> items) {
        menuItems = items;
        // Back to the first name so the old index cannot point past the end of a shorter list.
        selected = 0;
        invalidate();
    }

    public void setSmallMenuItems(ArrayList<String> items) {
        smallItems = items;
        invalidate();
    }

    public ArrayList<String> getSmallItems() {
        return smallItems;
    }

    public void setSelectedItem(int position) {
        // Positions out of range are ignored, not clamped.
        if (position >= 0 && position < menuItems.size()) {
            selected = position;
            invalidate();
        }
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    private boolean inCentre(MotionEvent e) {
        // The centre disc is the inner 30% of the radius, the same black circle onDraw paints.
        return Math.hypot(e.getX() - getWidth() / 2f, e.getY() - getHeight() / 2f) < radius() * 0.3f;
    }

    private double angleOf(MotionEvent e) {
        return Math.toDegrees(Math.atan2(e.getY() - getHeight() / 2f, e.getX() - getWidth() / 2f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
        paint.setColor(Color.DKGRAY);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(Color.GRAY);
        canvas.drawCircle(cx, cy, r * 0.6f, paint);
        paint.setColor(checked ? Color.rgb(0, 150, 136) : Color.BLACK);
        canvas.drawCircle(cx, cy, r * 0.3f, paint);
        int n = menuItems.size();
        for (int i = 0; i < SLOTS && i < n; i++) {
            // Slot 0 is at the top and shows the selected name; the rest follow clockwise and
            // wrap, so with 3 names and selected 2 they show 2, 0, 1.
            int index = (selected + i) % n;
            double a = Math.toRadians(i * 360.0 / SLOTS - 90);
            textPaint.setColor(i == 0 ? Color.YELLOW : Color.WHITE);
            canvas.drawText(menuItems.get(index), cx + (float) Math.cos(a) * r * 0.8f, cy + (float) Math.sin(a) * r * 0.8f, textPaint);
        }
        for (int i = 0; i < smallItems.size(); i++) {
            // Favourites are spread evenly on the inner ring at 45% of the radius, the first at
            // the top.
            double a = Math.toRadians(i * 360.0 / smallItems.size() - 90);
            textPaint.setColor(Color.WHITE);
            canvas.drawText(smallItems.get(i), cx + (float) Math.cos(a) * r * 0.45f, cy + (float) Math.sin(a) * r * 0.45f, textPaint);
        }
        textPaint.setColor(Color.WHITE);
        canvas.drawText(checked ? "ON" : "OFF", cx, cy, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestures.onTouchEvent(event);
        int n = menuItems.size();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastAngle = angleOf(event);
                turned = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                double a = angleOf(event);
                double d = a - lastAngle;
                // Wraps the change across the atan2 seam: going from 170 to -170 degrees gives
                // -340, corrected to +20.
                if (d > 180) d -= 360;
                if (d < -180) d += 360;
                turned += d;
                lastAngle = a;
                // The cast truncates toward zero and the remainder stays in turned: 65 degrees
                // gives 2 steps and leaves 5.
                int steps = (int) (turned / (360.0 / SLOTS));
                if (steps != 0 && n > 0) {
                    turned -= steps * (360.0 / SLOTS);
                    // A clockwise drag moves the selection backwards; the double modulo keeps it
                    // in 0..n-1, so selected 0, steps 1, n 5 gives 4.
                    selected = ((selected - steps) % n + n) % n;
                    invalidate();
                    // Once the dial turns, the parent may no longer take the gesture over, for
                    // example as a scroll.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Any release outside the centre reports the selection, even when the dial did not
                // turn.
                if (!inCentre(event) && n > 0 && listener != null) {
                    listener.onItemSelected(selected);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
