// Stand-in for the Telink BLE mesh SDK's scan parameters (named by its use: the app's build has the SDK's
// names scrambled): the mesh name and password to look for, and the scan options.
package com.telink.bluetooth.light;

import java.util.HashMap;
import java.util.Map;

public class LeScanParameters {

    public static final String MESH_NAME = "com.telink.bluetooth.light.PARAM_MESH_NAME";
    public static final String MESH_PASSWORD = "com.telink.bluetooth.light.PARAM_MESH_PASSWORD";
    public static final String SINGLE_SCAN = "com.telink.bluetooth.light.PARAM_SCAN_TYPE_SINGLE";
    public static final String TIMEOUT_SECONDS = "com.telink.bluetooth.light.PARAM_SCAN_TIMEOUT_SECONDS";
    public static final String DEVICE_ID = "com.telink.bluetooth.light.PARAM_DEVICE_ID";
    public static final String OFFLINE_TIMEOUT_SECONDS = "com.telink.bluetooth.light.PARAM_OFFLINE_TIMEOUT_SECONDS";

    private final Map<String, Object> values = new HashMap<>();

    /** Sets any parameter by key. */
    public LeScanParameters h(String key, Object value) {
        values.put(key, value);
        return this;
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value == null ? null : value.toString();
    }

    /** Single scan: stop at the first matching node. */
    public LeScanParameters i(boolean singleScan) {
        return h(SINGLE_SCAN, singleScan);
    }

    /** Only the node with this id (MAC), or any when null. */
    public LeScanParameters k(String deviceId) {
        return h(DEVICE_ID, deviceId);
    }

    public LeScanParameters l(String meshName) {
        return h(MESH_NAME, meshName);
    }

    public LeScanParameters m(String meshPassword) {
        return h(MESH_PASSWORD, meshPassword);
    }

    public LeScanParameters n(int timeoutSeconds) {
        return h(TIMEOUT_SECONDS, timeoutSeconds);
    }
}
