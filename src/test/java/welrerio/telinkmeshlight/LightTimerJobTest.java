/*
 * Drives the timer list and timer editor against lights that HomeTileJobsTest sets up, then checks
 * the light's timer slots, the timer table and what the screens show. Most tests seed light 1's
 * timers array with ten-byte entries before opening the list, because the list loads its rows from
 * the light. Writes and loads complete later, so each check polls with waitFor instead of
 * asserting at once. The editor is reached by building whatever activity the list started last.
 */
package welrerio.telinkmeshlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welrerio.telinkmeshlight.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.Devices.BaseDevice;
import welrerio.telinkmeshlight.Devices.WritingControlType;
import welrerio.telinkmeshlight.data.TimerDetailDao;

@RunWith(RobolectricTestRunner.class)
public class LightTimerJobTest {

    /**
     * Clears the "telink.mesh" property after each test so the next test doesn't start with the
     * value this one left.
     */
    @After
    public void forgetTheStandInMesh() {
        System.clearProperty("telink.mesh");
    }

    /** Timer list, add, confirm in the editor: the timer reaches the light and the database. */
    @Test
    public void addedTimerReachesTheLightAndIsStored() {
        HomeTileJobsTest.openHome(41);
        BaseDevice device = HomeTileJobsTest.device(1);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CMDTimerListActivity.class);
        open.putExtra("CONTROL_Address", 1);
        open.putExtra("WIRING_TYPE", device.getWritingControlType().getValue());
        open.putExtra("DEVICE_MAC_LIST", new ArrayList<>(Arrays.asList(device.getAddress())));
        CMDTimerListActivity list = Robolectric.buildActivity(CMDTimerListActivity.class, open).setup().get();
        // addTimer only starts the editor; the test builds that started intent itself, so the
        // editor runs with exactly the extras the list passed.
        list.addTimer();
        ActivityCMDTimerEditor editor = Robolectric.buildActivity(ActivityCMDTimerEditor.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        editor.findViewById(R.id.a_timer_editor_Confirm).performClick();

        // Both waits are needed: the timer reaches slot 0 asynchronously, and the editor finishes
        // only after that, before exactly one row is expected for the MAC.
        HomeTileJobsTest.waitFor(() -> HomeTileJobsTest.light(1).timers[0] != null);
        HomeTileJobsTest.waitFor(editor::isFinishing);
        assertEquals(1, TimerDetailDao.getInstance().listByMacAddress(device.getAddress()).size());
    }

    /** A switched-off timer, edited and confirmed, is switched on again on the light. */
    @Test
    public void editedTimerIsSwitchedOnAtTheLight() {
        HomeTileJobsTest.openHome(41);
        // Byte 1 is 0x30, so bits 3–4 read (0x30 >> 3) & 3 = 2; after the edit the test expects
        // those bits to read 1.
        HomeTileJobsTest.light(1).timers[0] = new byte[]{1, 0x30, 7, 30, 0x7F, 0, 0, 0, 0, 0};
        BaseDevice device = HomeTileJobsTest.device(1);
        CMDTimerListActivity list = openList(device);
        ListView rows = list.findViewById(R.id.a_timer_list_listView);
        // The row count alone is not enough; the test also waits until the table holds one entry
        // for this MAC before it starts editing.
        HomeTileJobsTest.waitFor(() -> rows.getCount() == 1
                && TimerDetailDao.getInstance().listByMacAddress(device.getAddress()).size() == 1);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.ll_timer_root).performClick();
        HomeTileJobsTest.choose(list, 1);
        ActivityCMDTimerEditor editor = Robolectric.buildActivity(ActivityCMDTimerEditor.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        editor.findViewById(R.id.a_timer_editor_Confirm).performClick();

        HomeTileJobsTest.waitFor(editor::isFinishing);
        HomeTileJobsTest.waitFor(() -> ((HomeTileJobsTest.light(1).timers[0][1] >> 3) & 3) == 1);
    }

    /**
     * Unlike the first test, this uses the device's own number as the control address and always
     * passes the RGB wiring type.
     */
    private static CMDTimerListActivity openList(BaseDevice device) {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CMDTimerListActivity.class);
        open.putExtra("CONTROL_Address", device.getNumber());
        open.putExtra("WIRING_TYPE", WritingControlType.WritingControlType_RGB.getValue());
        open.putExtra("DEVICE_MAC_LIST", new ArrayList<>(Arrays.asList(device.getAddress())));
        return Robolectric.buildActivity(CMDTimerListActivity.class, open).setup().get();
    }

    /** Deleting the only timer shows the "no timer" text in place of the list. */
    @Test
    public void deletingTheLastTimerShowsNoTimer() {
        HomeTileJobsTest.openHome(41);
        // 0x28 gives (0x28 >> 3) & 3 = 1, the value the edit test expects after switching a timer
        // on.
        HomeTileJobsTest.light(1).timers[0] = new byte[]{1, 0x28, 7, 30, 0x7F, 0, 0, 0, 0, 0};
        CMDTimerListActivity list = openList(HomeTileJobsTest.device(1));
        ListView timers = list.findViewById(R.id.a_timer_list_listView);
        HomeTileJobsTest.waitFor(() -> timers.getCount() == 1);
        timers.getAdapter().getView(0, null, timers).findViewById(R.id.ll_timer_root).performClick();
        HomeTileJobsTest.choose(list, 2);
        // Deletion finishes asynchronously, so poll for the empty text before checking that the
        // list view is hidden.
        HomeTileJobsTest.waitFor(() -> list.findViewById(R.id.a_timer_list_tvNoTimer).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, timers.getVisibility());
    }

    /** Checks: a light with 8 timers hides "add"; the effect action needs one effect; a light that never answers closes the list. */
    @Test
    public void fullListHidesAddEffectNeedsAChoiceAndLoadFailureCloses() {
        HomeTileJobsTest.openHome(41);
        for (int slot = 0; slot < 8; slot++) {
            // OR-ing the slot into the low three bits (0–7) leaves bits 3–4 at 1, so each slot
            // differs only in its index.
            HomeTileJobsTest.light(1).timers[slot] = new byte[]{1, (byte) (0x28 | slot), 7, 30, 0x7F, 0, 0, 0, 0, 0};
        }
        CMDTimerListActivity list = openList(HomeTileJobsTest.device(1));
        View add = list.findViewById(R.id.a_timer_list_btnAddTimer);
        HomeTileJobsTest.waitFor(() -> ((ListView) list.findViewById(R.id.a_timer_list_listView)).getCount() == 8);
        assertEquals(View.GONE, add.getVisibility());

        // The add button is hidden once eight rows show, so addTimer is called directly to reach
        // the editor.
        list.addTimer();
        ActivityCMDTimerEditor editor = Robolectric.buildActivity(ActivityCMDTimerEditor.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        editor.findViewById(R.id.a_timer_editor_layoutAction).performClick();
        HomeTileJobsTest.choose(editor, 1106);
        View effects = HomeTileJobsTest.lastWindow(editor);
        // Confirming with no effect picked only shows a toast; after position 2 is picked,
        // confirming copies that item's label into the details text.
        effects.findViewById(R.id.pop_mode_seletor_function_btnConfirm).performClick();
        assertEquals(editor.getString(R.string.select_mode_tips), ShadowToast.getTextOfLatestToast());
        ListView modes = effects.findViewById(R.id.pop_mode_seletor_function_listView);
        modes.performItemClick(null, 2, 2);
        effects.findViewById(R.id.pop_mode_seletor_function_btnConfirm).performClick();
        assertEquals(((welrerio.telinkmeshlight.model.ListValueItem) modes.getItemAtPosition(2)).label, ((TextView) editor.findViewById(R.id.a_timer_editor_tvDetails)).getText().toString());

        // a light in the place that the stand-in mesh doesn't hold
        HomeTileJobsTest.storeLight(ConnectionManager.getInstance().getMeshPlace(), 3, 41, 1);
        // refreshDevices loads the newly stored light 3, and the wait holds until it appears as a
        // device.
        ConnectionManager.getInstance().refreshDevices();
        HomeTileJobsTest.waitFor(() -> HomeTileJobsTest.device(3) != null);
        CMDTimerListActivity failed = openList(HomeTileJobsTest.device(3));
        HomeTileJobsTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && editor.getString(R.string.TIMER_Load_timer_failed).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button's action is posted to the main looper, so idling it lets the list
        // finish before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(failed.isFinishing());
    }
}
