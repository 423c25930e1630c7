// Stand-in for the Telink BLE mesh SDK's auto-connect parameters (com.telink.bluetooth.light.e_2, name
// as the callers use it): how often and how long to try to log in to a node of the mesh.
package com.telink.bluetooth.light;

public class e_2 {

    public int retries = 1;
    public int timeoutMillis = 10000;

    /** Login attempts. */
    public e_2 k(int retries) {
        this.retries = retries;
        return this;
    }

    /** Time allowed for one login, in milliseconds. */
    public e_2 j(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
        return this;
    }
}
