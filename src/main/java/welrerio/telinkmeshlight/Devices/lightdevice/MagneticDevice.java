/*
 * Gives a GenericDevice fixed naming and icon answers. The model name and base name come from two
 * different string resources, resolved on each call through AppUtils.getString2, and the model
 * type is a drawable ID.
 */
package welrerio.telinkmeshlight.Devices.lightdevice;

import androidx.annotation.Nullable;

import com.welrerio.telinkmeshlight.R;

import welrerio.telinkmeshlight.Common.handler.AppUtils;
import welrerio.telinkmeshlight.Devices.GenericDevice;
import welrerio.telinkmeshlight.Devices.device.DeviceType;
import welrerio.telinkmeshlight.data.model.DeviceRecord;

public class MagneticDevice extends GenericDevice {
    public MagneticDevice(@Nullable DeviceRecord record, @Nullable DeviceType deviceType) {
        super(record, deviceType);
    }

    @Override
    public String getModelName() {
        return AppUtils.getString2(R.string.select_device_CCT_magnetic);
    }

    @Override
    public String getBaseName() {

        return AppUtils.getString2(R.string.default_device_name_magnetic);

    }

    @Override
    public int getModelType() {
        // Returns a drawable resource ID, shared with SingleMagneticDevice.
        return R.drawable.icon_magnetic;
    }
}
