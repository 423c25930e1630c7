package welrerio.telinkmeshlight.Activity.Symphony.view.mode;

/**
 * Strobe: the whole strip flashes between fore and back.
 */
public class ModeItem5 extends ModeItem {
    public ModeItem5() {
        super(5, true, true, false);
    }

    @Override
    protected Integer[] frame(int step, int fore, int back) {
        return fill(step % 2 == 0 ? fore : back);
    }
}
