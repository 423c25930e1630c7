package welrerio.telinkmeshlight.Activity.Symphony.view.mode;

/**
 * Static: the whole strip in the fore colour.
 */
public class ModeItem6 extends ModeItem {
    public ModeItem6() {
        super(6, false, false, false);
    }

    @Override
    protected Integer[] frame(int step, int fore, int back) {
        return fill(fore);
    }
}
