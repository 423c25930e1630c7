// Stand-in for the Telink BLE mesh SDK's mesh event (com.telink.bluetooth.d.c_2, name as the callers
// use it): the mesh was not found (offline) or the scan/login failed (error).
package com.telink.bluetooth.d;

import com.telink.util.Event;

public class c_2 extends Event<String> {

    public static final String OFFLINE = "com.telink.bluetooth.light.EVENT_OFFLINE";
    public static final String ERROR = "com.telink.bluetooth.light.EVENT_ERROR";

    public c_2(String type) {
        super(type);
    }
}
