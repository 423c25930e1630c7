package welrerio.telinkmeshlight.Activity.Switch.timer;

import android.content.Context;

import welrerio.telinkmeshlight.Activity.Switch.Model.CycleTimer;
import welrerio.telinkmeshlight.UserControl.ActionSheet;
import welrerio.telinkmeshlight.model.ListValueItem;

/**
 * Action sheet for one cycle timer: enables Save, stores the chosen item's value as afterAction on
 * the shared timer, then rebinds the page.
 */
class ActionAfterPickerHandler extends ActionSheet {
    final CycleTimer schedule;
    final CycleTimerFragment.CycleTimerPagerAdapter owner;

    ActionAfterPickerHandler(CycleTimerFragment.CycleTimerPagerAdapter adapter, Context context, CycleTimer cycleTimer) {
        super(context);
        this.owner = adapter;
        this.schedule = cycleTimer;
    }

    @Override
    public void onItemSelected(int position, ListValueItem item) {
        this.owner.fragment.setSaveButtonEnabled(true);
        this.schedule.afterAction = item.value;
        this.owner.bindCycle(this.schedule);
    }
}
