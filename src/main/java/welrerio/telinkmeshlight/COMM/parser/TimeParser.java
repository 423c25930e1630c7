/*
 * Decodes the same seven-byte date layout as DateParser but returns the Calendar itself instead of
 * a string. parse sets year, month, day, hour, minute and second in one call.
 */
package welrerio.telinkmeshlight.COMM.parser;

import com.telink.bluetooth.light.NotificationInfo;
import com.telink.bluetooth.light.Opcode;
import com.telink.bluetooth.light.NotificationParser;

import java.util.Calendar;

public final class TimeParser extends NotificationParser<Calendar> {
    private TimeParser() {
    }

    public static TimeParser create() {
        return new TimeParser();
    }

    @Override
    public byte getOpcode() {
        return Opcode.BLE_GATT_OP_CTRL_E9.getValue();
    }

    @Override
    public Calendar parse(NotificationInfo notificationInfo) {
        byte[] data = notificationInfo.params;
        // Milliseconds keep the current clock's value.
        Calendar calendar = Calendar.getInstance();
        // year as two bytes, high byte first; month is 1-based
        calendar.set(((data[0] & 255) << 8) + (data[1] & 255), (data[2] & 255) - 1, data[3] & 255, data[4] & 255, data[5] & 255, data[6] & 255);
        return calendar;
    }
}
