package welrerio.telinkmeshlight.Activity.Symphony.view.mode;

/**
 * Flow: a block of four fore segments moves over the back colour.
 */
public class ModeItem2 extends ModeItem {
    public ModeItem2() {
        super(2, true, true, true);
    }

    @Override
    protected Integer[] frame(int step, int fore, int back) {
        Integer[] colors = fill(back);
        for (int i = 0; i < 4; i++) colors[(step + i) % SEGMENTS] = fore;
        return colors;
    }
}
