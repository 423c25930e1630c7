/*
 * Builds a one-item command for one device that carries wiringType and colorOrder through
 * LightCommands.buildRawPair.
 */
package welrerio.telinkmeshlight.COMM.Protocol;

import java.util.ArrayList;

public class SetModeCommand extends CommandPackage
{
    public SetModeCommand(final int deviceId, final int deviceType, final int wiringType, final int colorOrder) {
        this.items = new ArrayList<CommandPackage.CommandItem>();
        final CommandItem commandItem = new CommandItem();
        commandItem.deviceId = deviceId;
        commandItem.opcode = -10;
        // The payload is deviceType, the constant 2, wiringType, colorOrder, each cut to 8 bits.
        commandItem.payload = LightCommands.buildRawPair(deviceType, wiringType, colorOrder);
        this.items.add(commandItem);
    }
}
