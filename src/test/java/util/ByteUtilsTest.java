package util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import welrerio.telinkmeshlight.COMM.parser.DateParser;

public class ByteUtilsTest {

    /** Mesh numbers go low byte first; two-byte fields read back unsigned. */
    @Test
    public void numbersAreLittleEndian() {
        assertArrayEquals(new byte[]{(byte) 0xE8, 0x07, 0, 0}, ByteUtils.intToBytes(2024));
        assertEquals(2024, ByteUtils.toInt(new byte[]{(byte) 0xE8, 0x07}));
        assertEquals(0xFFFF, ByteUtils.toInt(new byte[]{(byte) 0xFF, (byte) 0xFF}));
        assertEquals("E8070000", ByteUtils.toHexString(ByteUtils.intToBytes(2024)));
        assertArrayEquals(new byte[]{0x0A, (byte) 0xFF}, ByteUtils.hexToBytes("0aff"));
    }

    /** The clock payload the app sends (year via intToBytes) reads back as the same time. */
    @Test
    public void deviceClockRoundTrip() {
        byte[] year = ByteUtils.intToBytes(2024);
        byte[] payload = {year[0], year[1], 3, 5, 7, 8, 9, 0};
        assertEquals("2024-03-05 07:08:09", DateParser.parseDate(payload));
    }
}
