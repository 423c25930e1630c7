/*
 * Device class that passes its record and type straight to GenericDevice and overrides only the
 * base name, which it reads from a string resource through AppUtils.
 */
package welrerio.telinkmeshlight.Devices.lightdevice;

import androidx.annotation.Nullable;

import com.welrerio.telinkmeshlight.R;

import welrerio.telinkmeshlight.Common.handler.AppUtils;
import welrerio.telinkmeshlight.Devices.GenericDevice;
import welrerio.telinkmeshlight.Devices.device.DeviceType;
import welrerio.telinkmeshlight.data.model.DeviceRecord;

public class SocketDevice extends GenericDevice {


    public SocketDevice(@Nullable DeviceRecord model, @Nullable DeviceType type) {
        super(model, type);

    }

    @Override
    public String getBaseName() {
        return AppUtils.getString2(R.string.str_socket);
    }


}
