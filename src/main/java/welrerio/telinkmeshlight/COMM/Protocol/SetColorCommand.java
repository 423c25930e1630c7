package welrerio.telinkmeshlight.COMM.Protocol;

import java.util.ArrayList;

public class SetColorCommand extends CommandPackage
{
    public SetColorCommand(final int deviceId, final int n, final float n2, final float n3) {
        this.items = new ArrayList<CommandPackage.CommandItem>();
        final CommandItem commandItem = new CommandItem();
        commandItem.deviceId = deviceId;
        commandItem.opcode = -30;
        // n2 and n3 are the value and the fraction, and n fills the first byte. The fixed 0.2f
        // time becomes 2.
        commandItem.payload = LightCommands.buildWhite(n2, n3, n, 0.2f, 0.0f);
        this.items.add(commandItem);
    }
}
