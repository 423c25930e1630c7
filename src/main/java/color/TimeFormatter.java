package color;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import welrerio.telinkmeshlight.Common.handler.AppUtils;

/**
 * Texts of timer times, dates and durations, and the device clock text.
 */
public class TimeFormatter {

    /**
     * hour:minute in the phone's 12/24-hour setting.
     */
    public static String formatTime(Context context, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return android.text.format.DateFormat.getTimeFormat(context).format(calendar.getTime());
    }

    /**
     * Device time as "yyyy-MM-dd HH:mm:ss".
     */
    public static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    /**
     * Localised medium date; month is 0-based as in Calendar.
     */
    public static String formatDate(int year, int month, int day) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new GregorianCalendar(year, month, day).getTime());
    }

    /**
     * The duration text the app uses elsewhere (AppUtils.formatTimeDuration).
     */
    public static String formatDuration(int hours, int minutes) {
        return AppUtils.formatTimeDuration((hours * 60 + minutes) * 60);
    }

    public static Date addOneDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }
}
