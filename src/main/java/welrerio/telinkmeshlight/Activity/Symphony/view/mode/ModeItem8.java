package welrerio.telinkmeshlight.Activity.Symphony.view.mode;

/**
 * Comet: a fore segment with a fading tail runs along the strip.
 */
public class ModeItem8 extends ModeItem {
    public ModeItem8() {
        super(8, false, true, true);
    }

    @Override
    protected Integer[] frame(int step, int fore, int back) {
        Integer[] colors = fill(0xFF000000);
        for (int i = 0; i < 5; i++) colors[((step - i) % SEGMENTS + SEGMENTS) % SEGMENTS] = blend(fore, 0xFF000000, i / 5f);
        return colors;
    }
}
