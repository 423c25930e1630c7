/*
 * Builds status-query items that carry the fixed two-byte payload 16, 1, either for one device id
 * or for each device in a list, addressed by its number.
 */
package welrerio.telinkmeshlight.COMM.Protocol;

import welrerio.telinkmeshlight.Devices.BaseDevice;

import java.util.ArrayList;

public class QueryStatusCommand extends CommandPackage
{
    public QueryStatusCommand(final int deviceId) {
        this.items = new ArrayList<CommandPackage.CommandItem>();
        final CommandItem commandItem = new CommandItem();
        commandItem.deviceId = deviceId;
        commandItem.opcode = -35;
        commandItem.payload = new byte[] { 16, 1 };
        this.items.add(commandItem);
    }

    public QueryStatusCommand(final ArrayList<BaseDevice> list) {
        this.items = new ArrayList<CommandPackage.CommandItem>();
        for (final BaseDevice baseDevice : list) {
            final CommandItem commandItem = new CommandItem();
            commandItem.deviceId = baseDevice.getNumber();
            commandItem.opcode = -35;
            // Each item gets its own array, and an empty list yields no items.
            commandItem.payload = new byte[] { 16, 1 };
            this.items.add(commandItem);
        }
    }
}
