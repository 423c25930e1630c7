/*
 * Builds a single-item colour command for one device, and all three constructors use the same
 * opcode. The first two build a ten-byte payload through LightCommands.buildRgbWithLevel, while
 * the third sends a payload made by the caller as given.
 */
package welrerio.telinkmeshlight.COMM.Protocol;

import java.util.ArrayList;

public class RgbCommand extends CommandPackage
{
    /**
     * deviceType fills the first payload byte and duration is the transition. The extra time and
     * level fields are sent as 0.
     */
    public RgbCommand(final int deviceId, final int color, final float duration, final int deviceType) {
        this.items = new ArrayList<CommandPackage.CommandItem>();
        final CommandItem commandItem = new CommandItem();
        commandItem.deviceId = deviceId;
        commandItem.opcode = -54;
        commandItem.payload = this.buildRgbBytes(color, duration, deviceType);
        this.items.add(commandItem);
    }

    /**
     * time fills the time field and level fills the level field, in tenths (1.5 becomes 15).
     */
    public RgbCommand(final int deviceId, final int color, final float duration, final float time, final float level, final int deviceType) {
        this.items = new ArrayList<CommandPackage.CommandItem>();
        final CommandItem commandItem = new CommandItem();
        commandItem.deviceId = deviceId;
        commandItem.opcode = -54;
        commandItem.payload = this.buildRgbWithLevelBytes(color, duration, deviceType, time, level);
        this.items.add(commandItem);
    }

    /**
     * The array is stored as passed, so later changes by the caller show up in the item.
     */
    public RgbCommand(final int deviceId, final byte[] payload) {
        this.items = new ArrayList<CommandPackage.CommandItem>();
        final CommandItem commandItem = new CommandItem();
        commandItem.deviceId = deviceId;
        commandItem.opcode = -54;
        commandItem.payload = payload;
        this.items.add(commandItem);
    }

    private byte[] buildRgbBytes(final int color, final float duration, final int deviceType) {
        // duration in tenths goes to bytes 7 and 8, so 0.5f gives 5.
        return LightCommands.buildRgbWithLevel(color, deviceType, duration, 0.0f, 0.0f);
    }

    private byte[] buildRgbWithLevelBytes(final int color, final float duration, final int deviceType, final float time, final float level) {
        // A level above 25.5 overflows its single byte: 30.0 gives 300, which is sent as 44.
        return LightCommands.buildRgbWithLevel(color, deviceType, duration, time, level);
    }
}
