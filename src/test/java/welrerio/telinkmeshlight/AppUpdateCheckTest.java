package welrerio.telinkmeshlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.welrerio.telinkmeshlight.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.CloudServer;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.Common.WelrerioLightApplication;
import welrerio.telinkmeshlight.net.service.RetrofitFactory;

/** Home asks the cloud for the app's latest build; the drawer's version text checks again. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateCheckTest {
    private CloudServer cloud;
    /**
     * Published builds are relative to this: build + 1 is newer, while build itself is no newer.
     */
    private final int build = WelrerioLightApplication.getInstance().versionCode;

    @Before
    public void startCloud() throws Exception {
        cloud = CloudServer.start(0, null, null, null);
        PrefsManager.getInstance().remove("LastUrl");
        PrefsManager.getInstance().putString(RetrofitFactory.KEY_SERVER_URL, cloud.getUrl());
        // Called after the URL preference is written, so the base URL is chosen from it.
        RetrofitFactory.chooseBaseUrl();
    }

    @After
    public void stopCloud() {
        System.clearProperty("telink.mesh");
        cloud.stop();
    }

    @Test
    public void newerBuildIsFlaggedAndOffersTheDownloadPage() {
        // A newer build with empty notes and 0 as the second argument, an optional update.
        cloud.publishApp(build + 1, 0, "");
        ActivityMain main = HomeTileJobsTest.openHome(41);
        // The start check sets HAS_NEW_UPDATE asynchronously, so the test waits for it.
        HomeTileJobsTest.waitFor(() -> PrefsManager.getInstance().getBoolean("HAS_NEW_UPDATE", false));

        View version = main.findViewById(R.id.tv_left_vision);
        version.performClick();
        // The drawer check runs asynchronously as well, so the test waits until its dialog is
        // showing.
        HomeTileJobsTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(main.getString(R.string.has_app_version_new), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The positive button opens the download page as an ACTION_VIEW intent with an https
        // address.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https", browser.getData().getScheme());

        // the cloud's build is no newer: the flag and the badge are cleared
        cloud.publishApp(build, 0, "");
        // The same view is clicked again after the cloud's build drops back to the app's own.
        version.performClick();
        HomeTileJobsTest.waitFor(() -> !PrefsManager.getInstance().getBoolean("HAS_NEW_UPDATE", true));
        assertEquals(main.getString(R.string.current_app_version_new), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.tv_new).getVisibility());
    }

    /** Home's start check: the optional dialog can be silenced for that build; a forced one stays open after "update". */
    @Test
    public void optionalUpdateCanBeSilencedPerBuildAndAForcedOneStays() {
        // The notes become the dialog's message, as the next assertion shows.
        cloud.publishApp(build + 1, 0, "Faster lights");
        HomeTileJobsTest.openHome(41);
        HomeTileJobsTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Faster lights", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The neutral button is the one that silences this build.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // not reminded again of that build, though it is still flagged
        ShadowAlertDialog.reset();
        // Resetting the flag to false lets the wait below see the new home's check set it again;
        // since no dialog follows, that build stays silenced.
        PrefsManager.getInstance().putBoolean("HAS_NEW_UPDATE", false);
        Robolectric.buildActivity(ActivityMain.class).setup();
        HomeTileJobsTest.waitFor(() -> PrefsManager.getInstance().getBoolean("HAS_NEW_UPDATE", false));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // a build this one must update to: "update" opens the download page and the dialog stays
        cloud.publishApp(build + 2, build + 1, "Required fix");
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        HomeTileJobsTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Required fix", shadowOf(forced).getMessage().toString());
        // A forced dialog cannot be dismissed by cancelling.
        assertFalse(shadowOf(forced).isCancelable());
        // On the forced dialog, "update" is the negative button.
        forced.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https", download.getData().getScheme());
        // The dialog is still on screen after the download page was opened.
        assertTrue(forced.getWindow().getDecorView().isShown());
    }
}
