/*
 * Time popup for one cycle timer: a selection enables Save and overwrites the timer's hour and
 * minute in place. The pager adapter then rebinds that same object to refresh the page.
 */
package welrerio.telinkmeshlight.Activity.Switch.timer;

import android.content.Context;

import welrerio.telinkmeshlight.Activity.Switch.Model.CycleTimer;
import welrerio.telinkmeshlight.UserControl.TimePickerPopup2;

class TimePickerHandler extends TimePickerPopup2 {
    final CycleTimerFragment.CycleTimerPagerAdapter owner;
    final CycleTimer schedule;

    TimePickerHandler(CycleTimerFragment.CycleTimerPagerAdapter adapter, Context context, CycleTimer cycleTimer) {
        super(context);
        this.owner = adapter;
        this.schedule = cycleTimer;
    }

    @Override
    public void onTimeSelected(int hour, int minute) {
        this.owner.fragment.setSaveButtonEnabled(true);
        this.schedule.hour = hour;
        this.schedule.minute = minute;
        this.owner.bindCycle(this.schedule);
    }
}
