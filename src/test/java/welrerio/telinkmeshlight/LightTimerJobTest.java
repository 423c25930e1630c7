package welrerio.telinkmeshlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welrerio.telinkmeshlight.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import welrerio.telinkmeshlight.Devices.BaseDevice;
import welrerio.telinkmeshlight.data.TimerDetailDao;

@RunWith(RobolectricTestRunner.class)
public class LightTimerJobTest {

    @After
    public void forgetTheStandInMesh() {
        System.clearProperty("telink.mesh");
    }

    /** Job 25: timer list, add, confirm in the editor: the timer reaches the light and the database. */
    @Test
    public void addedTimerReachesTheLightAndIsStored() {
        HomeTileJobsTest.openHome(41);
        BaseDevice device = HomeTileJobsTest.device(1);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CMDTimerListActivity.class);
        open.putExtra("CONTROL_Address", 1);
        open.putExtra("WIRING_TYPE", device.getWritingControlType().getValue());
        open.putExtra("DEVICE_MAC_LIST", new ArrayList<>(Arrays.asList(device.getAddress())));
        CMDTimerListActivity list = Robolectric.buildActivity(CMDTimerListActivity.class, open).setup().get();
        list.addTimer();
        ActivityCMDTimerEditor editor = Robolectric.buildActivity(ActivityCMDTimerEditor.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        editor.findViewById(R.id.a_timer_editor_Confirm).performClick();

        HomeTileJobsTest.waitFor(() -> HomeTileJobsTest.light(1).timers[0] != null);
        HomeTileJobsTest.waitFor(editor::isFinishing);
        assertEquals(1, TimerDetailDao.getInstance().listByMacAddress(device.getAddress()).size());
    }
}
