/*
 * Builds a single-item command for one device through LightCommands.buildWhite, where value
 * becomes a whole percent in byte 2 and fraction becomes a rounded percent in byte 3.
 */
package welrerio.telinkmeshlight.COMM.Protocol;

import java.util.ArrayList;

public class SetColorCommand extends CommandPackage
{
    public SetColorCommand(final int deviceId, final int deviceType, final float value, final float fraction) {
        this.items = new ArrayList<CommandPackage.CommandItem>();
        final CommandItem commandItem = new CommandItem();
        commandItem.deviceId = deviceId;
        commandItem.opcode = -30;
        // deviceType fills the first byte. The fixed 0.2f time becomes 2.
        commandItem.payload = LightCommands.buildWhite(value, fraction, deviceType, 0.2f, 0.0f);
        this.items.add(commandItem);
    }
}
