package welrerio.telinkmeshlight.Serivce;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import io.reactivex.observers.TestObserver;
import standin.cloud.CloudServer;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.WebService.models.SOMeshDevice;
import welrerio.telinkmeshlight.data.MeshDeviceDao;
import welrerio.telinkmeshlight.data.MeshPlaceDao;
import welrerio.telinkmeshlight.data.MeshPlaceHelper;
import welrerio.telinkmeshlight.data.model.DeviceRecord;
import welrerio.telinkmeshlight.data.model.MeshPlace;
import welrerio.telinkmeshlight.net.MeshWebService;
import welrerio.telinkmeshlight.net.service.RetrofitFactory;

@RunWith(RobolectricTestRunner.class)
public class DataSyncServiceTest {
    private static final String USER = "ann@example.com";
    private static final String PWD_MD5 = "0CC175B9C0F1B6A831C399E269772661";
    private static final String MAC = "A4:C1:38:00:00:01";
    private CloudServer cloud;

    @After
    public void tearDown() {
        cloud.stop();
    }

    /** Job 43: a rename on the phone reaches the cloud after the 5 s wait, not before; a rename on the cloud comes down on a refresh. */
    @Test
    public void localAndCloudChangesMeet() throws Exception {
        cloud = CloudServer.start(0, null, null, null);
        PrefsManager.getInstance().remove("LastUrl");
        PrefsManager.getInstance().putString(RetrofitFactory.KEY_SERVER_URL, cloud.getUrl());
        RetrofitFactory.chooseBaseUrl();
        waitFor(MeshWebService.registerUser(USER, PWD_MD5, "", "").test());
        waitFor(MeshWebService.login(USER, PWD_MD5).test());
        MeshPlace place = MeshPlaceHelper.createMeshPlace(USER, "Home", MeshPlaceDao.getDefaultInstance());
        MeshPlaceDao.getDefaultInstance().saveRecord(place);
        PrefsManager.getInstance().putString("AccountUserID", USER);
        PrefsManager.getInstance().putString("CurrentPlaceUniID", place.getUniID());
        DeviceRecord light = new DeviceRecord();
        light.uniId = USER;
        light.sceneUniId = place.getUniID();
        light.placeUniId = MAC;
        light.displayName = "Light 1";
        light.firmwareRevision = "V1.0";
        light.meshAddress = 1;
        light.deviceType = 41;
        light.lastUpdateDate = new Date();
        MeshDeviceDao.getDefaultInstance().saveRecord(light);

        Robolectric.setupService(DataSyncService.class);
        assertEquals("Light 1", cloudDevice(place.getUniID(), "Light 1").displayName);

        Thread.sleep(500); // the first sync's worker ends after its last upload
        light.displayName = "Desk";
        light.lastUpdateDate = new Date();
        MeshDeviceDao.getDefaultInstance().saveRecord(light);
        // not before 5 quiet seconds
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Thread.sleep(500);
        assertEquals("Light 1", cloudDevice(place.getUniID()).displayName);
        SOMeshDevice remote = cloudDevice(place.getUniID(), "Desk");
        assertEquals("Desk", remote.displayName);

        remote.displayName = "Hall";
        remote.lastUpdateDate = new Date(remote.lastUpdateDate.getTime() + 60000);
        blocking(() -> MeshWebService.saveDevice(remote));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("ACTION_IMMEDIATELY"));
        DeviceRecord local = null;
        for (int i = 0; i < 100 && (local == null || !"Hall".equals(local.displayName)); i++) {
            idle();
            local = MeshDeviceDao.getDefaultInstance().getLocalDevice(USER, place.getUniID(), MAC);
        }
        assertEquals("Hall", local.displayName);
    }

    /** Waits, running the main looper and its clock, until the cloud holds the light under that name. */
    private static SOMeshDevice cloudDevice(String placeId, String name) throws Exception {
        SOMeshDevice device = null;
        for (int i = 0; i < 40 && (device == null || !name.equals(device.displayName)); i++) {
            idle();
            device = cloudDevice(placeId);
        }
        return device;
    }

    private static SOMeshDevice cloudDevice(String placeId) throws Exception {
        List<SOMeshDevice> devices = blocking(() -> MeshWebService.getDevices(placeId, USER)).getData();
        return devices == null || devices.isEmpty() ? null : devices.get(0);
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void waitFor(TestObserver<?> observer) throws InterruptedException {
        for (int i = 0; i < 1000 && observer.valueCount() == 0 && observer.errorCount() == 0; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The blocking calls wait for the main thread, so they run on a worker, as in the sync service. */
    private static <T> T blocking(Callable<T> call) throws Exception {
        ExecutorService worker = Executors.newSingleThreadExecutor();
        Future<T> result = worker.submit(call);
        for (int i = 0; i < 1000 && !result.isDone(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        worker.shutdown();
        return result.get();
    }
}
