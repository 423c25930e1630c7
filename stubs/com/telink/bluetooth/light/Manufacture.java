// Stand-in for the Telink BLE mesh SDK's manufacturer settings (com.telink.bluetooth.light.Manufacture):
// the vendor id carried in bytes 8-9 of every mesh command and notification.
package com.telink.bluetooth.light;

public class Manufacture {

    private static final Manufacture DEFAULT = new Manufacture(0x0211);

    private final int vendorId;

    private Manufacture(int vendorId) {
        this.vendorId = vendorId;
    }

    public static Manufacture getDefault() {
        return DEFAULT;
    }

    public int getVendorId() {
        return vendorId;
    }
}
