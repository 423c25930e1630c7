// Stand-in for the Telink BLE mesh SDK's byte array helpers (com.telink.util.ByteArrays).
package com.telink.util;

import java.util.Arrays;

public final class ByteArrays {

    private ByteArrays() {
    }

    /** Reverses a[from..to] (both inclusive) in place. */
    public static byte[] reverseRange(byte[] a, int from, int to) {
        while (from < to) {
            byte tmp = a[from];
            a[from++] = a[to];
            a[to--] = tmp;
        }
        return a;
    }

    public static byte[] reversedCopy(byte[] a) {
        byte[] copy = a.clone();
        return reverseRange(copy, 0, copy.length - 1);
    }

    public static boolean contentEquals(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }
}
