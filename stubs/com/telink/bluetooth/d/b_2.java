// Stand-in for the Telink BLE mesh SDK's device event (com.telink.bluetooth.d.b_2, name as the callers
// use it): a change of the link state to a node; args = the node's DeviceInfo.
package com.telink.bluetooth.d;

import com.telink.bluetooth.light.DeviceInfo;
import com.telink.util.Event;

public class b_2 extends Event<String> {

    public static final String STATUS_CHANGED = "com.telink.bluetooth.light.EVENT_STATUS_CHANGED";

    private final DeviceInfo args;

    public b_2(String type, DeviceInfo args) {
        super(type);
        this.args = args;
    }

    public DeviceInfo d() {
        return args;
    }
}
