// Stand-in for the Telink BLE mesh SDK's hex formatting helpers (com.telink.util.ByteUtils).
package com.telink.util;

public final class ByteUtils {

    private ByteUtils() {
    }

    private static String hex(byte[] data, String separator) {
        if (data == null) return null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            if (i > 0) sb.append(separator);
            sb.append(String.format("%02x", data[i] & 0xFF));
        }
        return sb.toString();
    }

    /** "0a1b2c" */
    public static String toHexString(byte[] data) {
        return hex(data, "");
    }

    /** "0a 1b 2c" */
    public static String bytesToHexString(byte[] data) {
        return hex(data, " ");
    }

    /** "0a:1b:2c" */
    public static String format(byte[] data) {
        return hex(data, ":");
    }
}
