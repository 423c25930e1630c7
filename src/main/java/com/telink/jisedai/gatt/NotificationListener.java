package com.telink.jisedai.gatt;

import com.telink.bluetooth.light.NotificationInfo;

/**
 * 通知监听
 */
public interface NotificationListener {
    /**
     * @param info 通知
     */
    void onNotify(NotificationInfo info);

}
