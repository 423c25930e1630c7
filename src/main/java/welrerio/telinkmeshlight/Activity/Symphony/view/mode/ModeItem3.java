/*
 * Blends each segment between the two colours and shifts the pattern one segment per step.
 */
package welrerio.telinkmeshlight.Activity.Symphony.view.mode;

/**
 * Gradient: a fore to back gradient moving along the strip.
 */
public class ModeItem3 extends ModeItem {
    public ModeItem3() {
        super(3, true, true, true);
    }

    @Override
    protected Integer[] frame(int step, int fore, int back) {
        Integer[] colors = new Integer[SEGMENTS];
        for (int i = 0; i < SEGMENTS; i++) {
            int p = (i + step) % SEGMENTS;
            // Weight is the distance from the middle over 8: p 8 gives pure fore, p 4 half, p 0
            // pure back.
            colors[i] = blend(fore, back, Math.abs(p - SEGMENTS / 2f) / (SEGMENTS / 2f));
        }
        return colors;
    }
}
