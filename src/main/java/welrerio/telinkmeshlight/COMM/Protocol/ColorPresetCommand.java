/*
 * Wraps an RGB colour into a single-item command for one device, using the nine-byte layout from
 * LightCommands.buildRgb.
 */
package welrerio.telinkmeshlight.COMM.Protocol;

import java.util.ArrayList;

public class ColorPresetCommand extends CommandPackage
{
    public ColorPresetCommand(final int deviceId, final int color, final int deviceType) {
        this.items = new ArrayList<CommandPackage.CommandItem>();
        final CommandItem commandItem = new CommandItem();
        commandItem.deviceId = deviceId;
        commandItem.opcode = -30;
        // Sends color with deviceType as the first byte. The fixed 0.2f time becomes 2.
        commandItem.payload = this.buildBytes(color, deviceType);
        this.items.add(commandItem);
    }

    private byte[] buildBytes(final int color, final int deviceType) {
        // A param of 0.0f gives zero time bytes. Only the red, green and blue channels of color
        // are sent, so alpha is dropped.
        return LightCommands.buildRgb(color, deviceType, 0.2f, 0.0f);
    }
}
