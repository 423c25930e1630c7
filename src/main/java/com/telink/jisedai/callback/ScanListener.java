/*
 * Callbacks from Scanner: devices that match, and scan failures carrying an error code.
 */
package com.telink.jisedai.callback;

import com.telink.jisedai.BleDevice;

/**
 * 扫描设备监听类
 */
public interface ScanListener {
    void onError(Exception e);

    /**
     * @param device 发现的设备
     */
    void onDeviceFound(BleDevice device);
}
