/*
 * Stores a place and two lights in the DAOs by hand, matching the mesh property home:1234:1,2. It
 * then creates the ConnectionManager for that place and starts the light service. A real
 * brightness command is sent through the manager, and the lights' reported states are read back
 * from their BaseDevice objects. waitFor bridges the asynchronous state reports by sleeping and
 * advancing the main looper.
 */
package welrerio.telinkmeshlight.COMM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Date;

import welrerio.telinkmeshlight.COMM.Protocol.BrightnessCommand;
import welrerio.telinkmeshlight.COMM.Protocol.CommandPackage;
import welrerio.telinkmeshlight.Common.WelrerioLightService;
import welrerio.telinkmeshlight.Devices.BaseDevice;
import welrerio.telinkmeshlight.data.MeshDeviceDao;
import welrerio.telinkmeshlight.data.MeshPlaceDao;
import welrerio.telinkmeshlight.data.MeshPlaceHelper;
import welrerio.telinkmeshlight.data.model.DeviceRecord;
import welrerio.telinkmeshlight.data.model.MeshPlace;

@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerMeshTest {

    @After
    public void forgetTheStandInMesh() {
        System.clearProperty("telink.mesh");
    }

    /** Logs in to the place's mesh, turns one light off with the app's command and sees its reported state. */
    @Test
    public void powerCommandComesBackAsTheLightsState() throws Exception {
        // The name, password and addresses here match the icon, the description and the two stored
        // addresses below.
        System.setProperty("telink.mesh", "home:1234:1,2");
        MeshPlace place = MeshPlaceHelper.createMeshPlace("", "Home", MeshPlaceDao.getDefaultInstance());
        place.setIcon("home");
        place.setDescription("1234");
        MeshPlaceDao.getDefaultInstance().saveRecord(place);
        for (int address = 1; address <= 2; address++) {
            DeviceRecord light = new DeviceRecord();
            light.uniId = "";
            light.sceneUniId = place.getUniID();
            // Each light gets the place's id in sceneUniId and a MAC-shaped string ending in its
            // address in placeUniId.
            light.placeUniId = "A4:C1:38:00:00:0" + address;
            light.meshAddress = address;
            light.deviceType = 41;
            light.controlType = 1;
            light.lastUpdateDate = new Date();
            MeshDeviceDao.getDefaultInstance().saveRecord(light);
        }

        // The manager is created for the place before the service starts.
        ConnectionManager.create(place);
        Robolectric.setupService(WelrerioLightService.class);
        ConnectionManager manager = ConnectionManager.getInstance();
        assertEquals(1, manager.getLocalAddress());
        BaseDevice second = manager.findDeviceByAddress(2);
        // Light 2 must first report itself active before the off command can show a change.
        waitFor(() -> second.getActiveState() != null && second.getActiveState().isActive());

        // BrightnessCommand(address, on, deviceType) yields its frame as opcode, device id and
        // payload, which are sent raw.
        CommandPackage.CommandItem off = new BrightnessCommand(2, false, 41).getItems().get(0);
        manager.sendCommand(off.opcode, off.deviceId, off.payload);

        waitFor(() -> !second.getActiveState().isActive());
        // Only address 2 was addressed, so light 1 stays active.
        assertTrue(manager.findDeviceByAddress(1).getActiveState().isActive());
    }

    /**
     * Up to 40 rounds of a 50 ms sleep plus 100 ms of looper time, then one last check that fails
     * with an assertion instead of returning quietly.
     */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }
}
