package welrerio.telinkmeshlight.Activity.Symphony.view.mode;

/**
 * Running light: one fore segment runs over the back colour.
 */
public class ModeItem1 extends ModeItem {
    public ModeItem1() {
        super(1, true, true, true);
    }

    @Override
    protected Integer[] frame(int step, int fore, int back) {
        Integer[] colors = fill(back);
        colors[step % SEGMENTS] = fore;
        return colors;
    }
}
