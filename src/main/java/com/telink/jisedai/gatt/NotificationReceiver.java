/*
 * Turns each incoming NotificationInfo into a model through the given parser and stores it in a
 * ResultHolder. Another thread can then block in waitForNotification until a model arrives.
 */
package com.telink.jisedai.gatt;

import android.util.Log;

import androidx.core.util.Consumer;

import com.telink.bluetooth.light.NotificationInfo;
import com.telink.bluetooth.light.NotificationParser;

import java.util.Objects;

public class NotificationReceiver<T> implements NotificationListener {

    private final static String TAG = "com.telink.jisedai.gatt.g";

    private ResultHolder<T> holder = new ResultHolder<>();
    private NotificationParser<T> parser;

    private Consumer<T> consumer;

    public NotificationReceiver(NotificationParser<T> parser) {
        this.parser = parser;
    }

    @Override
    public void onNotify(NotificationInfo info) {
        Log.i(TAG, "onReceive : " + info.toString());
        final T model = parser.parse(info);
        if (consumer != null) {
            consumer.accept(model);
        }
        holder.setValue(model);
    }

    /**
     * Returns null on timeout, on a stored error or on interruption, and in the last case it
     * restores the thread's interrupt flag. Once any notification has arrived, later calls at once
     * return the newest model.
     */
    public T waitForNotification(int timeout) {
        try {
            return holder.waitForValue(timeout);
        } catch (Throwable e) {
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            Log.i(TAG, String.valueOf(e.getMessage()));
            return null;
        }
    }
}
