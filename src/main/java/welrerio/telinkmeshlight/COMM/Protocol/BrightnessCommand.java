package welrerio.telinkmeshlight.COMM.Protocol;

import welrerio.telinkmeshlight.Devices.device.DeviceType;
import welrerio.telinkmeshlight.Devices.device.DeviceTypeFactory;

import java.util.ArrayList;

public class BrightnessCommand extends CommandPackage
{
    /**
     * The default transition of 0.3f is sent as 3, and the default time is 0.
     */
    public BrightnessCommand(final int n, final boolean b, final int n2) {
        this(n, b, n2, 0.3f);
    }

    public BrightnessCommand(final int n, final boolean b, final int n2, final float n3) {
        this(n, b, n2, n3, 0);
    }

    public BrightnessCommand(final int deviceId, final boolean b, final int n, final float n2, final int n3) {
        this.items = new ArrayList<CommandPackage.CommandItem>();
        final CommandItem commandItem = new CommandItem();
        // The same n both picks the branch and fills the first payload byte.
        final DeviceType create = DeviceTypeFactory.create(n);
        if (create.isTypeB()) {
            commandItem.opcode = -50;
            // Type B uses 1 for on and 2 for off.
            commandItem.payload = new byte[] { (byte)n, b ? (byte)1 : (byte)2 };
        }
        else if (create.isTypeE()) {
            commandItem.opcode = -48;
            // Type E gets a fixed 10-byte payload with no timing; the other types get 9 bytes from
            // buildOnOffWhite.
            commandItem.payload = new byte[] { (byte)n, 1, (byte)(b ? 255 : 0), 0, 0, 0, 0, 0, 0, 0 };
        }
        else {
            commandItem.opcode = -48;
            commandItem.payload = LightCommands.buildOnOffWhite(b, n, n2, n3);
        }
        commandItem.deviceId = deviceId;
        this.items.add(commandItem);
    }
}
