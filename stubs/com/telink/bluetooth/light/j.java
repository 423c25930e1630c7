// Stand-in for the Telink BLE mesh SDK's parameter factory (com.telink.bluetooth.light.j, name as the
// callers use it).
package com.telink.bluetooth.light;

public final class j {

    private j() {
    }

    /** New scan parameters. */
    public static d_2 a() {
        return new d_2();
    }

    /** New auto-connect parameters. */
    public static e_2 b() {
        return new e_2();
    }
}
