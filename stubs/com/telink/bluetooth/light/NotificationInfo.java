// Stand-in for the Telink BLE mesh SDK's notification record (com.telink.bluetooth.light.NotificationInfo):
// opcode, source mesh address and the ten parameter bytes of a decrypted mesh notification.
package com.telink.bluetooth.light;

import java.util.Arrays;

public class NotificationInfo {

    public int opcode;
    public int address;
    public byte[] params;
    public DeviceInfo deviceInfo;

    @Override
    public String toString() {
        return "NotificationInfo{opcode=" + Integer.toHexString(opcode) + ", address=" + address
                + ", params=" + Arrays.toString(params) + "}";
    }
}
