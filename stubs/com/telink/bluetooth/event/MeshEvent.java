// Stand-in for the Telink BLE mesh SDK's mesh event (named by its use: the app's build has the SDK's
// names scrambled): the mesh was not found (offline) or the scan/login failed (error).
package com.telink.bluetooth.event;

import com.telink.util.Event;

public class MeshEvent extends Event<String> {

    public static final String OFFLINE = "com.telink.bluetooth.light.EVENT_OFFLINE";
    public static final String ERROR = "com.telink.bluetooth.light.EVENT_ERROR";

    public MeshEvent(String type) {
        super(type);
    }
}
