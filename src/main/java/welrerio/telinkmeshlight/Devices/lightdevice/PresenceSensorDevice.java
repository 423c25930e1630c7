/*
 * Overrides only the naming of a GenericDevice. The model name and base name both resolve the same
 * ir_presence_sensor string, so the two always match.
 */
package welrerio.telinkmeshlight.Devices.lightdevice;

import androidx.annotation.Nullable;

import com.welrerio.telinkmeshlight.R;

import welrerio.telinkmeshlight.Common.handler.AppUtils;
import welrerio.telinkmeshlight.Devices.GenericDevice;
import welrerio.telinkmeshlight.Devices.device.DeviceType;
import welrerio.telinkmeshlight.data.model.DeviceRecord;

public class PresenceSensorDevice extends GenericDevice {
    public PresenceSensorDevice(@Nullable DeviceRecord record, @Nullable DeviceType deviceType) {
        super(record, deviceType);
    }

    @Override
    public String getModelName() {
        return AppUtils.getString2(R.string.ir_presence_sensor);
    }

    @Override
    public String getBaseName() {
        // No field holds the result; each call asks AppUtils.getString2 again.
        return AppUtils.getString2(R.string.ir_presence_sensor);
    }
}
