/*
 * Covers the home-screen widget setup activity and WidgetProvider, with a cloud server, an MQTT
 * broker and a gateway object started inside the test. One test walks the message shown for each
 * missing precondition; the other builds a full place and then chooses and taps a light through
 * the widget. The tests share the cloud and gateway fields, the account field and PrefsManager
 * keys. The After hook stops what was started and clears telink.mesh.
 */
package welrerio.telinkmeshlight.Activity.Widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static welrerio.telinkmeshlight.HomeTileJobsTest.waitFor;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrerio.telinkmeshlight.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Date;
import java.util.function.Supplier;

import io.reactivex.observers.TestObserver;
import standin.cloud.CloudServer;
import standin.gateway.StandInGateway;
import standin.mqtt.LocalBroker;
import util.AesCipher;
import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.Common.CounterHolder;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.Common.WelrerioLightService;
import welrerio.telinkmeshlight.Gateway.GatewayJobsTest;
import welrerio.telinkmeshlight.HomeTileJobsTest;
import welrerio.telinkmeshlight.WebService.models.SOMeshDevice;
import welrerio.telinkmeshlight.WebService.models.SOMeshPlace;
import welrerio.telinkmeshlight.data.MeshDeviceDao;
import welrerio.telinkmeshlight.data.MeshPlaceDao;
import welrerio.telinkmeshlight.data.MeshPlaceHelper;
import welrerio.telinkmeshlight.data.WidgetConfigDao;
import welrerio.telinkmeshlight.data.model.DeviceRecord;
import welrerio.telinkmeshlight.data.model.MeshPlace;
import welrerio.telinkmeshlight.data.model.SceneRecord;
import welrerio.telinkmeshlight.net.MeshWebService;
import welrerio.telinkmeshlight.net.service.RetrofitFactory;

/** A widget set up with a light of a place that has a gateway switches it through the cloud and the gateway. */
@RunWith(RobolectricTestRunner.class)
public class WidgetJobTest {
    private CloudServer cloud;
    private StandInGateway gateway;

    @After
    public void stopCloud() {
        cloud.stop();
        // Only the light-switching test creates a gateway, so it is null in the other test.
        if (gateway != null) gateway.stop();
        LocalBroker.stop();
        System.clearProperty("telink.mesh");
    }

    /** A blocking cloud call, off the main thread as the sync service makes it. */
    private static <T> T await(Supplier<T> call) {
        // The one-slot array lets the lambda pass its result out. waitFor polls until the thread
        // ends, and the unchecked cast returns it as T. If the call throws, the thread dies and
        // null comes back.
        Object[] result = new Object[1];
        Thread thread = new Thread(() -> result[0] = call.get());
        thread.start();
        waitFor(() -> !thread.isAlive());
        return (T) result[0];
    }

    /**
     * Not final, so the setup test can switch to an account with no places.
     */
    private String account = "widget@example.com";

    /**
     * Computed once when the class loads and used as the password for both registration and login.
     */
    private static final String PWD = AesCipher.encrypt("secret1");

    /** Starts the cloud stand-in with an account. */
    private void startCloud() {
        try {
            // Port 0 lets the system pick a free port, and getUrl below reports it. The
            // IOException becomes an AssertionError, so callers need no throws clause.
            cloud = CloudServer.start(0, null, null, null);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        // Removes sign-in and address keys a previous test may have left, so each test starts
        // signed out.
        for (String key : new String[]{"LastUrl", "AccountUserID", "AccountUserPwd_MD5", "SSID_HomeWifi"}) PrefsManager.getInstance().remove(key);
        PrefsManager.getInstance().putString(RetrofitFactory.KEY_SERVER_URL, cloud.getUrl());
        // Must follow the putString above, so the Retrofit base URL is chosen from the cloud's
        // address.
        RetrofitFactory.chooseBaseUrl();
        TestObserver<Boolean> registered = MeshWebService.registerUser(account, PWD, "", "").test();
        // test() subscribes at once, and the wait holds until registration has emitted its result.
        waitFor(() -> registered.valueCount() > 0);
    }

    private void signIn() {
        TestObserver<?> login = MeshWebService.login(account, PWD).test();
        waitFor(() -> login.valueCount() > 0);
        // The account and password are written to the preferences by hand after login; the setup
        // test shows the widget setup only moves past the sign-in message after this.
        PrefsManager.getInstance().putString("AccountUserID", account);
        PrefsManager.getInstance().putString("AccountUserPwd_MD5", PWD);
    }

    private static WidgetManagerActivity addWidget(int id) {
        // Widget id 1 is reused across the setup checks, since each builds a new configure
        // activity and none is confirmed.
        Intent add = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        return Robolectric.buildActivity(WidgetManagerActivity.class, add).setup().get();
    }

    private static String message(WidgetManagerActivity manager) {
        return ((TextView) manager.findViewById(R.id.activity_widget_update_tvNoDev)).getText().toString();
    }

    /** Checks: setup tells of no network, no sign-in, no place, and a place without a gateway. */
    @Test
    public void widgetSetupTellsWhatIsMissing() {
        account = "setup@example.com"; // one with no places in the database the other test may leave
        startCloud();
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Keeps the current network so it can be restored; a null active network is what makes the
        // setup report no network.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        WidgetManagerActivity offline = addWidget(1);
        assertEquals(offline.getString(R.string.alert_not_network), message(offline));
        shadowOf(network).setActiveNetworkInfo(online);
        WidgetManagerActivity signedOut = addWidget(1);
        assertEquals(signedOut.getString(R.string.widget_first_login), message(signedOut));

        signIn();
        WidgetManagerActivity noPlace = addWidget(1);
        // The place lookup is asynchronous, so the test polls for the message instead of reading
        // it once.
        waitFor(() -> noPlace.getString(R.string.widget_no_place).equals(message(noPlace)));
        // The place is created locally with no gateway, which leads to the no-gateway message once
        // it is chosen.
        MeshPlaceHelper.createMeshPlace(account, "Home", MeshPlaceDao.getDefaultInstance());
        WidgetManagerActivity noGateway = addWidget(1);
        ListView places = noGateway.findViewById(R.id.activity_widget_update_listView2);
        waitFor(() -> places.getVisibility() == View.VISIBLE && places.getCount() == 1);
        places.performItemClick(null, 0, 0);
        waitFor(() -> noGateway.getString(R.string.alert_not_gateway).equals(message(noGateway)));
    }

    @Test
    public void widgetShowsAndSwitchesAChosenLight() throws Exception {
        String user = account;
        // The broker keeps its files in a folder under the system temp directory.
        LocalBroker.start(new File(System.getProperty("java.io.tmpdir"), "standin-broker"));
        startCloud();
        signIn();

        System.setProperty("telink.mesh", "home:1234:1");
        MeshPlace place = MeshPlaceHelper.createMeshPlace(user, "Home", MeshPlaceDao.getDefaultInstance());
        place.setIcon("home");
        place.setDescription("1234");
        MeshPlaceDao.getDefaultInstance().saveRecord(place);
        DeviceRecord light = new DeviceRecord();
        light.uniId = user;
        light.sceneUniId = place.getUniID();
        light.placeUniId = "A4:C1:38:00:00:01";
        light.displayName = "Light 1";
        light.meshAddress = 1;
        light.deviceType = 41;
        light.controlType = 1;
        light.lastUpdateDate = new Date();
        MeshDeviceDao.getDefaultInstance().saveRecord(light);
        // Lights 2 to 5 are copies of light 1 with a new MAC, name and address, giving five lights
        // in all, one more than the widget accepts.
        for (int address = 2; address <= 5; address++) {
            DeviceRecord more = DeviceRecord.copy(light);
            more.placeUniId = "A4:C1:38:00:00:0" + address;
            more.displayName = "Light " + address;
            more.meshAddress = address;
            MeshDeviceDao.getDefaultInstance().saveRecord(more);
        }
        // Only the place and light 1 are pushed to the cloud. Each call blocks, so it runs through
        // await off the main thread.
        assertTrue(await(() -> MeshWebService.savePlace(SOMeshPlace.CreateSOMeshPlaceByMeshPlace(place)).getData()));
        assertTrue(await(() -> MeshWebService.saveDevice(SOMeshDevice.CreateSOMeshDeviceByMeshDevice(light)).getData()));
        gateway = new StandInGateway();
        gateway.start();
        CounterHolder.getInstance().setCounter(1);
        Robolectric.buildService(WelrerioLightService.class).create();
        ConnectionManager.create(place);
        GatewayJobsTest.configureGateway();

        // The shadow registers a real widget for WidgetProvider, so the saved setup belongs to an
        // existing widget id.
        int id = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).createWidget(WidgetProvider.class, R.layout.widget_layout_main);
        Intent add = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        WidgetManagerActivity manager = Robolectric.buildActivity(WidgetManagerActivity.class, add).setup().get();
        ListView places = manager.findViewById(R.id.activity_widget_update_listView2);
        waitFor(() -> places.getVisibility() == View.VISIBLE && places.getCount() == 1);
        places.performItemClick(null, 0, 0);
        RecyclerView items = manager.findViewById(R.id.activity_widget_update_listView1);
        waitFor(() -> items.getVisibility() == View.VISIBLE);

        // nothing chosen: nothing saved
        manager.findViewById(R.id.activity_widget_update_btnConfirm).performClick();
        assertEquals(manager.getString(R.string.widget_no_select), ShadowToast.getTextOfLatestToast());
        assertFalse(manager.isFinishing());
        // Flushes queued main-thread work left by the refused confirm before the list is laid out.
        shadowOf(Looper.getMainLooper()).idle();

        // Measuring and laying out the list creates its view holders; without this,
        // findViewHolderForAdapterPosition returns null.
        items.measure(0, 0);
        items.layout(0, 0, 480, 800);
        // at most 4 tiles: a fifth warns; three are dropped again, light 1 stays chosen
        for (int row = 1; row <= 5; row++) items.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.ll).performClick();
        assertEquals(manager.getString(R.string.widget_max_4), ShadowToast.getTextOfLatestToast());
        for (int row = 2; row <= 4; row++) items.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.ll).performClick();
        manager.findViewById(R.id.activity_widget_update_btnConfirm).performClick();
        waitFor(manager::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(manager).getResultCode());
        // The first stored tile for this widget id must be both enabled and visible after
        // confirming.
        SceneRecord tile = WidgetConfigDao.getInstance(manager).findByWidgetId(id).get(0);
        assertTrue(tile.enabled && tile.visible);

        // The action and extra names the provider reacts to; the extra 0 picks the first tile of
        // the collection.
        Intent tap = new Intent("welrerio.telinkmeshlight.Activity.Widget.COLLECTION_VIEW_ACTION")
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                .putExtra("welrerio.telinkmeshlight.Activity.Widget.COLLECTION_VIEW_EXTRA", 0);
        // onReceive is called directly on a new provider, so no broadcast delivery is involved.
        new WidgetProvider().onReceive(RuntimeEnvironment.getApplication(), tap);
        // Waits until the stored tile is no longer visible, then expects light 1 to be off after
        // going through the cloud and the gateway.
        waitFor(() -> !WidgetConfigDao.getInstance(manager).findByWidgetId(id).get(0).visible);
        assertFalse(HomeTileJobsTest.light(1).power);
    }
}
