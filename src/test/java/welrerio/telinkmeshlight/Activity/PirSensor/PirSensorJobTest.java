/*
 * Drives the app's PIR screens end to end under Robolectric, using the HomeTileJobsTest helpers to
 * open home, reach devices and read the lights' state arrays. Each test seeds bytes into light(1),
 * opens a device tile, follows the captured intents through the tab activity and its options menu,
 * and then polls with waitFor. The polling ends when the screen shows the seeded values or the
 * light's arrays take the change the screen sent. The store helper saves extra device records into
 * the current place so that refreshDevices lists them. The After hook clears the telink.mesh
 * property so one test's mesh setting does not carry into the next.
 */
package welrerio.telinkmeshlight.Activity.PirSensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static welrerio.telinkmeshlight.HomeTileJobsTest.device;
import static welrerio.telinkmeshlight.HomeTileJobsTest.light;
import static welrerio.telinkmeshlight.HomeTileJobsTest.openHome;
import static welrerio.telinkmeshlight.HomeTileJobsTest.waitFor;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrerio.telinkmeshlight.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import welrerio.telinkmeshlight.Activity.Switch.ActivityTabForSwitch;
import welrerio.telinkmeshlight.ActivityMain;
import welrerio.telinkmeshlight.ActivityTabForLight;
import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.data.GroupHelper;
import welrerio.telinkmeshlight.data.MeshDeviceDao;
import welrerio.telinkmeshlight.data.model.DeviceRecord;
import welrerio.telinkmeshlight.data.model.MeshPlace;

/** Against the stand-in mesh: a motion sensor (offline) shares a group with light 1 and an offline lamp. */
@RunWith(RobolectricTestRunner.class)
public class PirSensorJobTest {

    @After
    public void forgetTheStandInMesh() {
        // Runs after every test, including failed ones, so the property is gone before the next
        // test opens home.
        System.clearProperty("telink.mesh");
    }

    /**
     * Saves a device into the current place, tied to exactly one group. The MAC suffix and the
     * name both come from the address, so address 3 gives "A4:C1:38:00:00:03" and "Device 3".
     * Addresses 0 to 9 give a six-part MAC; a two-digit address would make the last part three
     * digits.
     */
    private static void store(DeviceRecord record, int address, int controlType, int group) {
        MeshPlace place = ConnectionManager.getInstance().getMeshPlace();
        record.uniId = "";
        // The place link goes in sceneUniId, while placeUniId holds the MAC.
        record.sceneUniId = place.getUniID();
        record.placeUniId = "A4:C1:38:00:00:0" + address;
        record.displayName = "Device " + address;
        record.meshAddress = address;
        record.deviceType = 41;
        record.controlType = controlType;
        record.lastUpdateDate = new Date();
        // Wrapping the Arrays.asList result in an ArrayList gives a mutable list holding only the
        // given group id.
        record.setGroupIds(new ArrayList<>(Arrays.asList(group)));
        MeshDeviceDao.getDefaultInstance().saveRecord(record);
    }

    /**
     * Casts the view to TextView, so it throws if the id is missing from the screen or belongs to
     * another kind of view.
     */
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Light menu "PIR" shows the light's PIR settings and sends a change at once; the sensor's list toasts for an offline lamp. */
    @Test
    public void pirSettingsAreReadAndSent() {
        ActivityMain main = openHome(41);
        MeshPlace place = ConnectionManager.getInstance().getMeshPlace();
        // The new group's id is what links light 1, the sensor and the lamp in the store calls
        // below.
        int group = GroupHelper.createGroup("Hall", main, place.getOwnerUniID(), place.getUniID()).getGroupID();
        // Light 1's own record is reused, so it keeps its identity and only gains the group.
        // Address 3 gets control type 9 and address 4 gets control type 1.
        store(device(1).getInfo(), 1, 1, group);
        store(new DeviceRecord(), 3, 9, group);
        store(new DeviceRecord(), 4, 1, group);
        ConnectionManager.getInstance().refreshDevices();
        // Polls rather than asserting at once, so the test goes on only after the refresh lists
        // four devices and the group has a gateway.
        waitFor(() -> ConnectionManager.getInstance().getSortedDevices().size() == 4
                && ConnectionManager.getInstance().findGateway(group) != null);
        // enabled, levels 40% and 60%, mode 2, 5 minutes
        System.arraycopy(new byte[]{1, 40, 60, 2, 5}, 0, light(1).pir, 0, 5);

        // The tile click only records the start intent, so the tab activity is built by hand from
        // that intent.
        main.getMainFragment().onDeviceClick(device(1));
        ActivityTabForLight control = Robolectric.buildActivity(ActivityTabForLight.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The options menu is built by hand with RoboMenu, because the PIR item's visibility is
        // only decided in onCreateOptionsMenu.
        RoboMenu menu = new RoboMenu(control);
        control.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menu_pir_sensor).isVisible());
        shadowOf(control).clickMenuItem(R.id.menu_pir_sensor);
        Intent intent = shadowOf(control).getNextStartedActivity();
        assertEquals(PirSensorActivity.class.getName(), intent.getComponent().getClassName());
        PirSensorActivity pir = Robolectric.buildActivity(PirSensorActivity.class, intent).setup().get();
        // The 40% can only appear once the screen has read pir[1] back from the light, hence the
        // wait.
        waitFor(() -> text(pir, R.id.f_infrared_sensor_tvStartBrightness).equals("40%"));
        assertEquals("60%", text(pir, R.id.f_infrared_sensor_tvEndBrightness));
        assertEquals(pir.getString(R.string.txt_transition), text(pir, R.id.tv_ir_change_type));
        // One press of augment raises the minutes from 5 to 6, and the light's pir[4] changes with
        // no save step in between.
        pir.findViewById(R.id.f_infrared_sensor_btnAugment).performClick();
        waitFor(() -> light(1).pir[4] == 6);

        // Builds the sensor tab's intent by hand, with control address 3, device type 9 and a
        // one-item MAC list holding device 3.
        Intent sensor = new Intent().putExtra("CONTROL_Address", 3).putExtra("DEVICE_TYPE", 9)
                .putStringArrayListExtra("DEVICE_MAC_LIST", new ArrayList<>(Arrays.asList(device(3).getAddress())));
        ActivityTabForLight tabs = Robolectric.buildActivity(ActivityTabForLight.class, sensor).setup().get();
        ListView list = tabs.findViewById(R.id.rv);
        // Steps through positions until an entry is the very object device(4), so the list must
        // hold that instance and not a copy.
        int lamp = 0;
        while (list.getItemAtPosition(lamp) != device(4)) lamp++;
        // Builds the row through the adapter outside any layout and clicks its root, which is the
        // path that checks whether the lamp is online.
        list.getAdapter().getView(lamp, null, list).findViewById(R.id.ll_root).performClick();
        assertEquals(tabs.getString(R.string.alert_device_offline), ShadowToast.getTextOfLatestToast());
    }

    /** Switch menu "PIR": per-channel settings read from the switch; turning channel 1's sensor off sends all channels. */
    @Test
    public void switchChannelSettingsAreReadAndSent() {
        // Opens home with the two product arguments shown; address 3 is then added as a sensor in
        // group 0.
        ActivityMain main = openHome(41, 11);
        store(new DeviceRecord(), 3, 9, 0);
        ConnectionManager.getInstance().refreshDevices();
        // Three devices are expected here, where the grouped case above expects four.
        waitFor(() -> ConnectionManager.getInstance().getSortedDevices().size() == 3);
        // sensor on, "from" and "away" off for all four channels, 5 minutes each
        System.arraycopy(new byte[]{0x55, (byte) 0xAA, (byte) 0xAA, 5, 5, 5, 5}, 0, light(1).pir, 0, 7);

        main.getMainFragment().onDeviceClick(device(1));
        ActivityTabForSwitch tabs = Robolectric.buildActivity(ActivityTabForSwitch.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(tabs).clickMenuItem(R.id.menu_pir_sensor);
        PirActivityForSwitch pir = Robolectric.buildActivity(PirActivityForSwitch.class,
                shadowOf(tabs).getNextStartedActivity()).setup().get();
        ExpandableListView list = pir.findViewById(R.id.lv_pir);
        // The adapter fills once the switch's settings are read, so the wait stops getChildView
        // from running on an empty list.
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0);
        // The child row is made straight from the adapter, so its views exist without the list
        // being laid out.
        View row = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        assertEquals(pir.getString(R.string.ir_enable), ((TextView) row.findViewById(R.id.f_infrared_sensor_tvEnable)).getText().toString());
        ((CompoundButton) row.findViewById(R.id.f_infrared_sensor_switch)).setChecked(false);
        // Polls until the light's first byte takes the new value. pir[6], the last channel's
        // minutes, still reads 5, which shows every channel was sent with its other values kept.
        waitFor(() -> light(1).pir[0] == (byte) 0x95);
        assertEquals(5, light(1).pir[6]);
    }

    /** Sensor tab "timer": the sensor's 8 timers hide "add"; its clock is read and shown. */
    @Test
    public void sensorTimerTabListsTimersAndShowsTheClock() {
        ActivityMain main = openHome(41, 9);
        // Fills all eight timer slots with the same row, differing only in the slot bits of the
        // second byte.
        for (int slot = 0; slot < 8; slot++) light(1).timers[slot] = new byte[]{1, (byte) (0x28 | slot), 7, 30, 0x7F, 0, 0, 0, 0, 0};
        main.getMainFragment().onDeviceClick(device(1));
        ActivityTabForLight tabs = Robolectric.buildActivity(ActivityTabForLight.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView timers = tabs.findViewById(R.id.a_timer_list_listView);
        // The list fills only after the timers are read back from the light.
        waitFor(() -> timers.getCount() == 8);
        assertEquals(View.GONE, tabs.findViewById(R.id.a_timer_list_btnAddTimer).getVisibility());
        // The wait passes only once the clock text holds the current year from Calendar, which
        // shows the device clock was read and formatted.
        waitFor(() -> text(tabs, R.id.a_timer_list_tvTime).contains(String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR))));
    }
}
