/*
 * Receives raw notification payloads tagged with the UUID of their characteristic.
 */
package com.telink.jisedai.gatt;

import java.util.UUID;

/**
 * gatt 通知回调
 */
public interface NotifyListener {
    void onNotification(UUID uuid, byte[] payload);
}
