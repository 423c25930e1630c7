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
    public LeScanParameters set(String key, Object value) {
        values.put(key, value);
        return this;
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value == null ? null : value.toString();
    }

    /** Single scan: stop at the first matching node. */
    public LeScanParameters setSingleScan(boolean singleScan) {
        return set(SINGLE_SCAN, singleScan);
    }

    /** Only the node with this id (MAC), or any when null. */
    public LeScanParameters setDeviceId(String deviceId) {
        return set(DEVICE_ID, deviceId);
    }

    public LeScanParameters setMeshName(String meshName) {
        return set(MESH_NAME, meshName);
    }

    public LeScanParameters setMeshPassword(String meshPassword) {
        return set(MESH_PASSWORD, meshPassword);
    }

    public LeScanParameters setTimeoutSeconds(int timeoutSeconds) {
        return set(TIMEOUT_SECONDS, timeoutSeconds);
    }
}
