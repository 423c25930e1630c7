/*
 * Robolectric tests that run MeshWebService against a CloudServer started afresh before each test
 * and stopped after it. setUp clears the stored URL and auth token, points RetrofitFactory at the
 * server and registers the test user, so each test begins signed out with an account in place. One
 * test checks that sign-in rejects a wrong password and stores the reply's token and broker URL.
 * The other saves a place and two devices and reads them back. The helpers await and blocking pump
 * the main looper while a call runs, because results come back through it.
 */
package welrerio.telinkmeshlight.net;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;
import standin.cloud.CloudServer;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.Common.UrlConfig;
import welrerio.telinkmeshlight.WebService.Result.ApiResult;
import welrerio.telinkmeshlight.WebService.Result.RequestErrorException;
import welrerio.telinkmeshlight.WebService.models.SOLoginMessage;
import welrerio.telinkmeshlight.WebService.models.SOMeshDevice;
import welrerio.telinkmeshlight.WebService.models.SOMeshPlace;
import welrerio.telinkmeshlight.net.service.RetrofitFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MeshWebServiceTest {
    private static final String USER = "ann@example.com";
    private static final String PWD_MD5 = "0CC175B9C0F1B6A831C399E269772661";
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        // The server is started first so that its URL exists when it is stored as the server
        // setting below.
        server = CloudServer.start(0, null, null, null);
        // The setting that points the app at its server; the start-up path then picks it.
        PrefsManager.getInstance().remove("LastUrl");
        // Clearing the token lets the sign-in test expect an empty token after a failed login,
        // with nothing left over from an earlier test.
        PrefsManager.getInstance().remove("Auth_Token");
        PrefsManager.getInstance().putString(RetrofitFactory.KEY_SERVER_URL, server.getUrl());
        // This must run after the URL is stored so that it chooses the test server, which the
        // sign-in test confirms through getBaseUrl.
        RetrofitFactory.chooseBaseUrl();
        // If registration errors or times out, await returns an observer with no values and get(0)
        // throws, so setUp fails before any test runs.
        assertEquals(true, await(MeshWebService.registerUser(USER, PWD_MD5, "Ireland", "IE")).values().get(0));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signInChecksThePassword() throws Exception {
        TestObserver<SOLoginMessage> wrong = await(MeshWebService.login(USER, "WRONG"));
        // The failed login surfaces as a RequestErrorException with code 2 and stores no token.
        assertEquals(2, ((RequestErrorException) wrong.errors().get(0)).getErrorCode());
        assertEquals("", PrefsManager.getInstance().getAuthToken());

        SOLoginMessage reply = await(MeshWebService.login(USER, PWD_MD5)).values().get(0);
        assertEquals(USER, reply.userId);
        assertEquals(server.getUrl(), RetrofitFactory.getBaseUrl());
        // A successful login also takes the reply's broker URL into UrlConfig.customUrl.
        assertEquals(reply.brokerApi, UrlConfig.customUrl);
        assertEquals(reply.auth_token, PrefsManager.getInstance().getAuthToken());
    }

    @Test
    public void savesAndReloadsAPlaceWithItsDevices() throws Exception {
        // Signs in first, which stores the auth token as the sign-in test shows, before the saves.
        await(MeshWebService.login(USER, PWD_MD5));
        SOMeshPlace place = new SOMeshPlace();
        place.placeUniID = "P1";
        place.displayName = "Kitchen";
        place.userID = USER;
        place.meshKey = "K1";
        place.accessType = 2;
        // A fixed instant lets the reloaded place be compared by exact equality.
        place.lastUpdateDate = new Date(1700000000000L);
        // A code of 0 is taken as success.
        assertEquals(0, blocking(() -> MeshWebService.savePlace(place)).getCode());
        for (int i = 1; i <= 2; i++) {
            SOMeshDevice device = new SOMeshDevice();
            device.placeUniID = "P1";
            device.userID = USER;
            // The loop runs with i = 1 and 2, giving the addresses AA:BB:CC:00:00:01 and
            // AA:BB:CC:00:00:02 and mesh addresses 1 and 2.
            device.macAddress = "AA:BB:CC:00:00:0" + i;
            device.displayName = "Lamp " + i;
            device.meshAddress = i;
            device.group1ID = 32769;
            assertEquals(0, blocking(() -> MeshWebService.saveDevice(device)).getCode());
        }

        List<SOMeshPlace> places = blocking(() -> MeshWebService.getMeshPlaces(USER)).getData();
        assertEquals(1, places.size());
        assertEquals("Kitchen", places.get(0).displayName);
        assertEquals("K1", places.get(0).meshKey);
        assertEquals(place.lastUpdateDate, places.get(0).lastUpdateDate);
        List<SOMeshDevice> devices = blocking(() -> MeshWebService.getDevices("P1", USER)).getData();
        assertEquals(2, devices.size());
        // Index 1 is expected to be the second device saved, so the test relies on the server
        // returning devices in the order they were saved.
        assertEquals("AA:BB:CC:00:00:02", devices.get(1).macAddress);
        assertEquals("Lamp 2", devices.get(1).displayName);
        assertEquals(32769, devices.get(1).group1ID);
    }

    /** The chains hand their results to the main thread, so the test runs its looper meanwhile. */
    private static <T> TestObserver<T> await(Observable<T> observable) throws InterruptedException {
        // Subscribes at once and records values and errors.
        TestObserver<T> observer = observable.test();
        // Polls up to 1000 times at 5 ms each, about 5 s in all, and stops at the first value or
        // error. On a timeout the observer is returned empty.
        for (int i = 0; i < 1000 && observer.valueCount() == 0 && observer.errorCount() == 0; i++) {
            Thread.sleep(5);
            // Runs the main-looper tasks posted so far, which is where the chain delivers its
            // result.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        return observer;
    }

    /** The blocking calls wait for the main thread, so they run on a worker, as in the sync service. */
    private static <T> ApiResult<T> blocking(Callable<ApiResult<T>> call) throws Exception {
        ExecutorService worker = Executors.newSingleThreadExecutor();
        Future<ApiResult<T>> result = worker.submit(call);
        // Same 5 s bound. The main looper is idled while the worker blocks waiting for it.
        for (int i = 0; i < 1000 && !result.isDone(); i++) {
            Thread.sleep(5);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        // Lets the worker thread end once its task finishes. It does not interrupt a task that is
        // still running.
        worker.shutdown();
        // Fails the test on a timeout instead of letting get block forever.
        assertTrue(result.isDone());
        // An exception thrown by the call comes back wrapped in an ExecutionException.
        return result.get();
    }
}
