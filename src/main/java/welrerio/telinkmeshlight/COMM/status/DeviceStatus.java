/*
 * Decodes a status payload whose layout depends on the device. parse reads a version and a delay
 * common to all devices, then reads the rest as either a switchable or a non-switchable layout.
 */
package welrerio.telinkmeshlight.COMM.status;

import util.ByteUtils;
import welrerio.telinkmeshlight.DeviceInfoDetailActivity;
import welrerio.telinkmeshlight.Devices.BaseDevice;

public class DeviceStatus {
    public int version = 0;
    public int delay = 0;
    public int level = 0;
    public int period = 0;
    /**
     * Kept as STATE_FAILED for switchable devices, which never set it.
     */
    public DeviceInfoDetailActivity.ElectrifyState electrifyState = DeviceInfoDetailActivity.ElectrifyState.STATE_FAILED;

    public static DeviceStatus parse(byte[] data, BaseDevice baseDevice) {
        DeviceStatus deviceStatus = new DeviceStatus();
        deviceStatus.version = data[1] & 255;
        deviceStatus.delay = ByteUtils.toInt(new byte[]{data[3], data[2]});
        // Switchable devices carry a two-byte period in bytes 4–5. Other devices carry one-byte
        // level, period and electrify-state values in bytes 4–6.
        if (baseDevice.getControl().isSwitchable()) {
            deviceStatus.period = ByteUtils.toInt(new byte[]{data[5], data[4]});
            // the level byte exists from version 2 on
            if (deviceStatus.version >= 2) {
                // For version 0 or 1 the level stays 0.
                deviceStatus.level = data[6] & 255;
            }
        } else {
            deviceStatus.level = data[4] & 255;
            deviceStatus.period = data[5] & 255;
            deviceStatus.electrifyState = DeviceInfoDetailActivity.ElectrifyState.fromValue(data[6] & 255);
        }
        return deviceStatus;
    }
}
