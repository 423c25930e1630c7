/*
 * Converts between raw values and addresses. The Wi-Fi connection's int address becomes a dotted
 * IPv4 string and then an InetAddress, MAC text is split into bytes, and a byte range becomes an
 * InetAddress. The two lookups print the stack trace and return null when InetAddress.getByName
 * fails.
 */
package welrerio.telinkmeshlight.Gateway.checksum;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetAddressUtils {
    private static String intToIp(int address) {

        byte[] bytes = intToBytes(address);
        int length = bytes.length;
        String res = "";
        while (length-- > 0) {
            res += bytes[length] & 0xFF;
            if (length > 0) {
                res += ".";
            }
        }
        return res;
    }

    private static byte[] intToBytes(int value) {
        byte[] src = new byte[4];
        int len = 4;
        for (int i = 0; i < len; i++) {
            src[i] = (byte) ((value >>> 8 * (len - i - 1)) & 0xFF);
        }
        return src;
    }

    public static InetAddress getDeviceIp(Context context) {
        WifiManager wifiManager = (WifiManager) context.
                getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        String ip = intToIp(ipAddress);

        InetAddress inet = null;
        try {
            inet = InetAddress.getByName(ip);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return inet;
    }

    /**
     * Each colon-separated part is parsed as hexadecimal and cast to a byte. The array has one
     * byte per part, a part above ff keeps only its low eight bits, and a non-hex part throws
     * NumberFormatException.
     */
    public static byte[] parseMac(String mac) {

        String[] macAddressParts = mac.split(":");

        // convert hex string to byte values

        byte[] macAddressBytes = new byte[macAddressParts.length];

        for (int i = 0; i < macAddressParts.length; i++) {

            Integer hex = Integer.parseInt(macAddressParts[i], 16);

            macAddressBytes[i] = (byte) hex.intValue();

        }
        return macAddressBytes;
    }

    public static InetAddress bytesToIp(byte[] addr,int offset,int len) {
        StringBuilder ip = new StringBuilder();

        for (int i = 0; i < len; i++) {
            int t = addr[offset+i]&0xFF;
            ip.append(Integer.toString(t));
            if (i != len-1) {
                ip.append('.');
            }
        }
        InetAddress inet = null;
        try {
            inet = InetAddress.getByName(ip.toString());
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return inet;
    }
}
