/*
 * Checks the add-device chooser: the Bluetooth row leads to provisioning a light over a simulated
 * mesh radio, the panel row leads to the panel kinds, and both rows refuse once the place holds 64
 * devices. The system property telink.mesh describes the simulated mesh to StandInRadio and is
 * cleared after each test so later tests start without it. Each test opens a home first with
 * HomeTileJobsTest's helper, which gives the place its first two lights.
 */
package welrerio.telinkmeshlight.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.welrerio.telinkmeshlight.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import standin.mesh.StandInMesh;
import standin.mesh.StandInRadio;
import welrerio.telinkmeshlight.Activity.TouchPanel.AddTouchPanelActivity;
import welrerio.telinkmeshlight.ActivitySettingMeshAddNew;
import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.HomeTileJobsTest;
import welrerio.telinkmeshlight.data.DBRecType;
import welrerio.telinkmeshlight.data.MeshDeviceDao;
import welrerio.telinkmeshlight.data.model.DeviceRecord;
import welrerio.telinkmeshlight.data.model.MeshPlace;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceActivityTest {

    @After
    public void forgetTheStandInMesh() {
        System.clearProperty("telink.mesh");
    }

    /**
     * Counts the place's locally stored current devices, filtered by its owner and its id.
     */
    private static int devices(MeshPlace place) {
        return MeshDeviceDao.getDefaultInstance().getDevices(place.getOwnerUniID(), place.getUniID(), DBRecType.LocalCurrent).size();
    }

    /** The Bluetooth row opens the add screen, which moves a factory-state light into the place's mesh. */
    @Test
    public void bluetoothRowProvisionsAFactoryLight() {
        HomeTileJobsTest.openHome(41);
        // The mesh description is set after the home is open and before the radio is installed.
        System.setProperty("telink.mesh", "home:1234:1,2;telink_mesh1:123:7");
        StandInRadio.install(RuntimeEnvironment.getApplication());
        MeshPlace place = ConnectionManager.getInstance().getMeshPlace();

        AddDeviceActivity chooser = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        chooser.findViewById(R.id.rl_add_ble).performClick();
        Intent next = shadowOf(chooser).getNextStartedActivity();
        // addType 0 asks the add screen for Bluetooth lights; the panel path below asks with 1.
        assertEquals(0, next.getIntExtra("addType", -1));
        ActivityController<ActivitySettingMeshAddNew> add = Robolectric.buildActivity(ActivitySettingMeshAddNew.class, next).setup();

        // The home starts with two devices, so a count of three means the new light was saved; the
        // mesh gave it address 3, its third node.
        HomeTileJobsTest.waitFor(() -> devices(place) == 3);
        assertEquals(3, StandInMesh.find("home").get(2).getAddress());
        // it carries the revision the light reported (0x0040), as the OTA and wiring code store it
        assertEquals("0040", MeshDeviceDao.getDefaultInstance().getDevices(place.getOwnerUniID(), place.getUniID(), DBRecType.LocalCurrent)
                .stream().filter(d -> d.meshAddress == 3).findFirst().get().firmwareRevision);
        // Destroying the add screen ends its work so it does not carry into the next test.
        add.destroy();
    }

    /** The panel row opens the panel kinds; a remote's tips fit the screen; tick and confirm open the add screen for panels. */
    @Test
    public void panelRowShowsKindsAndConfirmOpensPanelAdding() {
        HomeTileJobsTest.openHome(41);
        AddDeviceActivity chooser = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        chooser.findViewById(R.id.rl_add_panel).performClick();
        AddTouchPanelActivity panel = Robolectric.buildActivity(AddTouchPanelActivity.class, shadowOf(chooser).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView kinds = panel.findViewById(R.id.recyclerView);
        // One row for each of the seven panel kinds.
        assertEquals(7, kinds.getChildCount());
        // Position 4 is the remote, whose tips are tall enough to test the layout.
        kinds.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.iv_touch_panel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View confirm = panel.findViewById(R.id.btn_confirm);
        // The confirm button must still lie within the content frame, so the tips do not push it
        // off screen.
        assertTrue(confirm.isShown() && confirm.getBottom() <= panel.findViewById(R.id.fl_content).getHeight());
        // Ticks the box that confirm needs before it opens the add screen.
        panel.findViewById(R.id.ll_click).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        confirm.performClick();
        // ButterKnife takes clicks again only on the next loop, which the next test would not run
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(panel).getNextStartedActivity().getIntExtra("addType", -1));
    }

    /** With 64 devices in the place, the touch-panel and Bluetooth rows only show the limit. */
    @Test
    public void panelAndBluetoothRowsStopAtSixtyFourDevices() {
        HomeTileJobsTest.openHome(41);
        MeshPlace place = ConnectionManager.getInstance().getMeshPlace();
        // Addresses 3 to 64 add 62 lights to the two already there, giving exactly 64.
        for (int address = 3; address <= 64; address++) {
            DeviceRecord light = new DeviceRecord();
            light.uniId = place.getOwnerUniID();
            light.sceneUniId = place.getUniID();
            // Gives each record a distinct id built from its address; address 10, for example,
            // gives ":0A" as the last pair.
            light.placeUniId = String.format("A4:C1:38:00:00:%02X", address);
            light.meshAddress = address;
            light.deviceType = 41;
            light.controlType = 1;
            light.lastUpdateDate = new Date();
            MeshDeviceDao.getDefaultInstance().saveRecord(light);
        }
        assertEquals(64, devices(place));

        AddDeviceActivity chooser = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        chooser.findViewById(R.id.rl_add_panel).performClick();
        // lets the rows take clicks again (ButterKnife debounces all clicks until the next loop)
        shadowOf(Looper.getMainLooper()).idle();
        // null means the click started no screen.
        assertNull(shadowOf(chooser).getNextStartedActivity());
        assertEquals(chooser.getString(R.string.tips_max_64), ShadowToast.getTextOfLatestToast());
        // Clears the first toast so the next check proves the Bluetooth row shows its own.
        ShadowToast.reset();
        chooser.findViewById(R.id.rl_add_ble).performClick();
        assertNull(shadowOf(chooser).getNextStartedActivity());
        assertEquals(chooser.getString(R.string.tips_max_64), ShadowToast.getTextOfLatestToast());
    }
}
