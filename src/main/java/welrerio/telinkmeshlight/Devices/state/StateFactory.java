/*
 * Chooses and builds the StateItem for a device from its StateData. The checks run in order, so a
 * type-E control wins over device type 71, which wins over the warm or cool dimming types; every
 * remaining device gets a LightStateInfoBase whose parser depends on the status code being 0, 1 or
 * anything else.
 */
package welrerio.telinkmeshlight.Devices.state;

import welrerio.telinkmeshlight.COMM.status.StateItem;
import welrerio.telinkmeshlight.Devices.BaseDevice;
import welrerio.telinkmeshlight.Devices.WritingControlType;

public class StateFactory {

    public static StateItem createState(StateData stateData, BaseDevice device) {
        if (device.getControl().isTypeE()) {
            return FlagsStateInfo.parseFlags(stateData);
        }
        if (device.getDeviceType() == 71) {
            return new ModeStateInfo(stateData);
        }
        if (device.getWritingControlType() == WritingControlType.WritingControlType_DIM_WARM
                || device.getWritingControlType() == WritingControlType.WritingControlType_DIM_COOL) {
            return BrightnessStateInfo.fromRawBrightness(stateData);
        } else {
            if (device.getStatusCode() == 0) {
                return LightStateInfoBase.fromBrightness(stateData);
            } else if (device.getStatusCode() == 1) {
                return LightStateInfoBase.parseStateWithMode(stateData);
            } else {
                return LightStateInfoBase.parseStateFromBytes(stateData);
            }
        }
    }
}
