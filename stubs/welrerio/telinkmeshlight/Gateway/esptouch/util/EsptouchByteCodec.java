// Stand-in for Espressif's EspTouch (SmartConfig) library: text to the bytes it sends.
package welrerio.telinkmeshlight.Gateway.esptouch.util;

import java.nio.charset.StandardCharsets;

public class EsptouchByteCodec {
    public static byte[] toBytes(String text) {
        return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
    }
}
