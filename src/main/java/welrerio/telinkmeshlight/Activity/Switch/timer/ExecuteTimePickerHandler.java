package welrerio.telinkmeshlight.Activity.Switch.timer;

import android.content.Context;

import welrerio.telinkmeshlight.Activity.Switch.Model.CycleTimer;
import welrerio.telinkmeshlight.UserControl.TimePickerPopup;

/**
 * Execute-time popup for one cycle timer: enables Save, writes hour and minute into
 * the shared timer in place, then rebinds the page.
 */
class ExecuteTimePickerHandler extends TimePickerPopup {
    final CycleTimer schedule;
    final CycleTimerFragment.CycleTimerPagerAdapter owner;

    ExecuteTimePickerHandler(CycleTimerFragment.CycleTimerPagerAdapter adapter, Context context, CycleTimer cycleTimer) {
        super(context);
        this.owner = adapter;
        this.schedule = cycleTimer;
    }

    @Override
    public void onTimeConfirm(int hour, int minute) {
        this.owner.fragment.setSaveButtonEnabled(true);
        this.schedule.hour = hour;
        this.schedule.minute = minute;
        this.owner.bindCycle(this.schedule);
    }
}
