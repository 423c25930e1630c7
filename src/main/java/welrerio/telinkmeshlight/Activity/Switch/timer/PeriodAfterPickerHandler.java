package welrerio.telinkmeshlight.Activity.Switch.timer;

import android.content.Context;

import welrerio.telinkmeshlight.Activity.Switch.Model.CycleTimer;
import welrerio.telinkmeshlight.UserControl.TimePickerPopup;

/**
 * Follow-up period popup for one cycle timer: enables Save, writes afterHour and afterMinute into the
 * shared timer in place, then rebinds the page.
 */
class PeriodAfterPickerHandler extends TimePickerPopup {
    final CycleTimerFragment.CycleTimerPagerAdapter owner;
    final CycleTimer schedule;

    PeriodAfterPickerHandler(CycleTimerFragment.CycleTimerPagerAdapter adapter, Context context, CycleTimer cycleTimer) {
        super(context);
        this.owner = adapter;
        this.schedule = cycleTimer;
    }

    @Override
    public void onTimeConfirm(int hour, int minute) {
        this.owner.fragment.setSaveButtonEnabled(true);
        this.schedule.afterHour = hour;
        this.schedule.afterMinute = minute;
        this.owner.bindCycle(this.schedule);
    }
}
