/*
 * Operations on one GATT connection: connect and disconnect, reads and writes by characteristic
 * UUID, connection state, notification and state listeners, and the target BleDevice.
 */
package com.telink.jisedai.gatt;

import com.telink.jisedai.BleDevice;

import java.util.UUID;

public interface GattController {

    byte[] read(UUID uuid);

    void write(UUID uuid, byte[] payload, boolean noResponse);

    void disconnect();

    void setNotifyListener(NotifyListener notifyListener);

    void setStateListener(GattStateAdapter gattStateListener);

    BleDevice getDevice();

    void setDevice(BleDevice device);

    boolean isConnected();

    /**
     * 连接
     */
    void connect();
}
