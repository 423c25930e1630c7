/*
 * Exercises the switch control screens. A switch tile leads to ActivityTabForSwitch, whose tabs
 * are chosen by index through showTab: power buttons, a timer list at 1, a delay list at 2 and a
 * cycle pager at 3. The tests seed light(1)'s power, timers and cycles fields, drive the delay
 * editor and the cycle save button, and then check the light's state, a list count or the latest
 * toast. A rejected save is expected to leave the editor open, which isFinishing confirms.
 */
package welrerio.telinkmeshlight.Activity.Switch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import com.welrerio.telinkmeshlight.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import welrerio.telinkmeshlight.ActivityMain;
import welrerio.telinkmeshlight.HomeTileJobsTest;
import welrerio.telinkmeshlight.view.WheelView.WheelView;

@RunWith(RobolectricTestRunner.class)
public class SwitchJobTest {

    @After
    public void forgetTheStandInMesh() {
        // Cleared after each test so the next openHome call does not see a mesh setting left from
        // this one.
        System.clearProperty("telink.mesh");
    }

    /** A switch tile opens the switch tabs; the channel button switches the relay on. */
    @Test
    public void switchTileOpensChannelsThatSwitchTheRelay() {
        ActivityMain main = HomeTileJobsTest.openHome(41, 11);
        // Power is forced off first, so the wait below can only pass after the click turns it on.
        HomeTileJobsTest.light(1).power = false;
        main.getMainFragment().onDeviceClick(HomeTileJobsTest.device(1));
        Intent control = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityTabForSwitch.class.getName(), control.getComponent().getClassName());

        ActivityTabForSwitch tabs = Robolectric.buildActivity(ActivityTabForSwitch.class, control).setup().get();
        tabs.findViewById(R.id.rl_power1).performClick();
        HomeTileJobsTest.waitFor(() -> HomeTileJobsTest.light(1).power);
    }

    /**
     * Selects the tab and then idles the main looper so the pager attaches that fragment's view.
     * Without the idle, getView can still be null. The fragment is read from the activity's
     * fragments list by the same index.
     */
    private static View showTab(ActivityTabForSwitch tabs, int tab) {
        ((TabLayout) tabs.findViewById(R.id.a_command_tabLayout)).getTabAt(tab).select();
        shadowOf(Looper.getMainLooper()).idle();
        return tabs.fragments.get(tab).getView();
    }

    /** A delay timer saved in the editor is kept by the switch, and its delay tab lists it when opened again. */
    @Test
    public void savedDelayTimerIsListedByTheDelayTab() {
        ActivityMain main = HomeTileJobsTest.openHome(41, 11);
        main.getMainFragment().onDeviceClick(HomeTileJobsTest.device(1));
        Intent control = shadowOf(main).getNextStartedActivity();
        ActivityTabForSwitch tabs = Robolectric.buildActivity(ActivityTabForSwitch.class, control).setup().get();
        // The add button on the delay tab (index 2) starts the delay editor; it is built here from
        // that captured intent.
        showTab(tabs, 2).findViewById(R.id.a_timer_list_btnAddTimer).performClick();
        ActivityCMDTimerEditorDelay delay = Robolectric.buildActivity(ActivityCMDTimerEditorDelay.class,
                shadowOf(tabs).getNextStartedActivity()).setup().get();
        ((WheelView) delay.findViewById(R.id.wv_minute)).setSelectedIndex(5);
        delay.findViewById(R.id.btn_save).performClick();
        // Saving completes asynchronously, so the test waits for the editor to finish before
        // reopening.
        HomeTileJobsTest.waitFor(delay::isFinishing);

        // A fresh activity from the same intent has no memory of the save, so the one listed delay
        // has to be read back from the switch.
        ActivityTabForSwitch again = Robolectric.buildActivity(ActivityTabForSwitch.class, control).setup().get();
        View delays = showTab(again, 2);
        HomeTileJobsTest.waitFor(() -> ((ListView) delays.findViewById(R.id.lv_switch_delay)).getCount() == 1);
    }

    /** Checks: 8 timers hide "add"; a delay less than a minute ahead and a cycle follow-up not shorter than its period only warn. */
    @Test
    public void fullTimerListHidesAddAndTooShortDelayOrCycleOnlyWarns() {
        ActivityMain main = HomeTileJobsTest.openHome(41, 11);
        for (int slot = 0; slot < 8; slot++) {
            // All eight slots are filled, which is what hides the add button checked below.
            HomeTileJobsTest.light(1).timers[slot] = new byte[]{1, (byte) (0x28 | slot), 7, 30, 0x7F, 0, 0, 0, 0, 0};
        }
        // channel 1 cycles on, then on again after 0 min: period and follow-up both 0 min
        HomeTileJobsTest.light(1).cycles[0][0] = 0x15;
        main.getMainFragment().onDeviceClick(HomeTileJobsTest.device(1));
        Intent control = shadowOf(main).getNextStartedActivity();
        ActivityTabForSwitch tabs = Robolectric.buildActivity(ActivityTabForSwitch.class, control).setup().get();
        View timers = showTab(tabs, 1);
        HomeTileJobsTest.waitFor(() -> ((ListView) timers.findViewById(R.id.a_timer_list_listView)).getCount() == 8);
        assertEquals(View.GONE, timers.findViewById(R.id.a_timer_list_btnAddTimer).getVisibility());

        // The add button is hidden here, so the delay editor is started directly from a copy of
        // the control intent aimed at its class.
        ActivityCMDTimerEditorDelay delay = Robolectric.buildActivity(ActivityCMDTimerEditorDelay.class,
                new Intent(control).setClass(tabs, ActivityCMDTimerEditorDelay.class)).setup().get();
        ((WheelView) delay.findViewById(R.id.wv_minute)).setSelectedIndex(0);
        delay.findViewById(R.id.btn_save).performClick();
        assertEquals(delay.getString(R.string.delay_time_error), ShadowToast.getTextOfLatestToast());
        assertFalse(delay.isFinishing());

        View cycles = showTab(tabs, 3);
        HomeTileJobsTest.waitFor(() -> ((ViewPager) cycles.findViewById(R.id.vp_switch_cycle)).getAdapter().getCount() > 0);
        // Both the period and the follow-up are 0 minutes, so the follow-up is not shorter than
        // the period and the save only warns.
        cycles.findViewById(R.id.btn_save).performClick();
        assertEquals(tabs.getString(R.string.alert_switch_cycle_time_error), ShadowToast.getTextOfLatestToast());
    }

    /** Check: a cycle follow-up that switches off, not shorter than its period, only warns as well. */
    @Test
    public void tooShortCycleFollowUpOffOnlyWarns() {
        ActivityMain main = HomeTileJobsTest.openHome(41, 11);
        // channel 1 cycles on, then off after 0 min: period and follow-up both 0 min
        HomeTileJobsTest.light(1).cycles[0][0] = 0x16;
        main.getMainFragment().onDeviceClick(HomeTileJobsTest.device(1));
        ActivityTabForSwitch tabs = Robolectric.buildActivity(ActivityTabForSwitch.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The cycle pager at tab 3 fills once the cycle bytes are read back, hence the wait on its
        // adapter count.
        View cycles = showTab(tabs, 3);
        HomeTileJobsTest.waitFor(() -> ((ViewPager) cycles.findViewById(R.id.vp_switch_cycle)).getAdapter().getCount() > 0);
        cycles.findViewById(R.id.btn_save).performClick();
        assertEquals(tabs.getString(R.string.alert_switch_cycle_time_error), ShadowToast.getTextOfLatestToast());
    }
}
