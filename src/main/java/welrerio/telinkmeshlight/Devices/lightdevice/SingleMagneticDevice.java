/*
 * Gives a GenericDevice fixed naming and icon answers, differing from MagneticDevice only in the
 * model-name string it resolves. Its base name and drawable ID match MagneticDevice's.
 */
package welrerio.telinkmeshlight.Devices.lightdevice;

import androidx.annotation.Nullable;

import com.welrerio.telinkmeshlight.R;

import welrerio.telinkmeshlight.Common.handler.AppUtils;
import welrerio.telinkmeshlight.Devices.GenericDevice;
import welrerio.telinkmeshlight.Devices.device.DeviceType;
import welrerio.telinkmeshlight.data.model.DeviceRecord;

public class SingleMagneticDevice extends GenericDevice {
    public SingleMagneticDevice(@Nullable DeviceRecord record, @Nullable DeviceType deviceType) {
        super(record, deviceType);
    }

    @Override
    public String getModelName() {
        return AppUtils.getString2(R.string.select_device_Single_magnetic);
    }

    @Override
    public String getBaseName() {

        // Uses the same default name resource as MagneticDevice, so both device kinds share one
        // base name.
        return AppUtils.getString2(R.string.default_device_name_magnetic);
    }

    @Override
    public int getModelType() {
        return R.drawable.icon_magnetic;
    }
}
