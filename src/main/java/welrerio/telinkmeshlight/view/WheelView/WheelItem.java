package welrerio.telinkmeshlight.view.WheelView;

/**
 * One entry of a WheelView; the wheel shows its name.
 */
public interface WheelItem {
    String getName();
}
