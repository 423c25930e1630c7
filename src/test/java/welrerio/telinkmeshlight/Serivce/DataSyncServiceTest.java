/*
 * Runs the app's first start against a CloudServer started inside the test. A user is registered
 * and logged in, the start screen creates a place and pairs one light, and DataSyncService is
 * started once that light is connected and listed on the server. Changes made on the home screen
 * (a tile rename, a group and a two-step scene) are then awaited on the server through api(),
 * which calls it straight from the test thread. A rename made on the server is pulled down through
 * the home list's refresh listener. Waits alternate real sleeps with idling Robolectric's main
 * looper, so app work posted there gets to run, and tearDown clears the telink.mesh property and
 * stops the server for the tests that follow.
 */
package welrerio.telinkmeshlight.Serivce;

import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welrerio.telinkmeshlight.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import io.reactivex.observers.TestObserver;
import standin.cloud.CloudServer;
import standin.mesh.StandInRadio;
import welrerio.telinkmeshlight.Activity.scene.SceneItemEditorActivity;
import welrerio.telinkmeshlight.ActivityMain;
import welrerio.telinkmeshlight.ActivitySetupCreateMeshPlaceTest;
import welrerio.telinkmeshlight.ActivityStart;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.Common.WelrerioLightService;
import welrerio.telinkmeshlight.HomeTileJobsTest;
import welrerio.telinkmeshlight.WebService.models.SOMeshDevice;
import welrerio.telinkmeshlight.net.MeshWebService;
import welrerio.telinkmeshlight.net.service.ClientHolder;
import welrerio.telinkmeshlight.net.service.RetrofitFactory;
import welrerio.telinkmeshlight.net.util.GsonHelper;
import welrerio.telinkmeshlight.net.util.RequestBodies;

@RunWith(RobolectricTestRunner.class)
public class DataSyncServiceTest {
    private static final String USER = "ann@example.com";
    /**
     * Sent unchanged both at registration and at login, so the two calls agree on the password.
     */
    private static final String PWD_MD5 = "0CC175B9C0F1B6A831C399E269772661";
    /**
     * Started inside the test method and stopped in tearDown.
     */
    private CloudServer cloud;

    @After
    public void tearDown() {
        System.clearProperty("telink.mesh");
        cloud.stop();
    }

    /** A paired light renamed on its tile (sent after 5 quiet seconds, not before), a new group and a new scene
     * of two steps reach the cloud; a rename on the cloud comes down on pull to refresh. */
    @Test
    public void homeChangesReachTheCloudAndComeBack() throws Exception {
        // The base URL given to the app below is read back with getUrl, so nothing depends on the
        // port the server ends up on.
        cloud = CloudServer.start(0, null, null, null);
        PrefsManager.getInstance().remove("LastUrl");
        PrefsManager.getInstance().putString(RetrofitFactory.KEY_SERVER_URL, cloud.getUrl());
        // Called after both preference writes, so the base URL is chosen with the server's URL
        // stored and LastUrl gone.
        RetrofitFactory.chooseBaseUrl();
        // Registration must be answered before login is sent, so each call is waited on in turn.
        waitFor(MeshWebService.registerUser(USER, PWD_MD5, "", "").test());
        waitFor(MeshWebService.login(USER, PWD_MD5).test());
        // Stored as the signed-in account id; the server queries below pass the same USER string.
        PrefsManager.getInstance().putString("AccountUserID", USER);
        // a first run: the start's setup screen makes the place and pairs the factory-state light
        System.setProperty("telink.mesh", "telink_mesh1:123:1");
        StandInRadio.install(RuntimeEnvironment.getApplication());
        // Granted up front so the app's runtime permission checks for scanning and connecting pass
        // without a dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Set up before any activity, so the service instance used by requestReconnect below
        // exists.
        Robolectric.setupService(WelrerioLightService.class);
        ActivityStart start = Robolectric.buildActivity(ActivityStart.class).setup().get();
        ActivitySetupCreateMeshPlaceTest.createPlaceFromStart(start, 1, "Home");
        // Built from the intent the start screen launched, so the main screen opens as it would
        // after setup.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, shadowOf(start).getNextStartedActivity()).setup().get();
        HomeTileJobsTest.waitFor(() -> HomeTileJobsTest.device(1) != null);
        // a status report that came before the light was loaded is lost: log in again, as the reconnect icon does
        if (!HomeTileJobsTest.device(1).isConnected()) WelrerioLightService.getInstance().requestReconnect(true);
        HomeTileJobsTest.waitFor(() -> HomeTileJobsTest.device(1).isConnected());
        Robolectric.setupService(DataSyncService.class);
        // Exactly one device on the server means the first sync has uploaded the paired light.
        HomeTileJobsTest.waitFor(() -> devices() != null && devices().size() == 1);

        Thread.sleep(500); // the first sync's worker ends after its last upload
        main.getMainFragment().onDeviceLongClick(HomeTileJobsTest.device(1));
        HomeTileJobsTest.choose(main, 0);
        HomeTileJobsTest.enter("Desk");
        // Four seconds of main-looper time is less than the five quiet seconds the rename waits
        // for, so the server must still hold the old name; the half second of real sleep gives a
        // too-early upload time to arrive before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Thread.sleep(500);
        assertNotEquals("Desk", devices().get(0).displayName);
        shadowOf(main).clickMenuItem(R.id.menu_create_group);
        HomeTileJobsTest.enter("Kitchen");
        shadowOf(main).clickMenuItem(R.id.menu_create_context);
        // The editor is built from the intent the menu item started, as the app would show it.
        SceneItemEditorActivity editor = Robolectric.buildActivity(SceneItemEditorActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        for (int step = 0; step < 2; step++) { // the light, then the group of all lights
            editor.findViewById(R.id.btn_add_scene).performClick();
            HomeTileJobsTest.choose(editor, 0);
            shadowOf(Looper.getMainLooper()).idle();
        }
        editor.findViewById(R.id.layout_rename).performClick();
        HomeTileJobsTest.enter("Night");
        shadowOf(editor).clickMenuItem(R.id.menu_next);
        // The place id under the same key devices() reads, taken after setup has stored it.
        String place = PrefsManager.getInstance().getString("CurrentPlaceUniID", "");
        // Each condition is read straight from the server: the renamed light, one group, one scene
        // and its two steps. The rename can only appear once its quiet period has passed.
        HomeTileJobsTest.waitFor(() -> "Desk".equals(devices().get(0).displayName)
                && api().getMyMeshGroupInfoItems(place, USER).blockingFirst().result.size() == 1
                && api().loadScene(place).blockingFirst().result.size() == 1
                && api().loadSceneItem(place).blockingFirst().result.size() == 2);

        SOMeshDevice remote = devices().get(0);
        remote.displayName = "Hall";
        // Moved 60000 ms (one minute) past the date the server holds, so the server's copy carries
        // the later update date.
        remote.lastUpdateDate = new Date(remote.lastUpdateDate.getTime() + 60000);
        // Saved through the raw API as JSON, without going through the app.
        api().saveMeshDevice(RequestBodies.fromJsonString(GsonHelper.getInstance().toJson(remote))).blockingFirst();
        // what a pull on the home list calls when it is let go
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.swipe_refresh))).onRefresh();
        // Passes once the tile's own name, not the server's, reads Hall.
        HomeTileJobsTest.waitFor(() -> "Hall".equals(HomeTileJobsTest.device(1).getOrFillDisplayName()));
    }

    /** The cloud's API called directly on the test's thread, so it does not share the app's wait for the main thread. */
    private static MeshWebService.MeshApi api() {
        return ClientHolder.getInstance().getApi(MeshWebService.MeshApi.class);
    }

    /**
     * Lists the server's devices for the current place and USER, blocking on the test thread; the
     * first wait on it checks for null before reading its size.
     */
    private static List<SOMeshDevice> devices() {
        return api().getMyMeshDeviceItems(PrefsManager.getInstance().getString("CurrentPlaceUniID", ""), USER).blockingFirst().result;
    }

    /**
     * Each round sleeps 5 ms and idles the main looper, so results delivered there are handled. It
     * stops at the first value or error, or after 1000 rounds (about 5 s of sleep), and returns
     * without failing on timeout, leaving the next step to fail.
     */
    private static void waitFor(TestObserver<?> observer) throws InterruptedException {
        for (int i = 0; i < 1000 && observer.valueCount() == 0 && observer.errorCount() == 0; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
