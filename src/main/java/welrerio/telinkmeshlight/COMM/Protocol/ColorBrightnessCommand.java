package welrerio.telinkmeshlight.COMM.Protocol;

import java.util.ArrayList;

public class ColorBrightnessCommand extends CommandPackage
{
    public ColorBrightnessCommand(final int deviceId, final int brightness, final int deviceType) {
        this.items = new ArrayList<CommandPackage.CommandItem>();
        final CommandItem commandItem = new CommandItem();
        commandItem.deviceId = deviceId;
        commandItem.opcode = -30;
        commandItem.payload = this.buildBrightnessBytes(brightness, deviceType);
        this.items.add(commandItem);
    }

    /**
     * brightness is sent as a single byte, so only its low 8 bits survive. The fixed 0.2f time becomes 2.
     */
    private byte[] buildBrightnessBytes(final int brightness, final int deviceType) {
        return LightCommands.buildBrightnessWhite(brightness, deviceType, 0.2f, 0.0f);
    }
}
