/*
 * Connection state callbacks; onConnecting may be left as is, but the other two must be
 * implemented.
 */
package com.telink.jisedai.gatt;

public abstract class GattStateAdapter {
    public void onConnecting() {
    }

    public abstract void onConnected();

    public abstract void onDisconnected();
}
