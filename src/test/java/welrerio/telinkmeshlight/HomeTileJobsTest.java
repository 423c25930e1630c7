package welrerio.telinkmeshlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.welrerio.telinkmeshlight.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.mesh.StandInLight;
import standin.mesh.StandInMesh;
import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.Common.CounterHolder;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.Devices.BaseDevice;
import welrerio.telinkmeshlight.data.MeshDeviceDao;
import welrerio.telinkmeshlight.data.MeshPlaceDao;
import welrerio.telinkmeshlight.data.MeshPlaceHelper;
import welrerio.telinkmeshlight.data.model.DeviceRecord;
import welrerio.telinkmeshlight.data.model.MeshPlace;
import welrerio.telinkmeshlight.model.ListValueItem;

/** Jobs started from the home screen's tiles and their long-press menus, run against the stand-in mesh. */
@RunWith(RobolectricTestRunner.class)
public class HomeTileJobsTest {

    private ActivityMain main;

    @After
    public void forgetTheStandInMesh() {
        System.clearProperty("telink.mesh");
    }

    /** Home with lights 1 and 2 of a stand-in mesh, once both report online. */
    static ActivityMain openHome(int deviceType) {
        System.setProperty("telink.mesh", "home:1234:1,2");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        MeshPlace place = MeshPlaceHelper.createMeshPlace("", "Home", MeshPlaceDao.getDefaultInstance());
        place.setIcon("home");
        place.setDescription("1234");
        MeshPlaceDao.getDefaultInstance().saveRecord(place);
        PrefsManager.getInstance().putString("CurrentPlaceUniID", place.getUniID());
        for (int address = 1; address <= 2; address++) {
            DeviceRecord light = new DeviceRecord();
            light.uniId = "";
            light.sceneUniId = place.getUniID();
            light.placeUniId = "A4:C1:38:00:00:0" + address;
            light.displayName = "Light " + address;
            light.meshAddress = address;
            light.deviceType = deviceType;
            light.controlType = 1;
            light.lastUpdateDate = new Date();
            MeshDeviceDao.getDefaultInstance().saveRecord(light);
        }
        CounterHolder.getInstance().setCounter(1);
        ConnectionManager.create(place);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        waitFor(() -> ConnectionManager.getInstance().getSortedDevices().size() == 2
                && ConnectionManager.getInstance().getSortedDevices().get(1).isConnected());
        return main;
    }

    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        assertTrue(done.getAsBoolean());
    }

    /** Picks the entry with this value in the action sheet shown last. */
    static void choose(ActivityMain main, int value) {
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(main.getWindowManager())).getViews();
        ListView list = windows.get(windows.size() - 1).findViewById(R.id.uc_pop_action_sheet_lstView);
        for (int i = 0; i < list.getCount(); i++) {
            if (((ListValueItem) list.getItemAtPosition(i)).value == value) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no entry " + value);
    }

    static StandInLight light(int address) {
        for (StandInLight light : StandInMesh.find("home")) {
            if (light.getAddress() == address) return light;
        }
        throw new AssertionError();
    }

    static BaseDevice device(int address) {
        return ConnectionManager.getInstance().findDeviceByAddress(address);
    }

    /** Job 16: a tile's power button switches the light off; the delay menu sends a delayed power command. */
    @Test
    public void powerButtonAndDelayMenuReachTheLight() {
        main = openHome(41);
        FragmentMain home = main.getMainFragment();
        home.onDevicePowerClick(device(1), true);
        waitFor(() -> !light(1).power);
        assertTrue(light(2).power);

        home.onDeviceLongClick(device(2));
        choose(main, 4);
        choose(main, 10);
        waitFor(() -> !light(2).power);
    }
}
