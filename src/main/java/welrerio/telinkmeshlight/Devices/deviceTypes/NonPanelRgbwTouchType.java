/*
 * Behaves as RgbwTouchPanelType in every respect except that isEnabled returns false.
 */
package welrerio.telinkmeshlight.Devices.deviceTypes;

public class NonPanelRgbwTouchType extends RgbwTouchPanelType {
    public NonPanelRgbwTouchType(int type) {
        super(type);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
