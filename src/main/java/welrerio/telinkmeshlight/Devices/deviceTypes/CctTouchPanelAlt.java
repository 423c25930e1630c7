/*
 * Keeps every CctTouchPanel answer except isEnabled, which it reports as false.
 */
package welrerio.telinkmeshlight.Devices.deviceTypes;

public class CctTouchPanelAlt extends CctTouchPanel {

    public CctTouchPanelAlt(int typeId) {
        super(typeId);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
