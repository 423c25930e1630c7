package welrerio.telinkmeshlight.COMM.Protocol;

import android.graphics.Color;

import java.util.ArrayList;

public class ColorFlagCommand extends CommandPackage
{
    public ColorFlagCommand(final int deviceId, final int deviceType, final boolean onState, final boolean isSync, final int speed, final int firstColor, final int secondColor, final int sensitivity, final int unused) {
        this.items = new ArrayList<CommandPackage.CommandItem>();
        final CommandItem commandItem = new CommandItem();
        commandItem.deviceId = deviceId;
        commandItem.opcode = -54;
        commandItem.payload = this.buildFlagBytes(deviceType, onState, isSync, speed, firstColor, secondColor, sensitivity, unused);
        this.items.add(commandItem);
    }

    private byte[] buildFlagBytes(final int deviceType, final boolean onState, final boolean isSync, final int speed, final int firstColor, final int secondColor, final int sensitivity, final int unused) {
        final byte[] array = new byte[10];
        array[0] = (byte)deviceType;
        // Bit 7 is set when onState is true, and bit 6 is set when isSync is false. The low six bits
        // take speed masked to 0..63. For example, onState=true, isSync=false and speed=5 give 0xC5,
        // while speed=64 gives 0.
        array[1] = (byte)((onState ? 1 : 0) << 7 | (isSync ? 0 : 1) << 6 | (speed & 0x3F));
        array[2] = (byte)Color.red(firstColor);
        array[3] = (byte)Color.green(firstColor);
        array[4] = (byte)Color.blue(firstColor);
        array[5] = (byte)Color.red(secondColor);
        array[6] = (byte)Color.green(secondColor);
        array[7] = (byte)Color.blue(secondColor);
        array[8] = (byte)sensitivity;
        // The last byte is always 100.
        array[9] = (byte)100;
        return array;
    }
}
