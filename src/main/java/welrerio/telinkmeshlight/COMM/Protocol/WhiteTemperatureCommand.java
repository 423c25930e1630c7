package welrerio.telinkmeshlight.COMM.Protocol;

import java.util.ArrayList;

public class WhiteTemperatureCommand extends CommandPackage
{
    public WhiteTemperatureCommand(final int deviceId, final int effect, final float speed, final int brightness, final int deviceType) {
        this.items = new ArrayList<CommandPackage.CommandItem>();
        final CommandItem commandItem = new CommandItem();
        commandItem.deviceId = deviceId;
        commandItem.opcode = -19;
        // Produces a 4-byte payload whose first byte is deviceType and whose third byte is the
        // mapped speed.
        commandItem.payload = LightCommands.buildWhiteLevel(effect, speed, brightness, deviceType);
        this.items.add(commandItem);
    }
}
