package welrerio.telinkmeshlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.welrerio.telinkmeshlight.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import standin.mesh.StandInRadio;
import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.Common.CounterHolder;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.Common.WelrerioLightService;
import welrerio.telinkmeshlight.data.DBRecType;
import welrerio.telinkmeshlight.data.MeshDeviceDao;
import welrerio.telinkmeshlight.data.MeshPlaceDao;
import welrerio.telinkmeshlight.data.model.DeviceRecord;

@RunWith(RobolectricTestRunner.class)
public class ActivitySetupCreateMeshPlaceTest {

    @Before
    public void allowScanning() {
        // The permissions are granted on the shadow application before any screen is built, so the
        // scan and connect steps find them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // ActivityStartTest shows that with the counter at 0, a screen built on its own finishes
        // and reopens ActivityStart; 1 lets these tests build the setup screen directly.
        CounterHolder.getInstance().setCounter(1);
    }

    @After
    public void forgetTheStandInMesh() {
        // System properties outlive a test in the same JVM, and emptyScanOffersASecondSearch sets
        // none, so it relies on this being cleared.
        System.clearProperty("telink.mesh");
    }

    /** A factory light joins the new place; the summary refuses an empty name, then saves it. */
    @Test
    public void pairsAFactoryLightThenNamesThePlace() {
        // The format is name:password:addresses; telink_mesh1:123 is the factory mesh, so this is
        // one unpaired light at address 7.
        System.setProperty("telink.mesh", "telink_mesh1:123:7");
        StandInRadio.install(RuntimeEnvironment.getApplication());
        // setup() runs create, start and resume, so pairing has begun once this returns.
        ActivitySetupCreateMeshPlace setup = Robolectric.buildActivity(ActivitySetupCreateMeshPlace.class).setup().get();
        // Building the screen creates its place and makes it current under CurrentPlaceUniID.
        assertEquals(setup.meshPlace.getUniID(), PrefsManager.getInstance().getString("CurrentPlaceUniID", ""));

        // Pairing is asynchronous, so HomeTileJobsTest.waitFor polls until the one light has
        // joined.
        HomeTileJobsTest.waitFor(() -> setup.pairedDevices.size() == 1);
        // The paired light is stored under the new place's id with the empty account id "".
        assertEquals(1, MeshDeviceDao.getDefaultInstance().getDevices("", setup.meshPlace.getUniID(), DBRecType.LocalCurrent).size());
        shadowOf(setup).clickMenuItem(R.id.menu_next);
        // Idling the main looper lets the fragment change that follows the next item take effect
        // before the summary is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AddCompleteFragment summary = (AddCompleteFragment) setup.getSupportFragmentManager().getFragments().get(2);
        assertTrue(summary.isVisible());
        assertEquals(setup.getString(R.string.txt_added_devices, 1), summary.tv_count.getText().toString());

        // An empty name must block the save; the toast checked below is the only visible result.
        summary.et_place_name.setText("");
        shadowOf(setup).clickMenuItem(R.id.menu_next);
        assertEquals(setup.getString(R.string.input_place_name_null), ShadowToast.getTextOfLatestToast());
        summary.et_place_name.setText("Den");
        shadowOf(setup).clickMenuItem(R.id.menu_next);
        // With a name given, the screen finishes with RESULT_OK and the place record carries the
        // typed display name.
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
        assertEquals("Den", MeshPlaceDao.getDefaultInstance().findPlace("", setup.meshPlace.getUniID(), DBRecType.LocalCurrent).getDisplayName());
    }

    /** Lights that pair while the app is in the background are counted, and pairing goes on to the next. */
    @Test
    public void pairingGoesOnInTheBackground() {
        // Two factory lights, at addresses 1 and 2, so pairing must move from one to the next.
        System.setProperty("telink.mesh", "telink_mesh1:123:1,2");
        StandInRadio.install(RuntimeEnvironment.getApplication());
        ActivityController<ActivitySetupCreateMeshPlace> screen = Robolectric.buildActivity(ActivitySetupCreateMeshPlace.class).setup();
        // The screen is paused and stopped before the first light has paired, so both pairings
        // happen with it in the background.
        screen.pause().stop();
        HomeTileJobsTest.waitFor(() -> screen.get().pairedDevices.size() == 2);
        screen.start().resume();
        // Both lights are stored, not only counted in the list.
        assertEquals(2, MeshDeviceDao.getDefaultInstance().getDevices("", screen.get().meshPlace.getUniID(), DBRecType.LocalCurrent).size());
    }

    /** Turned while pairing: the screen goes on with the place it made and the light it paired. */
    @Test
    public void recreatedScreenKeepsItsPlace() {
        // One factory light at address 5.
        System.setProperty("telink.mesh", "telink_mesh1:123:5");
        StandInRadio.install(RuntimeEnvironment.getApplication());
        ActivityController<ActivitySetupCreateMeshPlace> screen = Robolectric.buildActivity(ActivitySetupCreateMeshPlace.class).setup();
        String place = screen.get().meshPlace.getUniID();
        // The place count for the empty account is taken before recreating, so any second place
        // made by the new instance would show up.
        int places = MeshPlaceDao.getDefaultInstance().countPlaces("");
        HomeTileJobsTest.waitFor(() -> screen.get().pairedDevices.size() == 1);
        // recreate destroys the activity and builds a new instance, and screen.get() returns that
        // new one afterwards.
        screen.recreate();
        assertEquals(place, screen.get().meshPlace.getUniID());
        assertEquals(places, MeshPlaceDao.getDefaultInstance().countPlaces(""));
        // Three fragments means the recreated screen did not stack a fresh set on top of the
        // restored ones.
        assertEquals(3, screen.get().getSupportFragmentManager().getFragments().size());
        assertEquals(1, screen.get().pairedDevices.size());
    }

    /** From the first start: with no place, the start opens this screen, and home shows the named place with both lights. */
    @Test
    public void firstStartMakesThePlaceHereThenOpensHome() {
        // Two factory lights and no stored place, so ActivityStart has to open the setup screen.
        System.setProperty("telink.mesh", "telink_mesh1:123:1,2");
        StandInRadio.install(RuntimeEnvironment.getApplication());
        // The light service runs before ActivityStart is built, as in ActivityStartTest.
        Robolectric.setupService(WelrerioLightService.class);
        ActivityStart start = Robolectric.buildActivity(ActivityStart.class).setup().get();
        List<DeviceRecord> paired = createPlaceFromStart(start, 2, "Den");
        // Home is built from the intent the start screen launched after it got the setup result.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, shadowOf(start).getNextStartedActivity()).setup().get();
        assertEquals("Den", ((TextView) main.findViewById(R.id.tv_main_title)).getText().toString());
        // The connection manager lists as many devices as were paired, here 2.
        HomeTileJobsTest.waitFor(() -> ConnectionManager.getInstance().getSortedDevices().size() == paired.size());
    }

    /** Walks the setup screen the start opened: pairs that many factory lights, names the place and hands the result back. */
    public static List<DeviceRecord> createPlaceFromStart(ActivityStart start, int lights, String name) {
        // This takes the intent ActivityStart started for a result, so it must be called once for
        // each setup screen the start opened.
        ShadowActivity.IntentForResult opened = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(ActivitySetupCreateMeshPlace.class.getName(), opened.intent.getComponent().getClassName());
        ActivitySetupCreateMeshPlace setup = Robolectric.buildActivity(ActivitySetupCreateMeshPlace.class, opened.intent).setup().get();
        HomeTileJobsTest.waitFor(() -> setup.pairedDevices.size() == lights);
        shadowOf(setup).clickMenuItem(R.id.menu_next);
        shadowOf(Looper.getMainLooper()).idle();
        ((AddCompleteFragment) setup.getSupportFragmentManager().getFragments().get(2)).et_place_name.setText(name);
        shadowOf(setup).clickMenuItem(R.id.menu_next);
        // The setup's own result code goes back to the start screen with no data, which is what
        // lets the start go on to open home.
        shadowOf(start).receiveResult(opened.intent, shadowOf(setup).getResultCode(), null);
        // The live pairedDevices list of the finished screen is returned; callers read displayName
        // from its records.
        return setup.pairedDevices;
    }

    /** A scan that finds nothing shows "no device found"; Try again searches anew; at 64 devices it stops. */
    @Test
    public void emptyScanOffersASecondSearch() {
        // No telink.mesh is set here, so the scan finds no light.
        StandInRadio.install(RuntimeEnvironment.getApplication());
        ActivitySetupCreateMeshPlace setup = Robolectric.buildActivity(ActivitySetupCreateMeshPlace.class).setup().get();
        // 21 s of looper time passes the 20 s scan timeout that PairingTaskTest pins down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertTrue(setup.findViewById(R.id.btn_connect).isShown());
        assertEquals(setup.getString(R.string.status_device_not_found), ((TextView) setup.findViewById(R.id.tv_title)).getText().toString());
        // Try again must bring back the add-device view, which shows that a new search started.
        setup.findViewById(R.id.btn_connect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(setup.findViewById(R.id.btn_add_device).isShown());

        // with 64 devices in the place, searching again only tips and goes to the summary
        for (int address = 1; address <= 64; address++) HomeTileJobsTest.storeLight(setup.meshPlace, address, 41, 1);
        // The loop above stores 64 lights at addresses 1 to 64 straight into the place; at that
        // count, onSearchAgain shows the tips dialog instead of scanning.
        setup.onSearchAgain();
        assertEquals(setup.getString(R.string.tips_max_64), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The dialog's negative button leads to the summary, the third fragment.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((AddCompleteFragment) setup.getSupportFragmentManager().getFragments().get(2)).isVisible());
    }
}
