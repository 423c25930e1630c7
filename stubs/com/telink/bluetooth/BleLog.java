// Stand-in for the Telink BLE mesh SDK's logger (com.telink.bluetooth.BleLog).
package com.telink.bluetooth;

import android.util.Log;

public final class BleLog {

    private BleLog() {
    }

    public static void log(String message) {
        Log.d("TelinkBluetoothSDK", message);
    }
}
