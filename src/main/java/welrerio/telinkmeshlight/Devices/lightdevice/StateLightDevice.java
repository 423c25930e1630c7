/*
 * Adapts a GenericDevice to Toggleable from its active state. Readiness and brightness read the
 * state directly, while on/off also requires the state to be a LightStateInfoBase.
 */
package welrerio.telinkmeshlight.Devices.lightdevice;

import androidx.annotation.Nullable;

import welrerio.telinkmeshlight.Devices.GenericDevice;
import welrerio.telinkmeshlight.Devices.device.DeviceType;
import welrerio.telinkmeshlight.Devices.flags.Toggleable;
import welrerio.telinkmeshlight.Devices.state.LightStateInfoBase;
import welrerio.telinkmeshlight.data.model.DeviceRecord;

public class StateLightDevice extends GenericDevice implements Toggleable {
    public StateLightDevice(@Nullable DeviceRecord record, @Nullable DeviceType deviceType) {
        super(record, deviceType);
    }

    @Override
    public boolean isReady() {
        return getActiveState().isActive();
    }

    @Override
    public boolean isOn() {
        // A null state, or a state of another class, yields false here, so isOn can be false while
        // isReady is true.
        if (getActiveState() instanceof LightStateInfoBase)
            return ((LightStateInfoBase) getActiveState()).isActive();
        return false;
    }

    @Override
    public float getBrightness() {
        return getActiveState().getScale();
    }
}
