package welrerio.telinkmeshlight.COMM.Protocol;

import java.util.ArrayList;

public class ColorPresetCommand extends CommandPackage
{
    public ColorPresetCommand(final int deviceId, final int n, final int n2) {
        this.items = new ArrayList<CommandPackage.CommandItem>();
        final CommandItem commandItem = new CommandItem();
        commandItem.deviceId = deviceId;
        commandItem.opcode = -30;
        // Sends colour n with n2 as the first byte. The fixed 0.2f time becomes 2.
        commandItem.payload = this.buildBytes(n, n2);
        this.items.add(commandItem);
    }

    private byte[] buildBytes(final int n, final int n2) {
        return LightCommands.buildRgb(n, n2, 0.2f, 0.0f);
    }
}
