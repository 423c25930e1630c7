package welrerio.telinkmeshlight.COMM.Protocol;

import java.util.ArrayList;

public class ColorBrightnessCommand extends CommandPackage
{
    public ColorBrightnessCommand(final int deviceId, final int n, final int n2) {
        this.items = new ArrayList<CommandPackage.CommandItem>();
        final CommandItem commandItem = new CommandItem();
        commandItem.deviceId = deviceId;
        commandItem.opcode = -30;
        commandItem.payload = this.buildBrightnessBytes(n, n2);
        this.items.add(commandItem);
    }

    /**
     * n is sent as a single byte, so only its low 8 bits survive. The fixed 0.2f time becomes 2.
     */
    private byte[] buildBrightnessBytes(final int n, final int n2) {
        return LightCommands.buildBrightnessWhite(n, n2, 0.2f, 0.0f);
    }
}
