package welrerio.telinkmeshlight.COMM.Protocol;

import java.util.ArrayList;

public class ColorPairCommand extends CommandPackage
{
    public ColorPairCommand(final int deviceId, final int deviceType, final int mode, final int foreColor, final int backColor, final int speed, final int direction) {
        this.items = new ArrayList<CommandPackage.CommandItem>();
        final CommandItem commandItem = new CommandItem();
        commandItem.deviceId = deviceId;
        commandItem.opcode = -9;
        // A 10-byte payload: deviceType and mode, then RGB of foreColor and of backColor, then speed
        // and direction.
        commandItem.payload = LightCommands.buildDualColor(deviceType, mode, foreColor, backColor, speed, direction);
        this.items.add(commandItem);
    }
}
