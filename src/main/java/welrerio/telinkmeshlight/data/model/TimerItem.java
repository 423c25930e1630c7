/*
 * Holds one timer entry for a device: slot number, enable state, mode, time of day, weekday
 * bitmask, date fields, five values and a gradual duration. Factory methods build either a blank
 * entry or one that fires a given number of minutes from now. The weekday helpers convert between
 * a seven-flag array and the week bits, and packHeader squeezes mode, enable state and slot number
 * into one byte.
 */
package welrerio.telinkmeshlight.data.model;

import java.util.Calendar;
import java.util.UUID;

public class TimerItem{
    private int itemNo;
    private int enableState;
    private String macAddress;
    private int mode;
    private int hour;
    private int minute;
    private int week;
    private int day;
    private int month;
    private int year;
    private int value1;
    private int value2;
    private int value3;
    private int value4;
    private int value5;

    private String uniId;
    /**
     * Defaults to 1, but createWithItemNo sets it to 0.
     */
    private int gradualDuration = 1;

    /**
     * Leaves uniId and macAddress null; the two-argument form assigns a random uniId.
     */
    public TimerItem(){}
    public TimerItem(int itemNo, String macAddress){
        this.uniId = UUID.randomUUID().toString();
        this.macAddress = macAddress;
        this.itemNo = itemNo;
    }

    public String getUniId() {
        return uniId;
    }

    /**
     * True when no flag is false, so an empty array counts as all set; noneSet likewise returns
     * true for an empty array.
     */
    public static boolean allSet(boolean[] weekBits)
    {
        for (boolean bit : weekBits) {
            if (!bit) {
                return false;
            }
        }
        return true;
    }

    public static boolean noneSet(boolean[] weekBits)
    {
        for (boolean bit : weekBits) {
            if (bit) {
                return false;
            }
        }
        return true;
    }

    /**
     * Built through the no-argument constructor, so uniId and macAddress stay null. The entry is
     * disabled with every numeric field 0, including gradualDuration.
     */
    public static TimerItem createWithItemNo(int itemNo) {

        TimerItem newItem = new TimerItem();
        newItem.setItemNo(itemNo);
        newItem.setEnableState(0);
        newItem.setMode(0);
        newItem.setHour(0);
        newItem.setMinute(0);
        newItem.setWeek(0);
        newItem.setValue1(0);
        newItem.setValue2(0);
        newItem.setValue3(0);
        newItem.setGradualDuration(0);
        newItem.setYear(0);
        newItem.setMonth(0);
        newItem.setDay(0);
        return newItem;
    }

    /**
     * Adds minutesFromNow to the current local time and keeps only hour and minute, so a day
     * change is dropped: called at 23:50 with 15, it gives 0:05. The result is enabled, with week
     * bits 0 and gradual duration 1.
     */
    public static TimerItem createInMinutes(int minutesFromNow, String macAddress, int itemNo) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, minutesFromNow);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        TimerItem newItem = new TimerItem(itemNo, macAddress);
        newItem.setEnableState(1);
        newItem.setMode(0);
        newItem.setHour(hour);
        newItem.setMinute(minute);
        newItem.setWeek(0);
        newItem.setValue1(0);
        newItem.setValue2(0);
        newItem.setValue3(0);
        newItem.setGradualDuration(1);
        newItem.setYear(0);
        newItem.setMonth(0);
        newItem.setDay(0);
        return newItem;
    }

    // the first flag ends up in the lowest bit
    private int weekBitsToInt(boolean[] weekBits) {
        int value = 0x00;

        // Walks the flags backwards and shifts before adding. So {true, false, true, false, false,
        // false, false} gives binary 101 = 5.
        for (int i = weekBits.length - 1; i >= 0; i--) {
            boolean bitSet = weekBits[i];

            value = value << 1;

            if (bitSet) {
                value = value + 1;
            }
        }
        return value;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Leaves value4 and value5 untouched.
     */
    public void setModeAndValues(int mode, int value1, int value2, int value3) {
        this.mode = mode;
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    /**
     * Stores the mask as given, exactly like setWeek, with no range check.
     */
    public void setWeekBits(int weekBits) {
        this.week = weekBits;
    }

    /**
     * Reads the current weekdays through getWeekFlags and writes them back, so only bits 0 to 6 of
     * week survive; for example, week 0x85 becomes 0x05.
     */
    public void setTimeOfDay(int hourOfDay, int minute) {
        setTimeAndWeekdays(hourOfDay, minute, getWeekFlags());
    }

    public void setTimeAndWeekdays(int hourOfDay, int minute, boolean[] weekdays) {
        this.hour = hourOfDay;
        this.minute = minute;
        this.week = weekBitsToInt(weekdays);
    }

    public void setUniId(String uniId) {
        this.uniId = uniId;
    }

    public void setValue1(int value1) {
        this.value1 = value1;
    }

    public void setValue2(int value2) {
        this.value2 = value2;
    }

    public void setValue3(int value3) {
        this.value3 = value3;
    }

    public void setValue4(int value4) {
        this.value4 = value4;
    }

    public void setValue5(int value5) {
        this.value5 = value5;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public boolean[] getWeekFlags() {
        // Bit i becomes index i of a seven-entry array, so week 5 gives true at indexes 0 and 2.
        // Bits above 6 are ignored.
        return new boolean[]{(week & 0x01) == 0x01, (week >> 1 & 0x01) == 0x01, (week >> 2 & 0x01) == 0x01, (week >> 3 & 0x01) == 0x01, (week >> 4 & 0x01) == 0x01, (week >> 5 & 0x01) == 0x01, (week >> 6 & 0x01) == 0x01};
    }

    public int getDay() {
        return this.day;
    }

    public int getEnableState() {
        return enableState;
    }

    public int getGradualDuration() {
        return gradualDuration;
    }

    public int getHour() {
        return hour;
    }

    public int getItemNo() {
        return itemNo;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public int getMinute() {
        return minute;
    }

    public int getMode() {
        return this.mode;
    }

    public int getMonth() {
        return month;
    }

    // mode from bit 5, enable state from bit 3, item number in the low bits
    public byte packHeader() {
        // The parts are added, not masked: mode 1, enableState 1 and itemNo 2 give 32 + 8 + 2 =
        // 42. An itemNo above 7 or an enableState above 3 spills into the next field. The byte
        // cast keeps only the low 8 bits, so mode 4 gives 128, which reads back as -128.
        return (byte) ((this.mode << 5) + (this.enableState << 3) + this.itemNo);
    }

    public int getValue1() {
        return value1;
    }

    public int getValue2() {
        return value2;
    }

    public int getValue3() {
        return value3;
    }

    public int getWeek() {
        return week;
    }

    @Override
    public String toString() {
        return "TimerDetailItem{" +
                "uniID='" + uniId + '\'' +
                ", itemNo=" + itemNo +
                ", enableState=" + enableState +
                ", mode=" + mode +
                ", hour=" + hour +
                ", minute=" + minute +
                ", week=" + week +
                ", value1=" + value1 +
                ", value2=" + value2 +
                ", value3=" + value3 +
                ", value4=" + value4 +
                ", value5=" + value5 +
                ", gradualDuration=" + gradualDuration +
                ", macAddress='" + macAddress + '\'' +
                ", year=" + year +
                ", month=" + month +
                ", day=" + day +
                '}';
    }

    public int getYear() {
        return year;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setEnableState(int state) {
        this.enableState = state;
    }

    public void setGradualDuration(int gradualDuration) {
        this.gradualDuration = gradualDuration;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setItemNo(int itemNo) {
        this.itemNo = itemNo;
    }
}
