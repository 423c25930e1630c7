package welrerio.telinkmeshlight.Activity.Switch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welrerio.telinkmeshlight.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import welrerio.telinkmeshlight.ActivityMain;
import welrerio.telinkmeshlight.HomeTileJobsTest;

@RunWith(RobolectricTestRunner.class)
public class SwitchJobTest {

    @After
    public void forgetTheStandInMesh() {
        System.clearProperty("telink.mesh");
    }

    /** Job 26: a switch tile opens the switch tabs; the channel button switches the relay on. */
    @Test
    public void switchTileOpensChannelsThatSwitchTheRelay() {
        ActivityMain main = HomeTileJobsTest.openHome(41, 11);
        HomeTileJobsTest.light(1).power = false;
        main.getMainFragment().onDeviceClick(HomeTileJobsTest.device(1));
        Intent control = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityTabForSwitch.class.getName(), control.getComponent().getClassName());

        ActivityTabForSwitch tabs = Robolectric.buildActivity(ActivityTabForSwitch.class, control).setup().get();
        tabs.findViewById(R.id.rl_power1).performClick();
        HomeTileJobsTest.waitFor(() -> HomeTileJobsTest.light(1).power);
    }
}
