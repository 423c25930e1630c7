/*
 * Checks PacketCodec's frame format and its reply parser against frames built by hand. A frame
 * starts with 0xDD and a command byte. It holds a little-endian length at offsets 4 and 5 and the
 * JSON from offset 6, and ends with a checksum byte.
 */
package welrerio.telinkmeshlight.Gateway.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PacketCodecTest {

    /** Header 0xDD + command, length little-endian at 4-5, JSON from 6, then the byte sum. */
    @Test
    public void framesCarryLengthAndChecksum() {
        byte[] frame = PacketCodec.buildWifiConfigPacket("home", "secret");
        // 30 bytes, so frame[4] is 30 and frame[5] is 0.
        String json = "{\"SSID\":\"home\",\"PWD\":\"secret\"}";
        assertEquals((byte) 0xDD, frame[0]);
        assertEquals(0x05, frame[1]);
        assertEquals(json.length(), (frame[4] & 0xFF) | (frame[5] & 0xFF) << 8);
        assertEquals(json, new String(frame, 6, json.length()));
        // The checksum is the low 8 bits of the sum of every byte before the last one.
        int sum = 0;
        for (int i = 0; i < frame.length - 1; i++)
            sum += frame[i] & 0xFF;
        assertEquals((byte) sum, frame[frame.length - 1]);
    }

    /** The gateway's IP reply is read; a damaged byte or a length past the end gives null. */
    @Test
    public void replyIsReadOnlyWithGoodChecksumAndLength() {
        byte[] reply = PacketCodec.buildWifiConfigPacket("x", "y");
        byte[] json = "{\"ip\":\"127.0.0.1\"}".getBytes();
        // 6 header bytes, 18 bytes of JSON and 1 checksum byte make 25. The length's high byte at
        // offset 5 stays 0.
        byte[] frame = new byte[7 + json.length];
        System.arraycopy(reply, 0, frame, 0, 4);
        frame[4] = (byte) json.length;
        System.arraycopy(json, 0, frame, 6, json.length);
        frame[frame.length - 1] = PacketCodec.computeChecksum(frame);
        assertEquals("127.0.0.1", PacketCodec.parseResponse(frame));

        // Changes the first quote of the JSON so the checksum no longer matches, and the reply is
        // refused.
        frame[7]++;
        assertNull(PacketCodec.parseResponse(frame));
        frame[7]--;
        // Claims 20 JSON bytes where only 18 are present. The checksum is recomputed, so only the
        // length is wrong.
        frame[4] += 2;
        frame[frame.length - 1] = PacketCodec.computeChecksum(frame);
        assertNull(PacketCodec.parseResponse(frame));
    }
}
