// Stand-in for the Telink BLE mesh SDK's service event (com.telink.bluetooth.d.e_2, name as the callers
// use it): the light service was started or stopped.
package com.telink.bluetooth.d;

import com.telink.util.Event;

public class e_2 extends Event<String> {

    public static final String SERVICE_CONNECTED = "com.telink.bluetooth.light.EVENT_SERVICE_CONNECTED";
    public static final String SERVICE_DISCONNECTED = "com.telink.bluetooth.light.EVENT_SERVICE_DISCONNECTED";

    public e_2(String type) {
        super(type);
    }
}
