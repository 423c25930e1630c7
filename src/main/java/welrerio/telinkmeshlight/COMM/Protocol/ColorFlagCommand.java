package welrerio.telinkmeshlight.COMM.Protocol;

import android.graphics.Color;

import java.util.ArrayList;

public class ColorFlagCommand extends CommandPackage
{
    public ColorFlagCommand(final int deviceId, final int n, final boolean b, final boolean b2, final int n2, final int n3, final int n4, final int n5, final int n6) {
        this.items = new ArrayList<CommandPackage.CommandItem>();
        final CommandItem commandItem = new CommandItem();
        commandItem.deviceId = deviceId;
        commandItem.opcode = -54;
        commandItem.payload = this.buildFlagBytes(n, b, b2, n2, n3, n4, n5, n6);
        this.items.add(commandItem);
    }

    private byte[] buildFlagBytes(final int n, final boolean b, final boolean b2, final int n2, final int n3, final int n4, final int n5, final int n6) {
        final byte[] array = new byte[10];
        array[0] = (byte)n;
        // Bit 7 is set when b is true, and bit 6 is set when b2 is false. The low six bits take n2
        // masked to 0..63. For example, b=true, b2=false and n2=5 give 0xC5, while n2=64 gives 0.
        array[1] = (byte)((b ? 1 : 0) << 7 | (b2 ? 0 : 1) << 6 | (n2 & 0x3F));
        array[2] = (byte)Color.red(n3);
        array[3] = (byte)Color.green(n3);
        array[4] = (byte)Color.blue(n3);
        array[5] = (byte)Color.red(n4);
        array[6] = (byte)Color.green(n4);
        array[7] = (byte)Color.blue(n4);
        array[8] = (byte)n5;
        // The last byte is always 100.
        array[9] = (byte)100;
        return array;
    }
}
