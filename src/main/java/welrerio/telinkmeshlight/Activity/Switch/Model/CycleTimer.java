package welrerio.telinkmeshlight.Activity.Switch.Model;

/**
 * Cycle timer of one switch channel: from the start date and time, action runs for the period,
 * then afterAction for the after time, and so on. The year is stored as years since 2000.
 */
public class CycleTimer {
    public boolean enabled;
    public int action;
    public int afterAction;
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int periodHour;
    public int periodMinute;
    public int afterHour;
    public int afterMinute;
}
