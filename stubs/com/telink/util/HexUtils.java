// Stand-in for the Telink BLE mesh SDK's text-to-key helper (com.telink.util.HexUtils).
package com.telink.util;

import java.nio.charset.StandardCharsets;

public final class HexUtils {

    private HexUtils() {
    }

    /** UTF-8 bytes of the text, zero-padded or cut to length (mesh name, password, keys). */
    public static byte[] toBytes(String text, int length) {
        byte[] result = new byte[length];
        if (text != null) {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(bytes, 0, result, 0, Math.min(bytes.length, length));
        }
        return result;
    }
}
