package welrerio.telinkmeshlight.COMM.Protocol;

import java.util.ArrayList;

public class RgbCommand extends CommandPackage
{
    /**
     * n3 fills the first payload byte and n2 is the transition. The extra time and level fields
     * are sent as 0.
     */
    public RgbCommand(final int deviceId, final int n, final float n2, final int n3) {
        this.items = new ArrayList<CommandPackage.CommandItem>();
        final CommandItem commandItem = new CommandItem();
        commandItem.deviceId = deviceId;
        commandItem.opcode = -54;
        commandItem.payload = this.buildRgbBytes(n, n2, n3);
        this.items.add(commandItem);
    }

    /**
     * n4 fills the time field and n5 fills the level field, in tenths (1.5 becomes 15).
     */
    public RgbCommand(final int deviceId, final int n, final float n2, final float n4, final float n5, final int n3) {
        this.items = new ArrayList<CommandPackage.CommandItem>();
        final CommandItem commandItem = new CommandItem();
        commandItem.deviceId = deviceId;
        commandItem.opcode = -54;
        commandItem.payload = this.buildRgbWithLevelBytes(n, n2, n3, n4, n5);
        this.items.add(commandItem);
    }

    /**
     * The payload is stored as given, without any length check.
     */
    public RgbCommand(final int deviceId, final byte[] payload) {
        this.items = new ArrayList<CommandPackage.CommandItem>();
        final CommandItem commandItem = new CommandItem();
        commandItem.deviceId = deviceId;
        commandItem.opcode = -54;
        commandItem.payload = payload;
        this.items.add(commandItem);
    }

    private byte[] buildRgbBytes(final int n, final float n2, final int n3) {
        return LightCommands.buildRgbWithLevel(n, n3, n2, 0.0f, 0.0f);
    }

    private byte[] buildRgbWithLevelBytes(final int n, final float n2, final int n3, final float n4, final float n5) {
        return LightCommands.buildRgbWithLevel(n, n3, n2, n4, n5);
    }
}
