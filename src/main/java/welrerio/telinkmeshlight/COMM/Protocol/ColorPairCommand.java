package welrerio.telinkmeshlight.COMM.Protocol;

import java.util.ArrayList;

public class ColorPairCommand extends CommandPackage
{
    public ColorPairCommand(final int deviceId, final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        this.items = new ArrayList<CommandPackage.CommandItem>();
        final CommandItem commandItem = new CommandItem();
        commandItem.deviceId = deviceId;
        commandItem.opcode = -9;
        // A 10-byte payload: n and n2, then RGB of n3 and of n4, then n5 and n6.
        commandItem.payload = LightCommands.buildDualColor(n, n2, n3, n4, n5, n6);
        this.items.add(commandItem);
    }
}
