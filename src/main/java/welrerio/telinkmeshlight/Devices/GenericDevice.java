/*
 * Fallback subclass that DeviceFactory.create uses for unlisted product ids; it adds nothing to
 * BaseDevice.
 */
package welrerio.telinkmeshlight.Devices;

import androidx.annotation.Nullable;

import welrerio.telinkmeshlight.Devices.device.DeviceType;
import welrerio.telinkmeshlight.data.model.DeviceRecord;

public class GenericDevice extends BaseDevice {
    public GenericDevice(@Nullable DeviceRecord deviceRecord, @Nullable DeviceType control) {
        super(deviceRecord, control);
    }
}
