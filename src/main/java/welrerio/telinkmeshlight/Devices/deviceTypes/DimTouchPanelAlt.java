/*
 * Inherits every DimTouchPanel answer except isEnabled, which returns false here.
 */
package welrerio.telinkmeshlight.Devices.deviceTypes;

public class DimTouchPanelAlt extends DimTouchPanel {

    public DimTouchPanelAlt(int typeId) {
        super(typeId);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
