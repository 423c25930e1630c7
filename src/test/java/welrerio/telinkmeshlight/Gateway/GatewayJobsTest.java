package welrerio.telinkmeshlight.Gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static welrerio.telinkmeshlight.HomeTileJobsTest.waitFor;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.welrerio.telinkmeshlight.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;

import io.reactivex.observers.TestObserver;
import standin.cloud.CloudServer;
import standin.gateway.StandInGateway;
import standin.mqtt.LocalBroker;
import util.AesCipher;
import welrerio.telinkmeshlight.Activity.AddDeviceActivity;
import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.Common.CounterHolder;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.ActivityMain;
import welrerio.telinkmeshlight.HomeTileJobsTest;
import welrerio.telinkmeshlight.model.MenuItem2;
import welrerio.telinkmeshlight.net.MeshWebService;
import welrerio.telinkmeshlight.net.service.RetrofitFactory;

@RunWith(RobolectricTestRunner.class)
public class GatewayJobsTest {
    /**
     * Cloud server, started fresh on a free port (0) for each test and stopped in stop.
     */
    private CloudServer cloud;
    private StandInGateway gateway;

    @Before
    public void startCloudBrokerGateway() throws Exception {
        // The broker must run before the cloud starts, because the cloud is given the broker's
        // host to connect to.
        LocalBroker.start(new File(System.getProperty("java.io.tmpdir"), "standin-broker"));
        cloud = CloudServer.start(0, LocalBroker.HOST, null, null);
        // Removes the saved server, broker, token, account and saved Wi-Fi password, so every test
        // begins signed out and with no password stored.
        for (String key : new String[]{"LastUrl", "BrokerUrl", "Auth_Token", "AccountUserID", "AccountUserPwd_MD5", "LastLoginTime", "SSID_HomeWifi"}) PrefsManager.getInstance().remove(key);
        // chooseBaseUrl reads this key, so the cloud's URL must be stored before it is called, or
        // the web service would keep its earlier base URL.
        PrefsManager.getInstance().putString(RetrofitFactory.KEY_SERVER_URL, cloud.getUrl());
        RetrofitFactory.chooseBaseUrl();
        gateway = new StandInGateway();
        gateway.start();
    }

    @After
    public void stop() {
        // The gateway is stopped first and the broker last, the reverse of the start order, so
        // nothing is left talking to a service that has already gone.
        gateway.stop();
        cloud.stop();
        LocalBroker.stop();
        System.clearProperty("telink.mesh");
    }

    /**
     * Registers and logs in the same account through the web service, waiting for each call to
     * give a value. It then stores the account ID and the encrypted password under the keys the
     * setup cleared.
     */
    private static void signIn() {
        // The encrypted form is used both to register and to log in, and it is what gets stored as
        // the password.
        String pwd = AesCipher.encrypt("secret1");
        TestObserver<Boolean> registered = MeshWebService.registerUser("gw@example.com", pwd, "Ireland", "IE").test();
        waitFor(() -> registered.valueCount() > 0);
        TestObserver<?> login = MeshWebService.login("gw@example.com", pwd).test();
        waitFor(() -> login.valueCount() > 0);
        PrefsManager.getInstance().putString("AccountUserID", "gw@example.com");
        PrefsManager.getInstance().putString("AccountUserPwd_MD5", pwd);
    }

    /**
     * Sign-in has to come first, because the gateway setup is refused while signed out.
     */
    private static void setUpGateway() {
        signIn();
        configureGateway();
    }

    /** The EspTouch setup of the stand-in gateway for the current place, until the Wi-Fi password is saved. */
    public static void configureGateway() {
        // Type 888 takes the EspTouch route. The test for the AP route uses 999.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchGatewayActivity.class)
                .putExtra("ssid", "HomeWifi").putExtra("bssid", "02:00:00:00:00:00")
                .putExtra("password", "wifi-pass").putExtra("type", 888);
        Robolectric.buildActivity(SearchGatewayActivity.class, intent).setup();
        // The setup is finished when the Wi-Fi password has been saved under "SSID_" plus the
        // SSID, here "SSID_HomeWifi".
        waitFor(() -> "wifi-pass".equals(PrefsManager.getInstance().getString("SSID_HomeWifi", "")));
    }

    /** Not signed in, the add-device row only tells so; an empty SSID is refused; EspTouch setup brings the gateway online. */
    @Test
    public void espTouchSetupRegistersTheGatewayOnlineAndSavesThePassword() {
        HomeTileJobsTest.openHome(41);
        AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        // Not signed in yet, so adding a gateway only shows the login_first dialog.
        add.addGateway();
        assertEquals(add.getString(R.string.login_first), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // An empty SSID is refused with a dialog, and no next screen is started.
        SearchGatewayActivity empty = Robolectric.buildActivity(SearchGatewayActivity.class, new Intent().putExtra("ssid", "").putExtra("type", 999)).setup().get();
        assertEquals("SSID can not be empty.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(null, shadowOf(empty).getNextStartedActivity());

        setUpGateway();
        // After the EspTouch setup the connection manager reports the gateway online.
        assertEquals(ConnectionManager.GatewayState.GwState_Online, ConnectionManager.getInstance().getGatewayState());
    }

    /** The detail screen shows the registered gateway online with the version it reported at set-up; reconfigure unbinds it from the place, which is then not configured. */
    @Test
    public void detailShowsTheGatewayAndReconfigureUnbindsIt() {
        HomeTileJobsTest.openHome(41);
        setUpGateway();
        GatewayDetailActivity detail = Robolectric.buildActivity(GatewayDetailActivity.class).setup().get();
        // The status text loads asynchronously, so the test waits for it before checking the MAC
        // and version.
        waitFor(() -> detail.getString(R.string.gateway_online).equals(((TextView) detail.findViewById(R.id.tv_status)).getText().toString()));
        // The colons are removed so the check does not depend on how the MAC is formatted.
        assertEquals("A4C1385A0001", ((TextView) detail.findViewById(R.id.tv_mac)).getText().toString().replace(":", ""));
        assertEquals("1.0.3", ((TextView) detail.findViewById(R.id.tv_hardware)).getText().toString());

        // Reconfigure asks for confirmation. After it is confirmed the screen closes and the
        // gateway is unbound.
        detail.findViewById(R.id.layout_config).performClick();
        HomeTileJobsTest.confirm();
        waitFor(detail::isFinishing);
        // The cloud now answers the place's gateway detail with an error, which shows the binding
        // is gone.
        TestObserver<?> detailAfter = MeshWebService.getGatewayDetail(ConnectionManager.getInstance().getMeshPlace().getUniID()).test();
        waitFor(() -> detailAfter.errorCount() > 0);
        waitFor(() -> ConnectionManager.getInstance().getGatewayState() == ConnectionManager.GatewayState.GwState_None);
        // The state is checked again only after another unrelated cloud request has finished, so a
        // late reply cannot bring the gateway back.
        TestObserver<?> stillNone = MeshWebService.getCountries("en").test();
        waitFor(() -> stillNone.valueCount() > 0);
        assertEquals(ConnectionManager.GatewayState.GwState_None, ConnectionManager.getInstance().getGatewayState());
    }

    /** The detail screen of a gateway set up in the home place, to which the cloud offers Wi-Fi firmware 2.0. */
    private GatewayDetailActivity detailOfferingFirmware() {
        HomeTileJobsTest.openHome(41);
        setUpGateway();
        // Published before the detail screen opens, so the screen's check at start-up sees version
        // 2.0.
        cloud.publishGatewayFirmware("2.0");
        GatewayDetailActivity detail = Robolectric.buildActivity(GatewayDetailActivity.class).setup().get();
        // The "new" marker shows once the offered firmware has been found.
        waitFor(() -> detail.findViewById(R.id.tv_new).getVisibility() == android.view.View.VISIBLE);
        return detail;
    }

    /** A Wi-Fi firmware update shows the gateway's progress, then the version it runs, which the cloud then offers no update over. */
    @Test
    public void gatewayUpdateShowsProgressAndTheNewVersion() {
        GatewayDetailActivity detail = detailOfferingFirmware();
        detail.findViewById(R.id.ll_update).performClick();
        HomeTileJobsTest.confirm();
        // The progress bar must move above 0 from the gateway's reports before the new version
        // appears.
        waitFor(() -> ((NumberProgressBar) detail.findViewById(R.id.pb)).getProgress() > 0);
        waitFor(() -> "2.0".equals(((TextView) detail.findViewById(R.id.tv_hardware)).getText().toString()));
        // When the update has finished the progress bar is hidden.
        assertEquals(android.view.View.GONE, detail.findViewById(R.id.pb).getVisibility());
        // A newly opened detail screen reads the version from the cloud. With 2.0 running, the
        // cloud offers no newer firmware, so the marker stays invisible.
        GatewayDetailActivity again = Robolectric.buildActivity(GatewayDetailActivity.class).setup().get();
        waitFor(() -> "2.0".equals(((TextView) again.findViewById(R.id.tv_hardware)).getText().toString()));
        assertEquals(android.view.View.INVISIBLE, again.findViewById(R.id.tv_new).getVisibility());
    }

    /** Check: a firmware update the gateway never reports progress on (it went away) fails after 10 s of silence and closes the screen. */
    @Test
    public void silentGatewayUpdateFailsAfterTenSeconds() {
        GatewayDetailActivity detail = detailOfferingFirmware();
        // With the gateway stopped, no progress report ever comes back for the update.
        gateway.stop();
        detail.findViewById(R.id.ll_update).performClick();
        HomeTileJobsTest.confirm();
        // The visible progress bar shows the update has started, which is the point where the
        // silence timer begins.
        waitFor(() -> detail.findViewById(R.id.pb).getVisibility() == android.view.View.VISIBLE);
        // Moves the main looper forward 10 simulated seconds, which is enough for the silence
        // timeout to fire.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        assertEquals(detail.getString(R.string.str_fail), lastMessage());
        // The failure dialog's negative button closes the detail screen, and the idle call runs
        // the posted finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(detail.isFinishing());
    }

    /** Wi-Fi step: "next" waits for the tick; the AP route hands the phone's Wi-Fi and its saved password to the gateway, which answers its IP. */
    @Test
    public void wifiStepPassesTheNetworkOnAndApSetupReturnsTheGatewayIp() {
        CounterHolder.getInstance().setCounter(1);
        // Makes the phone report that it is on HomeWifi, which the Wi-Fi step carries forward as
        // the SSID.
        WifiManager wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeWifi");
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007F; // the router of the gateway's own Wi-Fi: 127.0.0.1, where the stand-in gateway listens
        shadowOf(wifi).setDhcpInfo(dhcp);
        // The saved password for HomeWifi is what the AP route hands to the gateway.
        PrefsManager.getInstance().putString("SSID_HomeWifi", "wifi-pass");

        AddGatewayActivity add = Robolectric.buildActivity(AddGatewayActivity.class).setup().get();
        // Confirm stays disabled until the tick row is tapped.
        assertFalse(add.findViewById(R.id.btn_confirm).isEnabled());
        add.findViewById(R.id.ll_click).performClick();
        assertTrue(add.findViewById(R.id.btn_confirm).isEnabled());
        shadowOf(Looper.getMainLooper()).idle();
        add.findViewById(R.id.btn_confirm).performClick();
        // "Next" on this screen starts the following step with type 777.
        assertEquals(777, shadowOf(add).getNextStartedActivity().getIntExtra("type", 0));

        shadowOf(add).clickMenuItem(R.id.menu_ap);
        // The AP route starts ApAddGatewayActivity, which is built here from the recorded intent.
        ApAddGatewayActivity apAdd = Robolectric.buildActivity(ApAddGatewayActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
        apAdd.findViewById(R.id.ll_click).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        apAdd.findViewById(R.id.btn_confirm).performClick();
        ConfigGatewayActivity config = Robolectric.buildActivity(ConfigGatewayActivity.class, shadowOf(apAdd).getNextStartedActivity()).setup().get();
        config.findViewById(R.id.btn_confirm).performClick();
        // The network name comes from the phone's Wi-Fi info and the password from prefs. Type 999
        // marks the AP route.
        Intent search = shadowOf(config).getNextStartedActivity();
        assertEquals("HomeWifi", search.getStringExtra("ssid"));
        assertEquals("wifi-pass", search.getStringExtra("password"));
        assertEquals(999, search.getIntExtra("type", 0));

        SearchGatewayActivity searching = Robolectric.buildActivity(SearchGatewayActivity.class, search).setup().get();
        // The search screen starts the AP configuration for a result, and that result carries the
        // gateway's IP.
        ApConfigGatewayActivity ap = Robolectric.buildActivity(ApConfigGatewayActivity.class,
                shadowOf(searching).getNextStartedActivityForResult().intent).setup().get();
        ap.findViewById(R.id.btn_confirm).performClick();
        waitFor(ap::isFinishing);
        assertEquals("127.0.0.1", shadowOf(ap).getResultIntent().getStringExtra("ip"));
    }

    /**
     * The message of the most recently shown alert dialog.
     */
    private static String lastMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The link asks the cloud only when signed in and online; a place the cloud knows no gateway of (-99) is None.
     * The drawer's failed entry retries only with network, or reconfigures. The add row tells of no
     * network or a loading gateway, and tells of a present one. */
    @Test
    public void gatewayEntriesFollowLoginNetworkAndTheCloud() {
        ActivityMain main = HomeTileJobsTest.openHome(41);
        ConnectionManager link = ConnectionManager.getInstance();
        // Not signed in, so the link does not ask the cloud and the state stays None.
        link.connectGateway();
        assertEquals(ConnectionManager.GatewayState.GwState_None, link.getGatewayState());

        signIn();
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Kept so the network can be restored after the offline part.
        NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network makes the app see no connection, so the gateway lookup ends in
        // Loading_Fail.
        shadowOf(network).setActiveNetworkInfo(null);
        link.connectGateway();
        assertEquals(ConnectionManager.GatewayState.GwState_Loading_Fail, link.getGatewayState());
        AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        add.addGateway();
        assertEquals(add.getString(R.string.check_network), lastMessage());
        // Drawer entry 6 is the failed gateway entry. Confirming a retry while offline only shows
        // not_network2.
        main.getMenuFragment().onItemClick(new MenuItem2(6, "", "", false, true));
        HomeTileJobsTest.confirm();
        assertEquals(main.getString(R.string.not_network2), lastMessage());
        main.getMenuFragment().onItemClick(new MenuItem2(6, "", "", false, true));
        // The negative button takes the reconfigure path instead, which starts AddGatewayActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AddGatewayActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        shadowOf(network).setActiveNetworkInfo(online);
        // Back online, the retry reaches the cloud. The cloud knows no gateway for this place, so
        // the state ends as None.
        main.getMenuFragment().onItemClick(new MenuItem2(6, "", "", false, true));
        HomeTileJobsTest.confirm();
        waitFor(() -> link.getGatewayState() == ConnectionManager.GatewayState.GwState_None);

        // The state is set directly to check each message the add row shows.
        link.setGatewayState(ConnectionManager.GatewayState.GwState_Loading);
        add.addGateway();
        assertEquals(add.getString(R.string.loading_gateway), lastMessage());
        link.setGatewayState(ConnectionManager.GatewayState.GwState_Online);
        add.addGateway();
        // "{%@}" in gateway_exist is replaced with the place's display name. startsWith is used
        // because the message may carry more text after it.
        assertTrue(lastMessage().startsWith(add.getString(R.string.gateway_exist).replace("{%@}", link.getMeshPlace().getDisplayName())));
    }
}
