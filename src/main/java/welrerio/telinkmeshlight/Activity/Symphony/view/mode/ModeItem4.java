package welrerio.telinkmeshlight.Activity.Symphony.view.mode;

/**
 * Breathing: the whole strip fades the fore colour in and out.
 */
public class ModeItem4 extends ModeItem {
    public ModeItem4() {
        super(4, false, true, false);
    }

    @Override
    protected Integer[] frame(int step, int fore, int back) {
        float t = Math.abs((step % 20) - 10) / 10f;
        return fill(blend(fore, 0xFF000000, t));
    }
}
