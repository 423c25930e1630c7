/*
 * Decodes the low four bits of the raw brightness byte into four boolean flags, each exposed as a
 * field and a getter; the item has an empty title and no scale, so callers read the flags
 * directly.
 */
package welrerio.telinkmeshlight.Devices.state;

import android.content.Context;

import welrerio.telinkmeshlight.COMM.status.StateItem;

public class FlagsStateInfo extends StateItem {
    public boolean bit8 = false;
    public boolean bit4 = false;
    public boolean bit2 = false;
    public boolean bit1 = false;


    public FlagsStateInfo(StateData state) {
        super(state);
    }

    public static FlagsStateInfo parseFlags(StateData state) {
        FlagsStateInfo info = new FlagsStateInfo(state);


        int rawByte = (int)state.brightnessRaw & 0xFF;

        // Only the low nibble is kept; for raw 0x0A, bit8 and bit2 come out true, bit4 and bit1
        // false.
        int masked = rawByte & 0x0F;


        info.bit8 = (masked & 0x08) != 0;
        info.bit4 = (masked & 0x04) != 0;
        info.bit2 = (masked & 0x02) != 0;
        info.bit1 = (masked & 0x01) != 0;

        return info;
    }

    @Override
    public String getTitle(Context context) {
        return "";
    }

    @Override
    public float getScale() {
        return -1.0f;
    }

    public boolean getBit8() {
        return bit8;
    }
    public boolean getBit4() {
        return bit4;
    }
    public boolean getBit2() {
        return bit2;
    }
    public boolean getBit1() {
        return bit1;
    }
}
