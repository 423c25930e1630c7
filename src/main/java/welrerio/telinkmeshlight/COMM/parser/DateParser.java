/*
 * Turns a notification into a formatted date string. parse hands the params to parseDate, which
 * reads year, month, day, hour, minute and second from the first seven bytes into a Calendar and
 * passes its time to TimeFormatter.
 */
package welrerio.telinkmeshlight.COMM.parser;

import com.telink.bluetooth.light.NotificationInfo;
import com.telink.bluetooth.light.Opcode;
import com.telink.bluetooth.light.NotificationParser;

import java.util.Calendar;

import util.ByteUtils;
import color.TimeFormatter;

public class DateParser extends NotificationParser<String> {
    @Override
    public byte getOpcode() {
        return Opcode.BLE_GATT_OP_CTRL_E9.getValue();
    }

    @Override
    public String parse(NotificationInfo notificationInfo) {
        return parseDate(notificationInfo.params);
    }

    public static String parseDate(byte[] data) {
        // The first two bytes go to ByteUtils.toInt in the order received. The month byte stays
        // signed, while the later fields are masked to 0–255.
        int year = ByteUtils.toInt(new byte[]{data[0], data[1]});
        byte month = data[2];
        int day = data[3] & 255;
        int hour = data[4] & 255;
        int minute = data[5] & 255;
        int second = data[6] & 255;
        // Milliseconds keep the current clock's value because only six fields are set.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        // The month byte is 1-based and Calendar is lenient by default, so a month byte of 0
        // becomes December of the year before.
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DATE, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        return TimeFormatter.format(calendar.getTime());
    }
}
