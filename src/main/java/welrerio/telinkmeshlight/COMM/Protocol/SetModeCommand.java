package welrerio.telinkmeshlight.COMM.Protocol;

import java.util.ArrayList;

public class SetModeCommand extends CommandPackage
{
    public SetModeCommand(final int deviceId, final int n, final int n2, final int n3) {
        this.items = new ArrayList<CommandPackage.CommandItem>();
        final CommandItem commandItem = new CommandItem();
        commandItem.deviceId = deviceId;
        commandItem.opcode = -10;
        // The payload is n, the constant 2, n2, n3, each cut to 8 bits.
        commandItem.payload = LightCommands.buildRawPair(n, n2, n3);
        this.items.add(commandItem);
    }
}
