package welrerio.telinkmeshlight.Activity.Symphony.view.mode;

/**
 * Chase: pairs of fore and back segments move along the strip.
 */
public class ModeItem9 extends ModeItem {
    public ModeItem9() {
        super(9, true, true, true);
    }

    @Override
    protected Integer[] frame(int step, int fore, int back) {
        Integer[] colors = new Integer[SEGMENTS];
        for (int i = 0; i < SEGMENTS; i++) colors[i] = ((i + step) / 2) % 2 == 0 ? fore : back;
        return colors;
    }
}
