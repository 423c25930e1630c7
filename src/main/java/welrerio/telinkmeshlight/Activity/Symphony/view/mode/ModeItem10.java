package welrerio.telinkmeshlight.Activity.Symphony.view.mode;

/**
 * Fill: the fore colour fills the strip over the back colour, then starts again.
 */
public class ModeItem10 extends ModeItem {
    public ModeItem10() {
        super(10, true, true, true);
    }

    @Override
    protected Integer[] frame(int step, int fore, int back) {
        Integer[] colors = fill(back);
        int filled = step % (SEGMENTS + 1);
        for (int i = 0; i < filled; i++) colors[i] = fore;
        return colors;
    }
}
