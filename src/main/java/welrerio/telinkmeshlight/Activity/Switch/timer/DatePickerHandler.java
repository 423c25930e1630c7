/*
 * Date popup for one cycle timer: it enables Save, writes the picked date into the timer in place,
 * and rebinds it through the pager adapter.
 */
package welrerio.telinkmeshlight.Activity.Switch.timer;

import android.content.Context;

import welrerio.telinkmeshlight.Activity.Switch.Model.CycleTimer;
import welrerio.telinkmeshlight.UserControl.DatePickerPopup;

class DatePickerHandler extends DatePickerPopup {
    final CycleTimer schedule;
    final CycleTimerFragment.CycleTimerPagerAdapter owner;

    DatePickerHandler(CycleTimerFragment.CycleTimerPagerAdapter adapter, Context context, CycleTimer cycleTimer) {
        super(context);
        this.owner = adapter;
        this.schedule = cycleTimer;
    }

    @Override
    public void onDateSelected(int year, int month, int day) {
        this.owner.fragment.setSaveButtonEnabled(true);
        // Year is stored as an offset from 2000 and month is shifted up by one, so year 2000+n
        // becomes n and month 0 becomes 1.
        this.schedule.year = year - 2000;
        this.schedule.month = month + 1;
        this.schedule.day = day;
        this.owner.bindCycle(this.schedule);
    }
}
