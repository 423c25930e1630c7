/*
 * Builds group-membership commands with one item per device. Each item is addressed by the
 * device's number and carries a three-byte payload built from the change type and the group number
 * n. The list constructor gives an empty item list for an empty list.
 */
package welrerio.telinkmeshlight.COMM.Protocol;

import util.ByteUtils;
import welrerio.telinkmeshlight.Devices.BaseDevice;

import java.util.ArrayList;

public class CommandPackageAddorDeleteGroup extends CommandPackage {
    public CommandPackageAddorDeleteGroup(final ArrayList<BaseDevice> list, final ChangeType changeType, final int n) {
        this.items = new ArrayList<CommandPackage.CommandItem>();
        for (final BaseDevice baseDevice : list) {
            final CommandItem commandItem = new CommandItem();
            commandItem.deviceId = baseDevice.getNumber();
            commandItem.opcode = -41;
            // A fresh payload array is built for each item, so no two items share an array.
            commandItem.payload = this.buildGroupPayload(changeType, n);
            this.items.add(commandItem);
        }
    }

    public CommandPackageAddorDeleteGroup(final BaseDevice baseDevice, final ChangeType changeType, final int n) {
        this.items = new ArrayList<CommandPackage.CommandItem>();
        final CommandItem commandItem = new CommandItem();
        commandItem.deviceId = baseDevice.getNumber();
        commandItem.opcode = -41;
        commandItem.payload = this.buildGroupPayload(changeType, n);
        this.items.add(commandItem);
    }

    private byte[] buildGroupPayload(final ChangeType changeType, final int n) {
        // Only the first two bytes from intToBytes are kept, so n travels in those two entries.
        final byte[] groupBytes = ByteUtils.intToBytes(n);
        if (changeType == ChangeType.AddToGroup) {
            return new byte[] { 1, groupBytes[0], groupBytes[1] };
        }
        // Any value other than AddToGroup, including RemoveFromGroup and null, gives the leading
        // 0.
        return new byte[] { 0, groupBytes[0], groupBytes[1] };
    }

    public enum ChangeType
    {
        AddToGroup,
        RemoveFromGroup
    }
}
