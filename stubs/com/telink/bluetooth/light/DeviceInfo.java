// Stand-in for the Telink BLE mesh SDK's device record (com.telink.bluetooth.light.DeviceInfo):
// the payload of a device status event and the logged-in node.
package com.telink.bluetooth.light;

public class DeviceInfo {

    public static final int STATUS_CONNECTING = 0;
    public static final int STATUS_LOGIN = 3;
    public static final int STATUS_LOGOUT = 4;

    public String macAddress;
    public int meshAddress;
    public int status;
}
