/*
 * Each subclass only supplies frame(); this base keeps the chosen colours, direction and step
 * counter and pushes each frame to the StripView. start posts a repeating tick on the main looper,
 * stop resets the step and redraws the first frame, and release also drops the view. The three
 * constructor flags say which controls an effect uses: without backColor frames get black as back,
 * and without speed the tick draws once and does not repeat.
 */
package welrerio.telinkmeshlight.Activity.Symphony.view.mode;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import welrerio.telinkmeshlight.Activity.Symphony.view.StripView;

/**
 * One fixed strip effect. While started it animates a preview of the 16-segment strip on its
 * StripView, one frame every 150 ms; the mode id is what the device is sent.
 */
public abstract class ModeItem {
    protected static final int SEGMENTS = 16;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int modeId;
    private final boolean backColor;
    private final boolean speed;
    private final boolean direction;
    private int foreColor = Color.RED;
    private int backColorValue = Color.BLUE;
    private boolean forward = true;
    private StripView stripView;
    private boolean running = false;
    private int step = 0;

    /**
     * Draws, then advances; it posts itself again only while running and only for effects with
     * speed.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            draw();
            step++;
            if (running && speed) handler.postDelayed(this, 150);
        }
    };

    protected ModeItem(int modeId, boolean backColor, boolean speed, boolean direction) {
        this.modeId = modeId;
        this.backColor = backColor;
        this.speed = speed;
        this.direction = direction;
    }

    /**
     * Colours of the 16 segments at the given step; fore and back are the chosen colours.
     */
    protected abstract Integer[] frame(int step, int fore, int back);

    public int getModeId() {
        return modeId;
    }

    public int getForeColor() {
        return foreColor;
    }

    public void setForeColor(int foreColor) {
        this.foreColor = foreColor;
        if (running) draw();
    }

    public int getBackColor() {
        return backColorValue;
    }

    public void setBackColor(int backColor) {
        this.backColorValue = backColor;
        if (running) draw();
    }

    public boolean hasBackColor() {
        return backColor;
    }

    public boolean hasSpeed() {
        return speed;
    }

    public boolean hasDirection() {
        return direction;
    }

    public boolean isForward() {
        return forward;
    }

    /**
     * Takes effect at the next draw; unlike the colour setters it does not redraw now.
     */
    public void setForward(boolean forward) {
        this.forward = forward;
    }

    public void setStripView(StripView stripView) {
        this.stripView = stripView;
        draw();
    }

    public void start() {
        // Removing first keeps a second start from running two ticks at once, which would double
        // the rate.
        handler.removeCallbacks(tick);
        running = true;
        handler.post(tick);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
        // The next start begins from frame 0, and the draw below shows that frame while stopped.
        step = 0;
        draw();
    }

    public void release() {
        stop();
        stripView = null;
    }

    private void draw() {
        if (stripView == null) return;
        // Effects without a back colour get opaque black, whatever setBackColor stored.
        Integer[] colors = frame(step, foreColor, backColor ? backColorValue : Color.BLACK);
        // Reverse mirrors the frame, swapping 0 with 15 through 7 with 8, so frame must return
        // SEGMENTS entries.
        if (!forward) {
            for (int i = 0; i < SEGMENTS / 2; i++) {
                Integer t = colors[i];
                colors[i] = colors[SEGMENTS - 1 - i];
                colors[SEGMENTS - 1 - i] = t;
            }
        }
        stripView.setColors(colors);
    }

    protected static Integer[] fill(int color) {
        Integer[] colors = new Integer[SEGMENTS];
        java.util.Arrays.fill(colors, color);
        return colors;
    }

    protected static int blend(int a, int b, float t) {
        // Linear mix per channel, truncated and opaque: red 255 to 0 at t 0.5 gives 127.
        return Color.rgb((int) (Color.red(a) + (Color.red(b) - Color.red(a)) * t),
                (int) (Color.green(a) + (Color.green(b) - Color.green(a)) * t),
                (int) (Color.blue(a) + (Color.blue(b) - Color.blue(a)) * t));
    }
}
