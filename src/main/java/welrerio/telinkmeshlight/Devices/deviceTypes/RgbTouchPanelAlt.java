/*
 * Inherits every RgbTouchPanel answer except isEnabled, which is false here.
 */
package welrerio.telinkmeshlight.Devices.deviceTypes;

public class RgbTouchPanelAlt extends RgbTouchPanel {

    public RgbTouchPanelAlt(int typeId) {
        super(typeId);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
