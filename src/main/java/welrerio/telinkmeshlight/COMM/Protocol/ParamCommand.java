/*
 * Builds a single-item command for one device whose two-byte payload is deviceType and value, each
 * cut to its low 8 bits, so a value of 300 becomes 44.
 */
package welrerio.telinkmeshlight.COMM.Protocol;

import java.util.ArrayList;

public class ParamCommand extends CommandPackage
{
    public ParamCommand(final int deviceId, final int deviceType, final int value) {
        this.items = new ArrayList<CommandPackage.CommandItem>();
        final CommandItem commandItem = new CommandItem();
        commandItem.deviceId = deviceId;
        commandItem.opcode = -2;
        commandItem.payload = new byte[] { (byte)deviceType, (byte)value };
        this.items.add(commandItem);
    }
}
