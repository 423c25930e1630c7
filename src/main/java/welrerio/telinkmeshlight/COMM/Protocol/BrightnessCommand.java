/*
 * Builds a one-item on/off command for one device and picks one of three payload layouts from the
 * type object made out of deviceType. The layouts are a two-byte form, a ten-byte form with a 255
 * or 0 level, and the nine-byte timed layout from LightCommands.buildOnOffWhite.
 */
package welrerio.telinkmeshlight.COMM.Protocol;

import welrerio.telinkmeshlight.Devices.device.DeviceType;
import welrerio.telinkmeshlight.Devices.device.DeviceTypeFactory;

import java.util.ArrayList;

public class BrightnessCommand extends CommandPackage
{
    public BrightnessCommand(final int deviceId, final boolean on, final int deviceType) {
        // The default transition is 0.3f, which buildOnOffWhite rounds to 3 tenths.
        this(deviceId, on, deviceType, 0.3f);
    }

    public BrightnessCommand(final int deviceId, final boolean on, final int deviceType, final float duration) {
        this(deviceId, on, deviceType, duration, 0);
    }

    public BrightnessCommand(final int deviceId, final boolean on, final int deviceType, final float duration, final int time) {
        this.items = new ArrayList<CommandPackage.CommandItem>();
        final CommandItem commandItem = new CommandItem();
        // The same deviceType both picks the branch and fills the first payload byte.
        final DeviceType type = DeviceTypeFactory.create(deviceType);
        if (type.isTypeB()) {
            commandItem.opcode = -50;
            // On is sent as 1 and off as 2, not as 0.
            commandItem.payload = new byte[] { (byte)deviceType, on ? (byte)1 : (byte)2 };
        }
        else if (type.isTypeE()) {
            commandItem.opcode = -48;
            commandItem.payload = new byte[] { (byte)deviceType, 1, (byte)(on ? 255 : 0), 0, 0, 0, 0, 0, 0, 0 };
        }
        else {
            commandItem.opcode = -48;
            // Only this branch uses duration and time. The other two branches ignore them.
            commandItem.payload = LightCommands.buildOnOffWhite(on, deviceType, duration, time);
        }
        commandItem.deviceId = deviceId;
        this.items.add(commandItem);
    }
}
