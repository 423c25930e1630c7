/*
 * Behaves as RgbwTouchPanel built with the same type code, except that isEnabled returns false.
 */
package welrerio.telinkmeshlight.Devices.deviceTypes;

public class NonPanelLampType extends RgbwTouchPanel {
    public NonPanelLampType(int type) {
        super(type);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
