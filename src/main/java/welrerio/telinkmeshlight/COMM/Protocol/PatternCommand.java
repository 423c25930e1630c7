package welrerio.telinkmeshlight.COMM.Protocol;

import java.util.ArrayList;

public class PatternCommand extends CommandPackage
{
    public PatternCommand(final int deviceId, final int deviceType, final int mode, final int[] items, final int brightness, final int speed) {
        this.items = new ArrayList<CommandPackage.CommandItem>();
        final CommandItem commandItem = new CommandItem();
        commandItem.deviceId = deviceId;
        commandItem.opcode = -19;
        // Only the first six entries of items are sent; fewer than six throws.
        commandItem.payload = LightCommands.buildSixChannel(deviceType, mode, items, brightness, speed);
        this.items.add(commandItem);
    }
}
