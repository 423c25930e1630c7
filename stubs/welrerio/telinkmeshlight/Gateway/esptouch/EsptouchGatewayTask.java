// Stand-in for Espressif's EspTouch (SmartConfig) library. It sends the Wi-Fi name, password and
// router BSSID to a gateway waiting for them on UDP port 7001 and waits for the gateway's answer
// on UDP port 18266 (1 byte, its 6-byte BSSID, its 4-byte IP). The real library spreads the data
// over broadcast packet lengths; on this machine the gateway (stubs/standin/gateway) is reached on
// 127.0.0.1 only, so the broadcast flag changes nothing here.
package welrerio.telinkmeshlight.Gateway.esptouch;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import welrerio.telinkmeshlight.Gateway.checksum.NetAddressUtils;

public class EsptouchGatewayTask {
    public static final int DEVICE_PORT = 7001;
    public static final int REPLY_PORT = 18266;
    private static final int TIMEOUT_MS = 20000;

    private final byte[] ssid;
    private final byte[] bssid;
    private final byte[] password;

    public EsptouchGatewayTask(byte[] ssid, byte[] bssid, byte[] password, Context context) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.password = password;
    }

    public void setBroadcast(boolean broadcast) {
        // the gateway is on loopback: one address either way
    }

    /**
     * Blocks until expected gateways answered or the time is up; a run with no answer gives one
     * failed result.
     */
    public List<EsptouchResult> execute(int expected) throws Exception {
        List<EsptouchResult> results = new ArrayList<>();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(ssid.length);
        out.write(ssid);
        out.write(password.length);
        out.write(password);
        out.write(bssid);
        byte[] data = out.toByteArray();
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        try (DatagramSocket socket = new DatagramSocket(null)) {
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(loopback, REPLY_PORT));
            socket.setSoTimeout(500);
            long end = System.currentTimeMillis() + TIMEOUT_MS;
            byte[] buffer = new byte[64];
            while (results.size() < expected && System.currentTimeMillis() < end) {
                socket.send(new DatagramPacket(data, data.length, loopback, DEVICE_PORT));
                try {
                    DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                    socket.receive(reply);
                    if (reply.getLength() == 11) {
                        results.add(new EsptouchResult(true, false, NetAddressUtils.bytesToIp(buffer, 7, 4)));
                    }
                } catch (SocketTimeoutException e) {
                    // send again
                }
            }
        }
        if (results.isEmpty())
            results.add(new EsptouchResult(false, false, null));
        return results;
    }
}
