package welrerio.telinkmeshlight.COMM.Protocol;

import welrerio.telinkmeshlight.data.model.ItemList;

import java.util.ArrayList;

public class PresetCommand extends CommandPackage
{
    public PresetCommand(final int deviceId, final ItemList itemList, final int deviceType) {
        this.items = new ArrayList<CommandPackage.CommandItem>();
        final CommandItem commandItem = new CommandItem();
        commandItem.deviceId = deviceId;
        commandItem.opcode = -53;
        // The payload's first byte comes from deviceType, not from deviceId. deviceId only sets the
        // item field.
        commandItem.payload = this.buildScheduleBytes(itemList, deviceType);
        this.items.add(commandItem);
    }

    private byte[] buildScheduleBytes(final ItemList itemList, final int deviceType) {
        // The ItemList needs at least 16 items with binary-string notes, or this throws.
        return LightCommands.buildTimetable(itemList, deviceType);
    }
}
