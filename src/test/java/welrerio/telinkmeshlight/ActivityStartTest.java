/*
 * Runs the whole start path end to end. A loopback cloud and broker are started, sign-in
 * preferences left by earlier runs are cleared, and an optional account is registered. Then either
 * a place with the mesh's lights is stored directly or, for the factory mesh, the setup screen is
 * walked through ActivitySetupCreateMeshPlaceTest.createPlaceFromStart. ActivityStart must then
 * open ActivityMain, whose device list is polled until it shows the expected names before it is
 * printed. The cloud field links the test to its @After teardown.
 */
package welrerio.telinkmeshlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.observers.TestObserver;
import standin.cloud.CloudServer;
import standin.mesh.StandInRadio;
import standin.mqtt.LocalBroker;
import util.AesCipher;

import welrerio.telinkmeshlight.COMM.status.SectionItem;
import welrerio.telinkmeshlight.Common.CounterHolder;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.Devices.BaseDevice;
import welrerio.telinkmeshlight.adapter.MainListAdapter;
import welrerio.telinkmeshlight.data.MeshPlaceDao;
import welrerio.telinkmeshlight.data.MeshPlaceHelper;
import welrerio.telinkmeshlight.data.model.DeviceRecord;
import welrerio.telinkmeshlight.data.model.MeshGroup;
import welrerio.telinkmeshlight.data.model.MeshPlace;
import welrerio.telinkmeshlight.data.model.SceneItem;
import welrerio.telinkmeshlight.Common.WelrerioLightService;
import welrerio.telinkmeshlight.net.MeshWebService;
import welrerio.telinkmeshlight.net.service.RetrofitFactory;

/**
 * Also the app's start command: the cloud stand-in and the broker run on loopback, the stand-in mesh
 * holds the lights of -Dtelink.mesh=<name>:<password>:<address>,... (default home:1234:1,2; with the factory mesh
 * telink_mesh1:123 no place is stored, and the setup screen the start opens pairs them into "Home"), and
 * -Daccount=<id>:<password> registers that account on the cloud stand-in and saves it, so the start
 * screen signs in. It prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityStartTest {
    private CloudServer cloud;

    @After
    public void forgetTheStandInMesh() {
        System.clearProperty("telink.mesh");
        cloud.stop();
        LocalBroker.stop();
    }

    @Test
    public void startOpensHomeListingThePlacesStandInLights() throws Exception {
        // The default applies when no property is given; the split yields the name, the password
        // and the address list as mesh[0], mesh[1] and mesh[2].
        String[] mesh = System.getProperty("telink.mesh", "home:1234:1,2").split(":");
        System.setProperty("telink.mesh", String.join(":", mesh));
        LocalBroker.start(new File(System.getProperty("java.io.tmpdir"), "standin-broker"));
        // Port 0 is passed, and the URL is read back through getUrl; the broker's host is handed
        // over so the cloud can point clients at it.
        cloud = CloudServer.start(0, LocalBroker.HOST, null, null);
        // the preferences outlive a test's application: no account, server or token of an earlier one
        for (String key : new String[]{"LastUrl", "BrokerUrl", "Auth_Token", "AccountUserID", "AccountUserPwd_MD5"}) PrefsManager.getInstance().remove(key);
        // loginMessage is static and would carry over; the poll loop below waits for it to become
        // non-null when an account was given.
        ActivityStartBase.loginMessage = null;
        PrefsManager.getInstance().putString(RetrofitFactory.KEY_SERVER_URL, cloud.getUrl());
        // A limit of 2 keeps colons inside the password, so "u1:pa:ss" gives id "u1" and password
        // "pa:ss"; the default ":" gives an empty id and so no account.
        String[] account = System.getProperty("account", ":").split(":", 2);
        if (!account[0].isEmpty()) {
            // The AesCipher result is both sent to registerUser and stored under
            // AccountUserPwd_MD5.
            String pwdMd5 = AesCipher.encrypt(account[1]);
            TestObserver<Boolean> registered = MeshWebService.registerUser(account[0], pwdMd5, "", "").test();
            // Registration is asynchronous: up to 400 rounds of a 5 ms sleep plus a main looper
            // idle, about 2 s. Its result is never asserted, so the test goes on either way.
            for (int i = 0; i < 400 && registered.valueCount() == 0; i++) {
                Thread.sleep(5);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Saving the id and password is what lets the start screen sign in.
            PrefsManager.getInstance().putString("AccountUserID", account[0]);
            PrefsManager.getInstance().putString("AccountUserPwd_MD5", pwdMd5);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // lights in factory state belong to no place yet: the start has the setup screen make one and pair them
        boolean factory = mesh[0].equals("telink_mesh1");
        // Holds the light names home must list, in order.
        List<String> expected = new ArrayList<>();
        if (!factory) {
            // The mesh name goes into the icon field and the password into the description, as
            // ConnectionManagerMeshTest also does before ConnectionManager.create.
            MeshPlace place = MeshPlaceHelper.createMeshPlace(account[0], "Home", MeshPlaceDao.getDefaultInstance());
            place.setIcon(mesh[0]);
            place.setDescription(mesh[1]);
            MeshPlaceDao.getDefaultInstance().saveRecord(place);
            // Making the place current lets the start go straight to home instead of to setup.
            PrefsManager.getInstance().putString("CurrentPlaceUniID", place.getUniID());
            for (String a : mesh[2].split(",")) {
                int address = Integer.parseInt(a.trim());
                // Each stored address N is expected on home as "Light N", for example "Light 1"
                // and "Light 2" with the default mesh.
                expected.add("Light " + address);
                HomeTileJobsTest.storeLight(place, address, 41, 1);
            }
        } else {
            StandInRadio.install(RuntimeEnvironment.getApplication());
        }

        // A screen opened before the start screen ran sends the user back to it
        CounterHolder.getInstance().setCounter(0);
        // ChangePasswordActivity is built with the counter at 0, so it finishes at once and the
        // application starts ActivityStart.
        assertTrue(Robolectric.buildActivity(ChangePasswordActivity.class).setup().get().isFinishing());
        assertEquals(ActivityStart.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        Robolectric.setupService(WelrerioLightService.class);
        ActivityStart start = Robolectric.buildActivity(ActivityStart.class).setup().get();
        if (factory) {
            // The lights paired by the setup screen supply the expected names in their paired
            // order; the count is the number of addresses.
            for (DeviceRecord light : ActivitySetupCreateMeshPlaceTest.createPlaceFromStart(start, mesh[2].split(",").length, "Home")) {
                expected.add(light.displayName);
            }
        }
        Intent home = shadowOf(start).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), home.getComponent().getClassName());

        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, home).setup().get();
        RecyclerView list = main.findViewById(R.id.a_main_device_list);
        List<String> lights = new ArrayList<>();
        // Up to 40 rounds of a 50 ms sleep plus 250 ms of looper time. The loop stops once the
        // list holds as many lights as expected and, when an account was given, a login message
        // has arrived; && binds tighter than ||.
        for (int i = 0; i < 40 && (lights.size() < expected.size() || !account[0].isEmpty() && ActivityStartBase.loginMessage == null); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            // The list is rebuilt each round from the adapter data, counting only BaseDevice items
            // and skipping sections, groups and scenes.
            lights.clear();
            for (MultiItemEntity item : ((MainListAdapter) list.getAdapter()).getData()) {
                if (item instanceof BaseDevice) lights.add(((BaseDevice) item).getOrFillDisplayName());
            }
        }
        // The comparison is ordered, so home must list the lights in the expected order.
        assertEquals(expected, lights);
        printHome(main, (MainListAdapter) list.getAdapter());

        // a tap on the devices header folds its tiles away and keeps that choice
        MainListAdapter adapter = (MainListAdapter) list.getAdapter();
        // Position 0 is the devices header; tapping it removes exactly one tile per expected
        // light, and the default true in the preference read means the false was written.
        int size = adapter.getData().size();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(size - expected.size(), adapter.getData().size());
        assertFalse(PrefsManager.getInstance().getBoolean("MainExpandableListViewIsExpandableOfIndex1", true));
    }

    /** What the home screen shows: its title, then each section with its tiles. */
    private static void printHome(ActivityMain main, MainListAdapter adapter) {
        // The title line ends with the signed-in user id, or "(not signed in)" when loginMessage
        // is null.
        StringBuilder out = new StringBuilder("Home: " + ((TextView) main.findViewById(R.id.tv_main_title)).getText()
                + (ActivityStartBase.loginMessage == null ? " (not signed in)" : " (signed in as " + ActivityStartBase.loginMessage.userId + ")"));
        for (MultiItemEntity item : adapter.getData()) {
            // Each section starts a new indented line, and the tiles after it are appended in
            // brackets: devices with ", linked" when connected, groups by name, and the AddScene
            // entry as "+".
            if (item instanceof SectionItem) out.append("\n  ").append(((SectionItem) item).header).append(":");
            else if (item instanceof BaseDevice) out.append(" [").append(((BaseDevice) item).getOrFillDisplayName())
                    .append(((BaseDevice) item).isConnected() ? ", linked" : "").append("]");
            else if (item instanceof MeshGroup) out.append(" [").append(((MeshGroup) item).getGroupName()).append("]");
            else if (item instanceof SceneItem) out.append(" [").append("AddScene".equals(((SceneItem) item).uniID) ? "+" : ((SceneItem) item).sceneName).append("]");
        }
        System.out.println(out);
    }
}
