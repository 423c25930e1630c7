// Stand-in for the Telink BLE mesh SDK's array helpers (com.telink.util.ArrayUtils).
package com.telink.util;

public final class ArrayUtils {

    private ArrayUtils() {
    }

    /** Reverses a[from..to] (both inclusive) in place. */
    public static byte[] reverse(byte[] a, int from, int to) {
        return ByteArrays.reverseRange(a, from, to);
    }

    public static boolean equals(byte[] a, byte[] b) {
        return ByteArrays.contentEquals(a, b);
    }
}
