package welrerio.telinkmeshlight;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.welrerio.telinkmeshlight.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.CloudServer;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.Common.WelrerioLightApplication;
import welrerio.telinkmeshlight.net.service.RetrofitFactory;

/** Job 42: home asks the cloud for the app's latest build; the drawer's version text checks again. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateCheckTest {
    private CloudServer cloud;

    @After
    public void stopCloud() {
        System.clearProperty("telink.mesh");
        System.clearProperty("cloud.appBuild");
        cloud.stop();
    }

    @Test
    public void newerBuildIsFlaggedAndOffersTheDownloadPage() throws Exception {
        cloud = CloudServer.start(0, null, null, null);
        PrefsManager.getInstance().remove("LastUrl");
        PrefsManager.getInstance().putString(RetrofitFactory.KEY_SERVER_URL, cloud.getUrl());
        RetrofitFactory.chooseBaseUrl();
        int build = WelrerioLightApplication.getInstance().versionCode;
        System.setProperty("cloud.appBuild", String.valueOf(build + 1));
        ActivityMain main = HomeTileJobsTest.openHome(41);
        HomeTileJobsTest.waitFor(() -> PrefsManager.getInstance().getBoolean("HAS_NEW_UPDATE", false));

        View version = main.findViewById(R.id.tv_left_vision);
        version.performClick();
        HomeTileJobsTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(main.getString(R.string.has_app_version_new), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());

        // the cloud's build is no newer: the flag and the badge are cleared
        System.setProperty("cloud.appBuild", String.valueOf(build));
        version.performClick();
        HomeTileJobsTest.waitFor(() -> !PrefsManager.getInstance().getBoolean("HAS_NEW_UPDATE", true));
        assertEquals(main.getString(R.string.current_app_version_new), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.tv_new).getVisibility());
    }
}
