/*
 * Tests places, their members and place sharing against a local cloud server and an MQTT broker,
 * both started fresh for each test with two registered accounts. Signing in means writing the
 * account id and password into the preferences and then calling the login API, so most steps
 * switch between the two users by calling login again. Helpers upload a place as the signed-in
 * user, invite the other user and block on Rx or executor calls until they finish. The tests cover
 * the place settings and member roles, sharing from the drawer, and accepting a pushed invite that
 * switches the app to the shared place.
 */
package welrerio.telinkmeshlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static welrerio.telinkmeshlight.HomeTileJobsTest.waitFor;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welrerio.telinkmeshlight.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;
import standin.cloud.CloudServer;
import standin.mqtt.LocalBroker;
import util.AesCipher;
import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.Serivce.DataSyncService;
import welrerio.telinkmeshlight.UserControl.SharePlaceDialog;
import welrerio.telinkmeshlight.WebService.Result.ApiResult;
import welrerio.telinkmeshlight.WebService.models.SOLoginMessage;
import welrerio.telinkmeshlight.WebService.models.SOMeshDevice;
import welrerio.telinkmeshlight.WebService.models.SOMeshPlace;
import welrerio.telinkmeshlight.WebService.models.SOShareAccountPlace;
import welrerio.telinkmeshlight.data.MeshPlaceDao;
import welrerio.telinkmeshlight.data.model.DeviceRecord;
import welrerio.telinkmeshlight.data.model.MeshPlace;
import welrerio.telinkmeshlight.model.MenuItem2;
import welrerio.telinkmeshlight.mqtt.UserPushClient;
import welrerio.telinkmeshlight.net.MeshWebService;
import welrerio.telinkmeshlight.net.service.RetrofitFactory;

/** Places, their members and sharing, against the cloud stand-in and its broker. */
@RunWith(RobolectricTestRunner.class)
public class PlaceShareJobsTest {
    private static final String ANN = "ann@example.com";
    private static final String BOB = "bob@example.com";
    /**
     * The encrypted form is used for registration, for login and as the stored password
     * preference, so all three must match.
     */
    private static final String PWD = AesCipher.encrypt("secret1");
    /**
     * Created in startCloud and stopped in stopCloud, so each test gets its own server.
     */
    private CloudServer cloud;

    @Before
    public void startCloud() throws Exception {
        // The broker starts first because the cloud server is given the broker's host.
        LocalBroker.start(new File(System.getProperty("java.io.tmpdir"), "standin-broker"));
        cloud = CloudServer.start(0, LocalBroker.HOST, null, null);
        // Clears the server address, token and credentials a previous test may have saved, so no
        // old session is reused.
        for (String key : new String[]{"LastUrl", "BrokerUrl", "Auth_Token", "AccountUserID", "AccountUserPwd_MD5"}) PrefsManager.getInstance().remove(key);
        PrefsManager.getInstance().putString(RetrofitFactory.KEY_SERVER_URL, cloud.getUrl());
        // The address is written first and the base URL chosen after it, so the API calls below
        // reach this server and not an earlier one.
        RetrofitFactory.chooseBaseUrl();
        // Both accounts exist before each test, and each registration must report true.
        for (String user : new String[]{ANN, BOB}) assertTrue(await(MeshWebService.registerUser(user, PWD, "", "")).values().get(0));
    }

    @After
    public void stopCloud() {
        // A push client exists only if a test created one, as the pushed-share test does.
        if (UserPushClient.getInstance() != null) UserPushClient.getInstance().disconnect();
        cloud.stop();
        LocalBroker.stop();
        System.clearProperty("telink.mesh");
    }

    private static <T> TestObserver<T> await(Observable<T> observable) {
        // test() subscribes at once; waitFor then blocks until either a value or an error arrives,
        // and callers that read values().get(0) fail when only an error came.
        TestObserver<T> observer = observable.test();
        waitFor(() -> observer.valueCount() > 0 || observer.errorCount() > 0);
        return observer;
    }

    private static SOLoginMessage login(String user) {
        // Stored before the call because upload reads the signed-in account from AccountUserID.
        PrefsManager.getInstance().putString("AccountUserID", user);
        PrefsManager.getInstance().putString("AccountUserPwd_MD5", PWD);
        return await(MeshWebService.login(user, PWD)).values().get(0);
    }

    /** The signed-in account saves the place on the cloud and so administers it. */
    private static void upload(String placeUniID, String name) throws Exception {
        SOMeshPlace place = new SOMeshPlace();
        place.placeUniID = placeUniID;
        place.displayName = name;
        place.userID = PrefsManager.getInstance().getString("AccountUserID", "");
        place.ownerAccount = place.userID;
        place.accessType = 2;
        // A current date marks the place as just updated.
        place.lastUpdateDate = new Date();
        save(() -> MeshWebService.savePlace(place));
    }

    /** A blocking cloud call, off the main thread as the sync makes it. */
    private static void save(Callable<ApiResult<Boolean>> call) throws Exception {
        // The blocking call runs on a worker thread, and waitFor polls isDone before the result is
        // read.
        Future<ApiResult<Boolean>> saved = Executors.newSingleThreadExecutor().submit(call);
        waitFor(saved::isDone);
        // Code 0 is the success the test needs; anything else fails here.
        assertEquals(0, saved.get().getCode());
    }

    private static void invite(String placeUniID, String email) {
        SOShareAccountPlace share = new SOShareAccountPlace();
        share.placeUniID = placeUniID;
        share.emailInvite = email;
        // Invites as Viewer, which the member list later shows as User.
        share.accessType = MeshPlace.AccessType.Viewer.getCode();
        assertTrue(await(MeshWebService.inviteShareControl(share)).values().get(0));
    }

    private static String lastDialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static int row(ListView list, String text) {
        // Compares the text with each item, so it finds only rows whose item is an equal String;
        // -1 means no such row.
        for (int i = 0; i < list.getCount(); i++) if (text.equals(list.getItemAtPosition(i))) return i;
        return -1;
    }

    @Test
    public void placeSettingListsPlacesAndManagesMembers() throws Exception {
        ActivityMain main = HomeTileJobsTest.openHome(41);
        MeshPlace home = ConnectionManager.getInstance().getMeshPlace();
        // Ann uploads the current home and invites Bob; Bob accepts, then Ann signs in again so
        // the screens run as the place's admin.
        login(ANN);
        upload(home.getUniID(), home.getDisplayName());
        invite(home.getUniID(), BOB);
        SOShareAccountPlace share = login(BOB).getShareAccountPlaceList().get(0);
        assertTrue(await(MeshWebService.acceptShareControl(share.uniID, true)).values().get(0));
        login(ANN);

        // The drawer item starts the place settings activity, which is picked up as the next
        // started intent.
        main.getMenuFragment().onItemClick(new MenuItem2(1, "", "", false, true));
        Intent next = shadowOf(main).getNextStartedActivity();
        MeshPlaceSettingActivity setting = Robolectric.buildActivity(MeshPlaceSettingActivity.class, next).setup().get();
        ListView places = setting.findViewById(R.id.list_assign_device);
        int homeRow = row(places, home.getDisplayName());
        places.performItemClick(null, homeRow, homeRow);
        MeshPlaceDetailActivity detail = Robolectric.buildActivity(MeshPlaceDetailActivity.class,
                shadowOf(setting).getNextStartedActivity()).setup().get();
        ListView members = detail.findViewById(R.id.list_assign_device);
        // Members load asynchronously, so the test waits for Bob's row before checking Ann's.
        waitFor(() -> row(members, BOB + " (User)") >= 0);
        assertTrue(row(members, ANN + " (Admin)") >= 0);

        members.performItemClick(null, row(members, BOB + " (User)"), 0);
        // Promoting Bob must change his row's label from User to Admin.
        HomeTileJobsTest.choose(detail, MeshPlace.AccessType.Administrator.getCode());
        waitFor(() -> row(members, BOB + " (Admin)") >= 0);
        members.performItemClick(null, row(members, BOB + " (Admin)"), 0);
        HomeTileJobsTest.choose(detail, 0);
        // Choosing 0 for Bob leaves one member, Ann, so the count drops to one.
        waitFor(() -> members.getCount() == 1);
    }

    @Test
    public void shareFromTheDrawerNeedsLoginAndEmail() throws Exception {
        ActivityMain main = HomeTileJobsTest.openHome(41);
        main.getMenuFragment().onItemClick(new MenuItem2(2, "", "", false, true));
        // Before anyone signs in, sharing only shows the login tip.
        assertEquals(main.getString(R.string.tips_login), lastDialogMessage());

        login(ANN);
        MeshPlace home = ConnectionManager.getInstance().getMeshPlace();
        upload(home.getUniID(), home.getDisplayName());
        main.getMenuFragment().onItemClick(new MenuItem2(2, "", "", false, true));
        // Idling lets the share dialog fragment attach before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        SharePlaceDialog dialog = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof SharePlaceDialog) dialog = (SharePlaceDialog) f;
        dialog.getDialog().findViewById(R.id.pop_share_btnConfirm).performClick();
        // Confirming with an empty email field only warns and sends nothing.
        assertEquals("Email can not be empty!", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.getDialog().findViewById(R.id.et_share_email)).setText(BOB);
        // Idles after the text is set so the dialog sees the email before the next confirm.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getDialog().findViewById(R.id.pop_share_btnConfirm).performClick();
        waitFor(() -> String.format(main.getString(R.string.alert_success_share), BOB).equals(ShadowToast.getTextOfLatestToast()));
        // Bob's login now returns the home as a place shared with him.
        assertEquals(home.getUniID(), login(BOB).getShareAccountPlaceList().get(0).placeUniID);
    }

    /** The pushed share is accepted, and the shared place opens with the light its owner keeps there. */
    @Test
    public void pushedShareIsAcceptedAndOpened() throws Exception {
        // A random id keeps the office apart from any other place.
        String office = UUID.randomUUID().toString();
        login(ANN);
        upload(office, "Office");
        MeshPlace officeOfAnn = new MeshPlace();
        officeOfAnn.setUniID(office);
        officeOfAnn.setOwnerUniID(ANN);
        // The light is stored at address 7 in Ann's office, and then uploaded to the cloud.
        DeviceRecord light = HomeTileJobsTest.storeLight(officeOfAnn, 7, 41, 1);
        save(() -> MeshWebService.saveDevice(SOMeshDevice.CreateSOMeshDeviceByMeshDevice(light)));
        SOLoginMessage bob = login(BOB);
        // The push client for Bob's id and secret is what receives the invite below.
        UserPushClient.create(bob.uniId, bob.deviceSecret);
        ActivityMain main = HomeTileJobsTest.openHome(41);
        MeshPlace home = ConnectionManager.getInstance().getMeshPlace();
        // The local home is made Bob's and saved, so the app runs as Bob's home when the invite
        // arrives.
        home.setOwnerUniID(BOB);
        MeshPlaceDao.getDefaultInstance().saveRecord(home);

        login(ANN);
        invite(office, BOB);
        // After Ann invites, the preferences switch back to Bob so the push dialog and the accept
        // run as him.
        login(BOB);
        // The pushed invite shows a dialog naming Ann, and its positive button accepts it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && lastDialogMessage().contains(ANN));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting switches the current place to the office, saves its id in the preferences and
        // shows its name as the home title.
        waitFor(() -> office.equals(ConnectionManager.getInstance().getMeshPlace().getUniID()));
        assertEquals(office, PrefsManager.getInstance().getString("CurrentPlaceUniID", ""));
        assertEquals("Office", ((TextView) main.findViewById(R.id.tv_main_title)).getText().toString());
        // what the office's FragmentMain's startService does, which Robolectric only records; not before, as a sync
        // running while this test signs in as Ann would run as Ann, and one running at the accept skips its place sync
        Robolectric.setupService(DataSyncService.class);
        // The sync pulls the office's devices from the cloud, so light 7 appears only once it has
        // run, under the name Light 7.
        waitFor(() -> ConnectionManager.getInstance().findDeviceByAddress(7) != null);
        assertEquals("Light 7", ConnectionManager.getInstance().findDeviceByAddress(7).getOrFillDisplayName());
    }
}
