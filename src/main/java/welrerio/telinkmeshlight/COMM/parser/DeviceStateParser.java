/*
 * Decodes a device-state notification into StateData entries. parse splits the first ten param
 * bytes into two five-byte records and runs each through parseDevice. It keeps only records that
 * parseDevice accepts, so the list holds zero, one or two entries.
 */
package welrerio.telinkmeshlight.COMM.parser;

import com.telink.bluetooth.light.NotificationInfo;
import com.telink.bluetooth.light.Opcode;
import com.telink.bluetooth.light.NotificationParser;

import java.util.ArrayList;

import welrerio.telinkmeshlight.Devices.state.StateData;

public class DeviceStateParser extends NotificationParser<ArrayList<StateData>> {
    private DeviceStateParser() {
    }

    public static DeviceStateParser create() {
        return new DeviceStateParser();
    }

    @Override
    public byte getOpcode() {
        return Opcode.BLE_GATT_OP_CTRL_DC.getValue();
    }

    // A notification carries up to two five-byte device records.
    @Override
    public ArrayList<StateData> parse(NotificationInfo notificationInfo) {
        StateData secondState;
        byte[] data = notificationInfo.params;
        // Fewer than ten bytes gives null, not an empty list, so callers must handle both.
        if (data.length < 10) {
            return null;
        }
        ArrayList<StateData> states = new ArrayList<>();
        byte[] first = new byte[5];
        byte[] second = new byte[5];
        System.arraycopy(data, 0, first, 0, 5);
        System.arraycopy(data, 5, second, 0, 5);
        StateData firstState = parseDevice(first);
        if (firstState != null) {
            states.add(firstState);
        }
        byte secondStatus = second[0];
        // The byte -1 is 0xFF, so this repeats parseDevice's empty-record check before the call.
        if (secondStatus != 0 && secondStatus != -1 && (secondState = parseDevice(second)) != null) {
            states.add(secondState);
        }
        return states;
    }

    public static StateData parseDevice(byte[] data) {
        int status = data[0] & 255;
        // 0 and 0xFF mark an empty record
        if (status == 0 || status == 255) {
            return null;
        }
        // Brightness, mode and value bytes are stored unmasked, so bytes above 127 arrive
        // negative.
        StateData stateData = new StateData();
        stateData.status = data[0] & 255;
        boolean online = false;
        // Any nonzero second byte counts as online.
        if ((data[1] & 255) != 0) {
            online = true;
        }
        stateData.setOnline(online);
        stateData.brightnessRaw = data[2];
        stateData.modeRaw = data[3];
        stateData.valueRaw = data[4];
        return stateData;
    }
}
