package welrerio.telinkmeshlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.welrerio.telinkmeshlight.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.mesh.StandInLight;
import standin.mesh.StandInMesh;
import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.Common.CounterHolder;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.Common.WelrerioLightService;
import welrerio.telinkmeshlight.Devices.BaseDevice;
import welrerio.telinkmeshlight.data.DBRecType;
import welrerio.telinkmeshlight.data.GroupHelper;
import welrerio.telinkmeshlight.data.GroupInfoDao;
import welrerio.telinkmeshlight.data.MeshDeviceDao;
import welrerio.telinkmeshlight.data.MeshPlaceDao;
import welrerio.telinkmeshlight.data.MeshPlaceHelper;
import welrerio.telinkmeshlight.data.SceneDeviceDetailsDao;
import welrerio.telinkmeshlight.data.SceneItemDao;
import welrerio.telinkmeshlight.data.model.DeviceRecord;
import welrerio.telinkmeshlight.data.model.MeshGroup;
import welrerio.telinkmeshlight.data.model.MeshPlace;
import welrerio.telinkmeshlight.data.model.SceneItem;
import welrerio.telinkmeshlight.data.model.SceneItem2;
import welrerio.telinkmeshlight.model.ListValueItem;

/** Jobs started from the home screen's tiles and their long-press menus, run against the stand-in mesh. */
@RunWith(RobolectricTestRunner.class)
public class HomeTileJobsTest {

    /**
     * The home screen opened by the current test.
     */
    private ActivityMain main;

    @After
    public void forgetTheStandInMesh() {
        System.clearProperty("telink.mesh");
    }

    /** Home with lights 1 and 2 of a stand-in mesh, once both report online. */
    public static ActivityMain openHome(int deviceType) {
        // Uses control type 1, the value most tests need.
        return openHome(deviceType, 1);
    }

    public static ActivityMain openHome(int deviceType, int controlType) {
        // fresh lights: the stand-in mesh keeps its lights while the setting stays the same
        System.clearProperty("telink.mesh");
        StandInMesh.find("home");
        // The setting and the stored data line up: "home" and "1234" match the place's icon and
        // description, and lights 1 and 2 match the addresses stored below.
        System.setProperty("telink.mesh", "home:1234:1,2");
        // Bluetooth scan and connect plus fine location are granted so the service can reach the
        // mesh.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        MeshPlace place = MeshPlaceHelper.createMeshPlace("", "Home", MeshPlaceDao.getDefaultInstance());
        place.setIcon("home");
        place.setDescription("1234");
        MeshPlaceDao.getDefaultInstance().saveRecord(place);
        // Makes the new place the current one.
        PrefsManager.getInstance().putString("CurrentPlaceUniID", place.getUniID());
        for (int address = 1; address <= 2; address++) storeLight(place, address, deviceType, controlType);
        CounterHolder.getInstance().setCounter(1);
        // what Android does for ConnectionManager's startService, which Robolectric only records
        Robolectric.buildService(WelrerioLightService.class).create();
        // The connection manager is created for this place only after the service exists.
        ConnectionManager.create(place);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Both stored lights must be loaded first, or the online check below would look up null
        // devices.
        waitFor(() -> ConnectionManager.getInstance().getSortedDevices().size() == 2);
        // a status report that came before the lights were loaded is lost: log in again, as the reconnect icon does
        if (!device(1).isConnected() || !device(2).isConnected()) WelrerioLightService.getInstance().requestReconnect(true);
        waitFor(() -> device(1).isConnected() && device(2).isConnected());
        try { // the last tap of the test before is no first half of a double tap (taps within 800 ms count as one)
            // lastClickTime is a static field, so it is set through a null receiver.
            java.lang.reflect.Field lastClick = welrerio.telinkmeshlight.Common.handler.AppUtils.class.getDeclaredField("lastClickTime");
            lastClick.setAccessible(true);
            lastClick.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return main;
    }

    static DeviceRecord storeLight(MeshPlace place, int address, int deviceType, int controlType) {
        DeviceRecord light = new DeviceRecord();
        // The place's owner and place IDs tie the record to the place, so the place's device
        // queries find it.
        light.uniId = place.getOwnerUniID();
        light.sceneUniId = place.getUniID();
        // A MAC-like string built from the address, for example address 3 gives
        // "A4:C1:38:00:00:03".
        light.placeUniId = String.format("A4:C1:38:00:00:%02X", address);
        // "Light 1" and "Light 2" are the names the feedback test expects.
        light.displayName = "Light " + address;
        light.meshAddress = address;
        light.deviceType = deviceType;
        light.controlType = controlType;
        light.firmwareRevision = "0040"; // what the stand-in light reports, stored as a paired light's
        light.lastUpdateDate = new Date();
        MeshDeviceDao.getDefaultInstance().saveRecord(light);
        return light;
    }

    /** Adds light 3 (no stand-in answers for it, so it stays offline) and light 4 of an unknown type (10). */
    static void addOfflineAndUnknownLights() {
        MeshPlace place = ConnectionManager.getInstance().getMeshPlace();
        storeLight(place, 3, 41, 1);
        storeLight(place, 4, 41, 10);
        // Reloads the stored lights so the two new records become devices.
        ConnectionManager.getInstance().refreshDevices();
        waitFor(() -> device(3) != null && device(4) != null);
    }

    /**
     * Polls up to 240 times. Each round sleeps 50 ms of real time and then runs 250 ms of
     * main-looper time. That caps the wait at about 12 s real and 60 s simulated, after which the
     * final assert fails if the condition still does not hold.
     */
    public static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 240 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        // Checked again so that a condition still false after the last round fails the test.
        assertTrue(done.getAsBoolean());
    }

    /**
     * The view added to the window manager most recently, which is the popup or action sheet shown
     * last.
     */
    public static View lastWindow(android.app.Activity activity) {
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        return windows.get(windows.size() - 1);
    }

    /** Picks the entry with this value in the action sheet shown last. */
    public static void choose(android.app.Activity main, int value) {
        ListView list = lastWindow(main).findViewById(R.id.uc_pop_action_sheet_lstView);
        for (int i = 0; i < list.getCount(); i++) {
            // Entries are matched by their ListValueItem value, so a change in menu order does not
            // change the choice.
            if (((ListValueItem) list.getItemAtPosition(i)).value == value) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        // No entry with that value means the menu did not offer it.
        throw new AssertionError("no entry " + value);
    }

    public static StandInLight light(int address) {
        for (StandInLight light : StandInMesh.find("home")) {
            if (light.getAddress() == address) return light;
        }
        throw new AssertionError();
    }

    public static BaseDevice device(int address) {
        // The app's own device for that mesh address. It is null until the device is loaded.
        return ConnectionManager.getInstance().findDeviceByAddress(address);
    }

    /** An offline tile and an unknown type's tile (tap, long-press) only warn; with no light found the status bar says so. */
    @Test
    public void offlineAndUnknownTilesOnlyWarnAndNotFoundShows() {
        main = openHome(41);
        FragmentMain home = main.getMainFragment();
        addOfflineAndUnknownLights();
        home.onDeviceClick(device(3));
        // Light 3 never reports, so a tap only shows the offline toast.
        assertEquals(main.getString(R.string.alert_device_offline), ShadowToast.getTextOfLatestToast());
        home.onDeviceClick(device(4));
        assertEquals(main.getString(R.string.unknown_device), ShadowToast.getTextOfLatestToast());
        // Cleared so that the long-press check below can only pass through a new toast.
        ShadowToast.reset();
        // The window count is taken before the long-press to prove it opens no popup.
        int windows = windowCount(main);
        home.onDeviceLongClick(device(4));
        assertEquals(main.getString(R.string.unknown_device), ShadowToast.getTextOfLatestToast());
        assertEquals(windows, windowCount(main));
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        // no light of the place answers any more: the status bar says so and offers help
        System.setProperty("telink.mesh", "other:1:9");
        // Reconnecting against the changed setting finds no light of this place.
        WelrerioLightService.getInstance().requestReconnect(true);
        waitFor(() -> main.getString(R.string.status_device_not_found).equals(((android.widget.TextView) main.findViewById(R.id.tv_header_sate)).getText().toString()));
        // The question icon offers help next to the not-found status.
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_question).getVisibility());
    }

    static int windowCount(android.app.Activity activity) {
        // The number of windows open on the activity, used to show that a press opened no popup.
        return ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews().size();
    }

    /** A tile's power button switches the light off; the delay menu sends a delayed power command. */
    @Test
    public void powerButtonAndDelayMenuReachTheLight() {
        main = openHome(41);
        FragmentMain home = main.getMainFragment();
        home.onDevicePowerClick(device(1), true);
        // Only light 1 is switched, so light 2 must still be on.
        waitFor(() -> !light(1).power);
        assertTrue(light(2).power);

        home.onDeviceLongClick(device(2));
        // Entry 4 opens the delay sheet, and entry 10 is the delay that the elapsed-time check
        // below shows as at least 10 s.
        choose(main, 4);
        // The time is read before the delay is chosen. waitFor moves the simulated clock with
        // idleFor, so the gap is measured in simulated time.
        long chosen = android.os.SystemClock.uptimeMillis();
        choose(main, 10);
        waitFor(() -> !light(2).power);
        assertTrue(android.os.SystemClock.uptimeMillis() - chosen >= 10000);
    }

    /** Linked again on a refresh, the status says connected; a light that leaves the mesh goes offline after the 20 s timeout. */
    @Test
    public void refreshShowsConnectedAndALightThatLeavesGoesOffline() {
        main = openHome(41);
        main.getMainFragment().reconnectGateway(); // what a pull to refresh does
        // The status is checked straight away, without waiting.
        assertEquals(main.getString(R.string.status_connected), ((android.widget.TextView) main.findViewById(R.id.tv_header_sate)).getText().toString());
        // Light 2 no longer answers from now on.
        System.setProperty("telink.mesh", "home:1234:1");
        long left = android.os.SystemClock.uptimeMillis();
        waitFor(() -> !device(2).isConnected());
        // Light 2 is marked offline only after at least 20 s, while light 1 stays connected.
        assertTrue(android.os.SystemClock.uptimeMillis() - left >= 20000);
        assertTrue(device(1).isConnected());
    }

    /** Types into the input dialog shown last and confirms it. */
    public static void enter(String text) {
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(text);
        // confirm also idles the main looper, so whatever the dialog posted has run before the
        // test checks.
        confirm();
    }

    public static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MeshGroup newGroup(ActivityMain main, String name) {
        MeshPlace place = ConnectionManager.getInstance().getMeshPlace();
        // Created for the current place's owner and ID, the same pair the place's queries use.
        MeshGroup group = GroupHelper.createGroup(name, main, place.getOwnerUniID(), place.getUniID());
        ConnectionManager.getInstance().reloadGroups();
        waitFor(() -> ConnectionManager.getInstance().findGateway(group.getGroupID()) != null);
        // Returns the group as the connection manager holds it after the reload, not the object
        // created above.
        return ConnectionManager.getInstance().findGateway(group.getGroupID());
    }

    /** Rename from the device menu (an empty name only warns); device info opens the detail screen. */
    @Test
    public void deviceMenuRenamesAndOpensDetails() {
        main = openHome(41);
        FragmentMain home = main.getMainFragment();
        home.onDeviceLongClick(device(1));
        // Entry 0 is rename. An empty name only gives the input_device_name_null toast.
        choose(main, 0);
        enter("");
        assertEquals(main.getString(R.string.input_device_name_null), ShadowToast.getTextOfLatestToast());
        home.onDeviceLongClick(device(1));
        choose(main, 0);
        enter("Desk");
        MeshPlace place = ConnectionManager.getInstance().getMeshPlace();
        // The new name is read back from the stored record, which shows it was saved and not only
        // shown.
        assertEquals("Desk", MeshDeviceDao.getDefaultInstance().getLocalDevice(place.getOwnerUniID(), place.getUniID(), device(1).getAddress()).displayName);

        // The detail screen shows the light's reported version with the stored firmware revision,
        // "2 / 0040".
        light(1).version = 2;
        home.onDeviceLongClick(device(1));
        choose(main, 2);
        DeviceInfoDetailActivity info = Robolectric.buildActivity(DeviceInfoDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Desk", ((androidx.appcompat.widget.Toolbar) info.findViewById(R.id.toolbar)).getTitle().toString());
        ArrayList<View> version = new ArrayList<>();
        waitFor(() -> {
            // The views are added to the same list on every poll, and the loop stops once one has
            // been found.
            info.findViewById(R.id.rv_device).findViewsWithText(version, "2 / 0040", View.FIND_VIEWS_WITH_TEXT);
            return !version.isEmpty();
        });

        MeshGroup group = newGroup(main, "Kitchen");
        home.onDeviceLongClick(device(1));
        // Entry 1 opens the screen that assigns this device to groups.
        choose(main, 1);
        ActivitySettingDeviceGroups groups = Robolectric.buildActivity(ActivitySettingDeviceGroups.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((ListView) groups.findViewById(R.id.list_assign_device)).setItemChecked(0, true);
        // Saving sends the membership to the light and then closes the screen.
        shadowOf(groups).clickMenuItem(R.id.menu_setting_save);
        // Lights hold only a group ID's low byte, so an ID of 0x8005 appears as 5.
        waitFor(() -> light(1).groups.contains(group.getGroupID() & 0xFF) && groups.isFinishing());
    }

    /** Toolbar "create group"; a blank name warns and asks again, a name saves the group above 32768. */
    @Test
    public void createGroupFromToolbar() {
        main = openHome(41);
        shadowOf(main).clickMenuItem(R.id.menu_create_group);
        // The first dialog is kept so the test can check that a blank name brings up a new one.
        android.app.AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // A single space counts as empty.
        enter(" ");
        assertEquals(main.getString(R.string.input_group_name_null), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != first && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        enter("Kitchen");
        MeshPlace place = ConnectionManager.getInstance().getMeshPlace();
        List<MeshGroup> groups = GroupInfoDao.getDefaultInstance().findByUserAndPlace(place.getOwnerUniID(), place.getUniID(), DBRecType.LocalCurrent);
        assertEquals(1, groups.size());
        assertEquals("Kitchen", groups.get(0).getGroupName());
        // New group IDs are above 32768.
        assertTrue(groups.get(0).getGroupID() > 32768);
    }

    /** Group menu "assign device", tick light 1, save: the light joins the group and its row keeps it. */
    @Test
    public void assignDevicesToGroup() {
        main = openHome(41);
        MeshGroup group = newGroup(main, "Kitchen");
        // Entry 1 of the group menu opens the assign-devices screen.
        main.getMainFragment().onGroupLongClick(group, main.getContentView());
        choose(main, 1);
        GroupAssignDevicesActivity assign = Robolectric.buildActivity(GroupAssignDevicesActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = assign.findViewById(R.id.list_assign_device);
        // Builds row 0 through the adapter and taps its root. Only light 1 is expected to join,
        // which the next lines check.
        list.getAdapter().getView(0, null, list).findViewById(R.id.rl_root).performClick();
        shadowOf(assign).clickMenuItem(R.id.menu_setting_save);
        waitFor(() -> light(1).groups.contains(group.getGroupID() & 0xFF));
        assertFalse(light(2).groups.contains(group.getGroupID() & 0xFF));
        // The app's device record must show the new group too.
        waitFor(() -> device(1).getInfo().getGroupIds().contains(group.getGroupID()));
    }

    /** Offline rows ignore taps; a ninth group only warns; an unknown group's screen closes. */
    @Test
    public void assignScreenRefusesOfflineRowsANinthGroupAndUnknownGroups() {
        main = openHome(41);
        MeshGroup group = newGroup(main, "Kitchen");
        addOfflineAndUnknownLights();
        ArrayList<Integer> eight = new ArrayList<>();
        for (int id = group.getGroupID() + 1; id <= group.getGroupID() + 8; id++) {
            eight.add(id);
            light(2).groups.add(id & 0xFF);
        }
        device(2).getInfo().setGroupIds(eight);
        MeshDeviceDao.getDefaultInstance().saveRecord(device(2).getInfo());
        GroupAssignDevicesActivity assign = Robolectric.buildActivity(GroupAssignDevicesActivity.class,
                new android.content.Intent().putExtra("GroupID", group.getGroupID())).setup().get();
        ListView list = assign.findViewById(R.id.list_assign_device);
        // Only light 2, which is full, and light 3, which is offline, are tapped.
        for (int i = 0; i < list.getCount(); i++) {
            int address = ((BaseDevice) list.getItemAtPosition(i)).getNumber();
            if (address != 2 && address != 3) continue;
            View row = list.getAdapter().getView(i, null, list);
            // Reset for each row, so a null toast proves the offline row gave none.
            ShadowToast.reset();
            row.findViewById(R.id.rl_root).performClick();
            assertFalse(((android.widget.CheckBox) row.findViewById(R.id.cb_group)).isChecked());
            // The full light warns with max_group_8. The offline row stays unticked and shows no
            // toast.
            assertEquals(address == 2 ? assign.getString(R.string.max_group_8) : null, ShadowToast.getTextOfLatestToast());
        }

        // 0x8123 was never created, so the screen shows alert_group_not_found and closes when that
        // dialog is dismissed.
        GroupAssignDevicesActivity unknown = Robolectric.buildActivity(GroupAssignDevicesActivity.class,
                new android.content.Intent().putExtra("GroupID", 0x8123)).setup().get();
        assertEquals(String.format(unknown.getString(R.string.alert_group_not_found), 0x8123), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(unknown.isFinishing());
    }

    /** Group menu rename (empty warns), power-on state (0xCD to its lights), delete; the "all" group only shakes. */
    @Test
    public void renameAndDeleteGroup() {
        main = openHome(41);
        MeshGroup created = newGroup(main, "Kitchen");
        DeviceRecord record = device(1).getInfo();
        record.setGroupIds(new ArrayList<>(Arrays.asList(created.getGroupID())));
        MeshDeviceDao.getDefaultInstance().saveRecord(record);
        light(1).groups.add(created.getGroupID() & 0xFF);
        ConnectionManager.getInstance().reloadGroups();
        // The wait continues until the reloaded group reports a flagged device, not just until it
        // exists.
        waitFor(() -> ConnectionManager.getInstance().findGateway(created.getGroupID()) != null
                && ConnectionManager.getInstance().findGateway(created.getGroupID()).hasFlaggedDevice());
        MeshGroup group = ConnectionManager.getInstance().findGateway(created.getGroupID());
        FragmentMain home = main.getMainFragment();
        MeshPlace place = ConnectionManager.getInstance().getMeshPlace();

        home.onGroupLongClick(group, main.getContentView());
        choose(main, 0);
        enter("");
        assertEquals(main.getString(R.string.input_group_name_null), ShadowToast.getTextOfLatestToast());
        home.onGroupLongClick(group, main.getContentView());
        choose(main, 0);
        enter("Hall");
        assertEquals("Hall", GroupInfoDao.getDefaultInstance().findByGroupId(place.getOwnerUniID(), place.getUniID(), group.getGroupID(), DBRecType.LocalCurrent).getGroupName());

        home.onGroupLongClick(group, main.getContentView());
        choose(main, 4);
        // Entry 4 opens a sheet with four power-on states, and entry 3 is then chosen.
        assertEquals(4, ((ListView) lastWindow(main).findViewById(R.id.uc_pop_action_sheet_lstView)).getCount());
        choose(main, 3);
        waitFor(() -> light(1).powerOnStates[1] == 3);
        // Light 2 is not in the group, so its power-on state stays 0.
        assertEquals(0, light(2).powerOnStates[1]);
        // A new view stands in as the anchor, so the shake animation can be checked on it.
        View all = new View(main);
        int windows = windowCount(main);
        // 0xFFFF is the "all" group. A long-press only animates the anchor and opens no window.
        home.onGroupLongClick(ConnectionManager.getInstance().findGateway(0xFFFF), all);
        assertTrue(all.getAnimation() != null && windowCount(main) == windows);

        home.onGroupLongClick(group, main.getContentView());
        // Entry 2 deletes after confirmation. Both the light's membership and the stored group are
        // removed.
        choose(main, 2);
        confirm();
        waitFor(() -> light(1).groups.isEmpty());
        waitFor(() -> GroupInfoDao.getDefaultInstance().findByGroupId(place.getOwnerUniID(), place.getUniID(), group.getGroupID(), DBRecType.LocalCurrent) == null);
    }

    static SceneItem storeScene(String name, int modeType) {
        MeshPlace place = ConnectionManager.getInstance().getMeshPlace();
        SceneItem scene = new SceneItem();
        scene.sceneName = name;
        scene.placeUniID = place.getUniID();
        // The scene is saved before its step, which copies the scene's masterUniID from it.
        SceneItemDao.getInstance().saveRecord(scene);
        SceneItem2 step = new SceneItem2();
        step.masterUniId = scene.masterUniID;
        step.placeUniId = place.getUniID();
        // One step of type 1 for light 1, using the mode passed in. A mode of 0 switches light 1
        // off in the scene test.
        step.type = 1;
        step.meshAddress = 1;
        step.deviceType = device(1).getDeviceType();
        step.modeType = modeType;
        SceneDeviceDetailsDao.getInstance().saveRecord(step);
        return scene;
    }

    /** Tapping a stored scene's tile sends its steps: here "light 1 off". */
    @Test
    public void tappingASceneRunsItsSteps() {
        main = openHome(41);
        SceneItem scene = storeScene("Night", 0);
        main.getMainFragment().onSceneClick(scene);
        waitFor(() -> !light(1).power);
        // Only light 1 has a step, so light 2 must still be on.
        assertTrue(light(2).power);
    }

    /** Scene menu rename (empty warns) and delete after confirming. */
    @Test
    public void renameAndDeleteScene() {
        main = openHome(41);
        SceneItem scene = storeScene("Night", 0);
        FragmentMain home = main.getMainFragment();
        home.onSceneLongClick(scene);
        // Entry 0 renames the scene. An empty name gives the same toast as for groups.
        choose(main, 0);
        enter("");
        assertEquals(main.getString(R.string.input_group_name_null), ShadowToast.getTextOfLatestToast());
        home.onSceneLongClick(scene);
        choose(main, 0);
        enter("Evening");
        assertEquals("Evening", SceneItemDao.getInstance().findById(scene.uniID).sceneName);

        home.onSceneLongClick(scene);
        // Entry 1 deletes the scene once confirmed, which leaves the place with no scenes.
        choose(main, 1);
        confirm();
        assertTrue(SceneItemDao.getInstance().listByPlaceUniId(scene.placeUniID).isEmpty());
    }

    /** Device menu "wiring"; the light reports no wiring yet, the popup opens and confirming its first choice stores it. */
    @Test
    public void wiringChoiceIsStored() {
        // The lights are stored with control type 14 instead of the default 1.
        main = openHome(41, 14);
        main.getMainFragment().onDeviceLongClick(device(1));
        // Entry 3 is wiring. Its popup appears only after the light has answered, so the test
        // waits for its confirm button.
        choose(main, 3);
        waitFor(() -> lastWindow(main).findViewById(R.id.pop_wiring_type__btnConfirm) != null);
        lastWindow(main).findViewById(R.id.pop_wiring_type__btnConfirm).performClick();
        MeshPlace place = ConnectionManager.getInstance().getMeshPlace();
        // Before confirming, the stored wiring type was not set. Afterwards it is non-zero.
        assertTrue(MeshDeviceDao.getDefaultInstance().getLocalDevice(place.getOwnerUniID(), place.getUniID(), device(1).getAddress()).getWiringType() != 0);
    }
}
