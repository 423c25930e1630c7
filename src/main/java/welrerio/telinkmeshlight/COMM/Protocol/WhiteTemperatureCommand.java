package welrerio.telinkmeshlight.COMM.Protocol;

import java.util.ArrayList;

public class WhiteTemperatureCommand extends CommandPackage
{
    public WhiteTemperatureCommand(final int deviceId, final int n, final float n2, final int n3, final int n4) {
        this.items = new ArrayList<CommandPackage.CommandItem>();
        final CommandItem commandItem = new CommandItem();
        commandItem.deviceId = deviceId;
        commandItem.opcode = -19;
        // Produces a 4-byte payload whose first byte is n4 and whose third byte is the mapped n2.
        commandItem.payload = LightCommands.buildWhiteLevel(n, n2, n3, n4);
        this.items.add(commandItem);
    }
}
