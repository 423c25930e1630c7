// Stand-in for the Telink BLE mesh SDK's auto-connect parameters (named by its use: the app's build has the
// SDK's names scrambled): how often and how long to try to log in to a node of the mesh.
package com.telink.bluetooth.light;

public class LeAutoConnectParameters {

    public int retries = 1;
    public int timeoutMillis = 10000;

    /** Login attempts. */
    public LeAutoConnectParameters setRetries(int retries) {
        this.retries = retries;
        return this;
    }

    /** Time allowed for one login, in milliseconds. */
    public LeAutoConnectParameters setTimeoutMillis(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
        return this;
    }
}
