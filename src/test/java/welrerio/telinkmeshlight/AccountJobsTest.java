/*
 * Drives the account screens (login, registration, forgotten password, account management,
 * password change, account deletion) and the place switcher through Robolectric, against a cloud
 * server started on a free port before each test. Setup clears the remembered account, server and
 * token preferences, points Retrofit at the new server and registers the test account, so every
 * test begins signed out with a known account. signIn walks a signed-out home through the login
 * screen and hands the result back, and most tests build on it or on openAccount. await and
 * HomeTileJobsTest.waitFor poll until asynchronous work finishes, because requests and screen
 * changes happen off the test's thread.
 */
package welrerio.telinkmeshlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static welrerio.telinkmeshlight.HomeTileJobsTest.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welrerio.telinkmeshlight.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;
import standin.cloud.CloudServer;
import util.AesCipher;
import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.Common.CounterHolder;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.WebService.Result.RequestErrorException;
import welrerio.telinkmeshlight.data.MeshPlaceDao;
import welrerio.telinkmeshlight.data.MeshPlaceHelper;
import welrerio.telinkmeshlight.data.model.MeshPlace;
import welrerio.telinkmeshlight.model.NamedItemWithDetails;
import welrerio.telinkmeshlight.net.MeshWebService;
import welrerio.telinkmeshlight.net.service.RetrofitFactory;

/** The account screens and the place switch, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * The account registered in startCloud; its seven-character password fits the six-to-sixteen
     * rule.
     */
    private static final String USER = "ann@example.com";
    private static final String PASSWORD = "secret1";
    private CloudServer cloud;

    @Before
    public void startCloud() throws Exception {
        // Port 0 lets the server take any free port; getUrl reads back the address it actually
        // got.
        cloud = CloudServer.start(0, null, null, null);
        // the preferences outlive a test's application: no account, server or token of an earlier one
        for (String key : new String[]{"LastUrl", "Auth_Token", "AccountUserID", "AccountUserPwd_MD5"}) PrefsManager.getInstance().remove(key);
        // loginMessage is static, so a message left by an earlier test would otherwise still be
        // there.
        ActivityStartBase.loginMessage = null;
        // The URL must be stored before chooseBaseUrl reads it, or requests would go to an earlier
        // test's server.
        PrefsManager.getInstance().putString(RetrofitFactory.KEY_SERVER_URL, cloud.getUrl());
        RetrofitFactory.chooseBaseUrl();
        // Registration returns one boolean; setup fails at once if the server refuses the account.
        assertTrue(await(MeshWebService.registerUser(USER, AesCipher.encrypt(PASSWORD), "Ireland", "IE")).values().get(0));
    }

    @After
    public void stopCloud() {
        cloud.stop();
        // Other tests set this property to describe a simulated mesh; clearing it keeps it from
        // reaching the next test.
        System.clearProperty("telink.mesh");
    }

    /**
     * Subscribes and polls until the observable has emitted a value or an error, then returns the
     * observer so the caller can read values() or errors(); completion is not awaited.
     */
    private static <T> TestObserver<T> await(Observable<T> observable) {
        TestObserver<T> observer = observable.test();
        waitFor(() -> observer.valueCount() > 0 || observer.errorCount() > 0);
        return observer;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String lastDialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** From the drawer header of a signed-out home: the login screen's result signs the home in. */
    private static ActivityMain signIn() {
        // Starts from a home opened by HomeTileJobsTest's helper, where no account is signed in
        // yet.
        ActivityMain main = HomeTileJobsTest.openHome(41);
        // While signed out, the drawer header starts the login screen for a result rather than the
        // account screen.
        main.findViewById(R.id.ll_menu_header).performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityUserLogin login = Robolectric.buildActivity(ActivityUserLogin.class, request).setup().get();
        // The first click, with both fields empty, must only show the empty-field toast.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.tips_change_psd_null), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_account, USER);
        type(login, R.id.et_password, PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        // The login request is asynchronous; the screen finishes only once the server has accepted
        // it.
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // Robolectric does not pass results between activities, so the login screen's result is
        // delivered to the home by hand, and idling then runs what the home posted in response.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(login).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void signInFromTheDrawerTakesOverThePlace() {
        signIn();
        // After sign-in the current place belongs to the account.
        assertEquals(USER, ConnectionManager.getInstance().getMeshPlace().getOwnerUniID());
        // The stored password is the AesCipher.encrypt form, the same form sent to the server.
        assertEquals(AesCipher.encrypt(PASSWORD), PrefsManager.getInstance().getString("AccountUserPwd_MD5", ""));
        assertTrue(PrefsManager.getInstance().isAccountLoggedIn());
        assertEquals(cloud.getUrl(), PrefsManager.getInstance().getString("LastUrl", ""));
    }

    /** Register in a chosen region, whose hint shows, and reset a password. */
    @Test
    public void registerInAChosenRegionAndResetAPassword() {
        CounterHolder.getInstance().setCounter(1);
        ActivityUserLogin login = Robolectric.buildActivity(ActivityUserLogin.class).setup().get();
        type(login, R.id.et_account, "bob@example.com");
        login.findViewById(R.id.btn_register).performClick();
        assertEquals(login.getString(R.string.tips_change_psd_null), ShadowToast.getTextOfLatestToast());
        // Three characters is below the six-character minimum, so the password check message
        // appears instead of a request.
        type(login, R.id.et_password, "abc");
        login.findViewById(R.id.btn_register).performClick();
        assertEquals(login.getString(R.string.egisterAccount_PasswordCheck2), ShadowToast.getTextOfLatestToast());

        // The server now returns this hint for the region, which the screen shows in a dialog once
        // the region is chosen.
        cloud.publishHint("Germany", "", "Accounts of this region are served from Frankfurt.");
        login.findViewById(R.id.ll_region).performClick();
        ListView countries = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // Clicks the row whose id is the wanted region; if no row matches, nothing is clicked and
        // the next wait fails.
        for (int i = 0; i < countries.getCount(); i++) {
            if (((NamedItemWithDetails) countries.getItemAtPosition(i)).id.equals("Germany")) countries.performItemClick(null, i, i);
        }
        waitFor(() -> text(login, R.id.tv_region).equals("Germany"));
        // String.valueOf turns a missing message into the text "null", so the comparison simply
        // fails until the hint dialog appears.
        waitFor(() -> "Accounts of this region are served from Frankfurt.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        type(login, R.id.et_password, "bobpass1");
        login.findViewById(R.id.btn_register).performClick();
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // Registration remembers the chosen region under the account name as its preference key.
        assertEquals("Germany", PrefsManager.getInstance().getString("bob@example.com", ""));

        ActivityUserLogin again = Robolectric.buildActivity(ActivityUserLogin.class).setup().get();
        // An empty account field makes the forgotten-password button show the empty-field toast
        // without a request.
        type(again, R.id.et_account, "");
        again.findViewById(R.id.btn_forget).performClick();
        assertEquals(again.getString(R.string.tips_change_psd_null), ShadowToast.getTextOfLatestToast());
        type(again, R.id.et_account, USER);
        again.findViewById(R.id.btn_forget).performClick();
        // The reset confirmation names the account, which marks the request as answered.
        waitFor(() -> lastDialogMessage().contains(USER));
        // After the reset the old password no longer logs in; the server refuses with error code
        // 2.
        assertEquals(2, ((RequestErrorException) await(MeshWebService.login(USER, AesCipher.encrypt(PASSWORD))).errors().get(0)).getErrorCode());
    }

    private static AccountManageActitvity openAccount(ActivityMain main) {
        // Idles first so the home has applied the sign-in before its header is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.ll_menu_header).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // Once signed in, the header opens the account screen with a plain start instead of the
        // login screen.
        assertEquals(AccountManageActitvity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(AccountManageActitvity.class, next).setup().get();
    }

    @Test
    public void accountScreenShowsTheAccountAndSignsOut() {
        ActivityMain main = signIn();
        AccountManageActitvity account = openAccount(main);
        assertEquals(USER, text(account, R.id.tv_username));
        // The region given at registration in startCloud.
        assertEquals("Ireland", text(account, R.id.tv_region));

        account.findViewById(R.id.layout_logout).performClick();
        // Confirming the sign-out dialog; idling lets the posted sign-out work finish before the
        // checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertFalse(PrefsManager.getInstance().isAccountLoggedIn());
        // The default "x" tells an absent key from one set to the empty string, so this proves the
        // current place was cleared rather than left unset.
        assertEquals("", PrefsManager.getInstance().getString("CurrentPlaceUniID", "x"));
        assertEquals(null, ActivityStartBase.loginMessage);
        // Signing out sends the user back to the start screen.
        assertEquals(ActivityStart.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changePasswordChecksItsFieldsAndChangesIt() {
        AccountManageActitvity account = openAccount(signIn());
        account.findViewById(R.id.layout_change_password).performClick();
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class,
                shadowOf(account).getNextStartedActivity()).setup().get();
        // With every field empty the empty-field message appears first.
        change.findViewById(R.id.btn_confirm).performClick();
        assertEquals(change.getString(R.string.tips_change_psd_null), lastDialogMessage());
        type(change, R.id.et_old_password, PASSWORD);
        type(change, R.id.et_new_password, "newpass1");
        type(change, R.id.et_new_password2, "newpass2");
        // Idles so work posted by the text changes runs before the click reads the fields.
        shadowOf(Looper.getMainLooper()).idle();
        change.findViewById(R.id.btn_confirm).performClick();
        // Two different new passwords give the mismatch message before the length check runs.
        assertEquals(change.getString(R.string.egisterAccount_pwnotMatch), lastDialogMessage());
        type(change, R.id.et_new_password, "abc");
        type(change, R.id.et_new_password2, "abc");
        shadowOf(Looper.getMainLooper()).idle();
        change.findViewById(R.id.btn_confirm).performClick();
        // Matching but three-character passwords fail the length check.
        assertEquals(change.getString(R.string.egisterAccount_PasswordCheck2), lastDialogMessage());
        type(change, R.id.et_new_password, "newpass1");
        type(change, R.id.et_new_password2, "newpass1");
        shadowOf(Looper.getMainLooper()).idle();
        change.findViewById(R.id.btn_confirm).performClick();
        // Success is shown asynchronously after the server answers, hence the wait.
        waitFor(() -> lastDialogMessage().equals(change.getString(R.string.tips_change_psd_success)));
        // The new password now logs in and returns the account's id.
        assertEquals(USER, await(MeshWebService.login(USER, AesCipher.encrypt("newpass1"))).values().get(0).userId);
    }

    @Test
    public void deleteAccountWithTheMailedCode() {
        ActivityMain main = signIn();
        AccountManageActitvity account = openAccount(main);
        account.findViewById(R.id.tv_logout).performClick();
        // Picks the first entry of the chooser the delete row opens, which starts the verification
        // screen for a result.
        HomeTileJobsTest.choose(account, 0);
        Intent request = shadowOf(account).getNextStartedActivityForResult().intent;
        assertEquals(VerifyActivity.class.getName(), request.getComponent().getClassName());

        // The server writes the mail with the code to standard output, so output is captured while
        // the code is requested.
        PrintStream out = System.out;
        ByteArrayOutputStream mail = new ByteArrayOutputStream();
        System.setOut(new PrintStream(mail, true));
        VerifyActivity verify;
        Matcher code;
        try {
            verify = Robolectric.buildActivity(VerifyActivity.class, request).setup().get();
            // Matches the six-digit code in the captured mail; reset feeds it the latest output on
            // each poll.
            code = Pattern.compile("verification code is (\\d{6})").matcher("");
            waitFor(() -> code.reset(mail.toString()).find());
        } finally {
            // Restored in finally so a failed wait does not leave standard output redirected for
            // later tests.
            System.setOut(out);
        }
        // Confirm stays disabled until a code is entered.
        assertFalse(verify.findViewById(R.id.btn_confirm).isEnabled());
        type(verify, R.id.edit_text_view, code.group(1));
        verify.findViewById(R.id.btn_confirm).performClick();
        waitFor(verify::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());

        // Delivers the verification result to the account screen, which then deletes the account
        // and signs out.
        shadowOf(account).receiveResult(request, Activity.RESULT_OK, null);
        assertFalse(PrefsManager.getInstance().isAccountLoggedIn());
        assertTrue(main.isFinishing());
        // Logging in after deletion fails with error code 1, not the code 2 seen for a wrong
        // password.
        assertEquals(1, ((RequestErrorException) await(MeshWebService.login(USER, AesCipher.encrypt(PASSWORD))).errors().get(0)).getErrorCode());
    }

    @Test
    public void switchPlaceFromTheTitle() {
        ActivityMain main = HomeTileJobsTest.openHome(41);
        // The new place has an empty owner, matching the signed-out home, so it appears in the
        // switcher's list.
        MeshPlace office = MeshPlaceHelper.createMeshPlace("", "Office", MeshPlaceDao.getDefaultInstance());
        main.findViewById(R.id.ll_switch_place).performClick();
        // Assumes the switcher lists places in the order the DAO returns them, so index i there is
        // row i in the dialog.
        List<MeshPlace> places = MeshPlaceDao.getDefaultInstance().getPlaces("");
        for (int i = 0; i < places.size(); i++) {
            if (places.get(i).getUniID().equals(office.getUniID())) HomeTileJobsTest.choose(main, i);
        }
        // Switching reconnects asynchronously; the wait ends once the connection manager holds the
        // chosen place.
        waitFor(() -> ConnectionManager.getInstance().getMeshPlace().getUniID().equals(office.getUniID()));
        // The choice is remembered as the current place and its name becomes the home title.
        assertEquals(office.getUniID(), PrefsManager.getInstance().getString("CurrentPlaceUniID", ""));
        assertEquals("Office", text(main, R.id.tv_main_title));
    }
}
