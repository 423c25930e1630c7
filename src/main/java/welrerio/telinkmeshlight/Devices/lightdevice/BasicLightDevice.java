/*
 * Adapts a GenericDevice to Toggleable by reading the active state. Readiness and on/off both come
 * from the state's isActive flag, and brightness comes from its scale.
 */
package welrerio.telinkmeshlight.Devices.lightdevice;

import androidx.annotation.Nullable;

import welrerio.telinkmeshlight.Devices.GenericDevice;
import welrerio.telinkmeshlight.Devices.device.DeviceType;
import welrerio.telinkmeshlight.Devices.flags.Toggleable;
import welrerio.telinkmeshlight.data.model.DeviceRecord;

public class BasicLightDevice extends GenericDevice implements Toggleable {
    public BasicLightDevice(@Nullable DeviceRecord record, @Nullable DeviceType deviceType) {
        super(record, deviceType);
    }

    @Override
    public boolean isReady() {
        // Uses the same expression as isOn, so a device is ready exactly when it is on.
        return getActiveState().isActive();
    }

    @Override
    public boolean isOn() {
        return getActiveState().isActive();
    }

    @Override
    public float getBrightness() {
        return getActiveState().getScale();
    }
}
