/*
 * Time popup for a cycle timer's period. On confirm it enables Save and writes the hour and minute
 * into periodHour and periodMinute, leaving the execute time untouched. It then rebinds the timer.
 */
package welrerio.telinkmeshlight.Activity.Switch.timer;

import android.content.Context;

import welrerio.telinkmeshlight.Activity.Switch.Model.CycleTimer;
import welrerio.telinkmeshlight.UserControl.TimePickerPopup;

class PeriodTimePickerHandler extends TimePickerPopup {
    final CycleTimerFragment.CycleTimerPagerAdapter owner;
    final CycleTimer schedule;

    PeriodTimePickerHandler(CycleTimerFragment.CycleTimerPagerAdapter adapter, Context context, CycleTimer cycleTimer) {
        super(context);
        this.owner = adapter;
        this.schedule = cycleTimer;
    }

    @Override
    public void onTimeConfirm(int hour, int minute) {
        this.owner.fragment.setSaveButtonEnabled(true);
        this.schedule.periodHour = hour;
        this.schedule.periodMinute = minute;
        this.owner.bindCycle(this.schedule);
    }
}
