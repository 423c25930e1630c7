/*
 * Computes an 8-bit checksum through the java.util.zip.Checksum interface from a 256-entry table,
 * filled once by shifting each index right eight times and XORing 0x8C whenever a 1 bit drops out.
 * updateBytes and update(int) both route into update(byte[], int, int), getValue reads only the
 * low byte of crc, and reset sets it back to zero.
 */
package welrerio.telinkmeshlight.Gateway.checksum;

import java.util.zip.Checksum;

public class Crc8 implements Checksum {
    private static final short[] CRC_TABLE = new short[256];
    private final short initValue = 0;
    private short crc;

    static {
        for (int i = 0; i < 256; i++) {
            int crc = i;

            for (int j = 0; j < 8; j++) {
                boolean lowBit = (((crc & 1) != 0) ? true : false);
                crc >>>= 1;
                if (lowBit) {
                    crc ^= 0x8C;
                }
            }
            CRC_TABLE[i] = (short) crc;
        }
    }

    public Crc8() {
        this.crc = 0;
    }

    public void updateBytes(byte[] bytes) {
        update(bytes, 0, bytes.length);
    }


    @Override
    public long getValue() {
        return crc & 0xFF;
    }

    @Override
    public void reset() {
        crc = initValue;
    }

    @Override
    public void update(int b) {
        update(new byte[]{(byte) b}, 0, 1);
    }

    @Override
    public void update(byte[] buffer, int offset, int len) {
        for (int i = 0; i < len; i++) {
            byte b = buffer[i + offset];
            // Table entries fit in eight bits and crc << 8 has a zero low byte, so after each step
            // the low byte of crc equals the looked-up entry, and only that byte ever feeds the
            // next index.
            crc = (short) (CRC_TABLE[(b ^ crc) & 0xFF] ^ (crc << 8));
        }
    }
}
