/*
 * The lifecycle states that a GATT connection can be in.
 */
package com.telink.jisedai.gatt;

public enum ConnectStatus {
    CONNECTING,
    CONNECTED,
    DISCONNECT,
    PREPARED,
}
