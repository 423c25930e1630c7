package welrerio.telinkmeshlight.Activity.Symphony.view.mode;

/**
 * Halves: fore on one half of the strip, back on the other.
 */
public class ModeItem7 extends ModeItem {
    public ModeItem7() {
        super(7, true, false, false);
    }

    @Override
    protected Integer[] frame(int step, int fore, int back) {
        Integer[] colors = fill(back);
        for (int i = 0; i < SEGMENTS / 2; i++) colors[i] = fore;
        return colors;
    }
}
