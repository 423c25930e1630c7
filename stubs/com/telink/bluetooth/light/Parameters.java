// Stand-in for the Telink BLE mesh SDK's parameter factory (named by its use: the app's build has the SDK's
// names scrambled).
package com.telink.bluetooth.light;

public final class Parameters {

    private Parameters() {
    }

    /** New scan parameters. */
    public static LeScanParameters createScanParameters() {
        return new LeScanParameters();
    }

    /** New auto-connect parameters. */
    public static LeAutoConnectParameters createAutoConnectParameters() {
        return new LeAutoConnectParameters();
    }
}
