package welrerio.telinkmeshlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.welrerio.telinkmeshlight.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import welrerio.telinkmeshlight.COMM.status.SectionItem;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.Devices.BaseDevice;
import welrerio.telinkmeshlight.adapter.MainListAdapter;
import welrerio.telinkmeshlight.data.MeshDeviceDao;
import welrerio.telinkmeshlight.data.MeshPlaceDao;
import welrerio.telinkmeshlight.data.MeshPlaceHelper;
import welrerio.telinkmeshlight.data.model.DeviceRecord;
import welrerio.telinkmeshlight.data.model.MeshGroup;
import welrerio.telinkmeshlight.data.model.MeshPlace;
import welrerio.telinkmeshlight.data.model.SceneItem;

@RunWith(RobolectricTestRunner.class)
public class ActivityStartTest {

    @After
    public void forgetTheStandInMesh() {
        System.clearProperty("telink.mesh");
    }

    @Test
    public void startOpensHomeListingThePlacesStandInLights() throws Exception {
        System.setProperty("telink.mesh", "home:1234:1,2");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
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
            light.deviceType = 41;
            light.controlType = 1;
            light.lastUpdateDate = new Date();
            MeshDeviceDao.getDefaultInstance().saveRecord(light);
        }

        ActivityStart start = Robolectric.buildActivity(ActivityStart.class).setup().get();
        Intent home = shadowOf(start).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), home.getComponent().getClassName());

        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, home).setup().get();
        RecyclerView list = main.findViewById(R.id.a_main_device_list);
        List<String> lights = new ArrayList<>();
        for (int i = 0; i < 40 && lights.size() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            lights.clear();
            for (MultiItemEntity item : ((MainListAdapter) list.getAdapter()).getData()) {
                if (item instanceof BaseDevice) lights.add(((BaseDevice) item).getDisplayName2());
            }
        }
        assertEquals(Arrays.asList("Light 1", "Light 2"), lights);
        printHome(main, (MainListAdapter) list.getAdapter());

        // a tap on the devices header folds its tiles away and keeps that choice
        MainListAdapter adapter = (MainListAdapter) list.getAdapter();
        int size = adapter.getData().size();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(size - 2, adapter.getData().size());
        assertFalse(PrefsManager.getInstance().getBoolean("MainExpandableListViewIsExpandableOfIndex1", true));
    }

    /** What the home screen shows: its title, then each section with its tiles. */
    private static void printHome(ActivityMain main, MainListAdapter adapter) {
        StringBuilder out = new StringBuilder("Home: " + ((TextView) main.findViewById(R.id.tv_main_title)).getText());
        for (MultiItemEntity item : adapter.getData()) {
            if (item instanceof SectionItem) out.append("\n  ").append(((SectionItem) item).header).append(":");
            else if (item instanceof BaseDevice) out.append(" [").append(((BaseDevice) item).getDisplayName2()).append("]");
            else if (item instanceof MeshGroup) out.append(" [").append(((MeshGroup) item).getGroupName()).append("]");
            else if (item instanceof SceneItem) out.append(" [").append(((SceneItem) item).sceneName).append("]");
        }
        System.out.println(out);
    }
}
