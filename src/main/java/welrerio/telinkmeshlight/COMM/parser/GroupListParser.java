/*
 * Decodes a group-membership notification into group addresses. parse walks the param bytes in
 * order and turns each byte into an address until it meets 0xFF or runs out of bytes.
 */
package welrerio.telinkmeshlight.COMM.parser;

import com.telink.bluetooth.light.NotificationInfo;
import com.telink.bluetooth.light.Opcode;
import com.telink.bluetooth.light.NotificationParser;

import java.util.ArrayList;
import java.util.List;

public final class GroupListParser extends NotificationParser<List<Integer>> {
    private GroupListParser() {
    }

    public static GroupListParser create() {
        return new GroupListParser();
    }

    @Override
    public byte getOpcode() {
        return Opcode.BLE_GATT_OP_CTRL_D4.getValue();
    }

    @Override
    public List<Integer> parse(NotificationInfo notificationInfo) {
        List<Integer> list = new ArrayList<>();
        for (byte b : notificationInfo.params) {
            // Example: byte 0x03 gives 3 | 0x8000 = 32771. Bytes after the first 0xFF are ignored.
            // Empty params give an empty list.
            int groupId = b & 255;
            // 0xFF ends the list
            if (groupId == 255) {
                break;
            }
            // group addresses carry bit 15
            list.add(Integer.valueOf(groupId | 32768));
        }
        return list;
    }
}
