/*
 * Hands one value or error from a producer thread to a thread that waits with a timeout, using
 * this instance's monitor. An error takes precedence over a value, and neither flag is ever reset.
 */
package com.telink.jisedai.gatt;

import android.util.Log;

public class ResultHolder<T> {
    private final static String TAG = "com.telink.jisedai.gatt.e";

    T value;

    boolean hasValue = false;

    Throwable error;

    boolean hasError = false;

    /**
     * Waits only once, and a timeout of 0 waits until notified. If the timeout passes with nothing
     * set, the value returned is null.
     */
    public T waitForValue(int timeout) throws Throwable {
        synchronized (this) {
            if (this.hasError) {
                throw this.error;
            } else if (this.hasValue) {
                return this.value;
            } else {
                this.wait(timeout);
                if (this.hasError) {
                    throw this.error;
                } else {
                    return this.value;
                }

            }
        }
    }

    public void setValue(T obj) {
        Log.i(TAG, "set obj " + obj);
        synchronized (this) {
            this.value = obj;
            this.hasValue = true;
            // notify wakes only one thread blocked in waitForValue.
            this.notify();
        }
    }

    public void setError(Throwable error) {
        synchronized (this) {
            this.error = error;
            this.hasError = true;
            this.notify();
        }
    }
}
