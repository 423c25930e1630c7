// Stand-in for the Telink BLE mesh SDK's byte helpers (named by their use: the app's build has the SDK's names
// scrambled).
package com.telink.util;

public final class ByteConverter {

    private ByteConverter() {
    }

    /** Big-endian bytes to int. */
    public static int toInt(byte[] data) {
        int value = 0;
        for (byte b : data) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    /** The low 16 bits of the value, big-endian: toShortBytes(0x1234) = {0x12, 0x34}. */
    public static byte[] toShortBytes(int value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    /** Hex text without separators, e.g. "0a1b". */
    public static String toHexString(byte[] data) {
        return ByteUtils.toHexString(data);
    }
}
