// Stand-in for Espressif's EspTouch (SmartConfig) library: one result of a provisioning run.
package welrerio.telinkmeshlight.Gateway.esptouch;

import java.net.InetAddress;

/**
 * Immutable provisioning outcome: success and cancel flags plus the gateway address, possibly
 * null.
 */
public class EsptouchResult {
    private final boolean succeed;
    private final boolean cancelled;
    private final InetAddress inetAddress;

    public EsptouchResult(boolean succeed, boolean cancelled, InetAddress inetAddress) {
        this.succeed = succeed;
        this.cancelled = cancelled;
        this.inetAddress = inetAddress;
    }

    public boolean isSucceed() {
        return succeed;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public InetAddress getInetAddress() {
        return inetAddress;
    }
}
