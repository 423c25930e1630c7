package welrerio.telinkmeshlight.COMM.Protocol;

import java.util.ArrayList;

public class PatternCommand extends CommandPackage
{
    public PatternCommand(final int deviceId, final int n, final int n2, final int[] array, final int n3, final int n4) {
        this.items = new ArrayList<CommandPackage.CommandItem>();
        final CommandItem commandItem = new CommandItem();
        commandItem.deviceId = deviceId;
        commandItem.opcode = -19;
        // Only the first six entries of array are sent; fewer than six throws.
        commandItem.payload = LightCommands.buildSixChannel(n, n2, array, n3, n4);
        this.items.add(commandItem);
    }
}
