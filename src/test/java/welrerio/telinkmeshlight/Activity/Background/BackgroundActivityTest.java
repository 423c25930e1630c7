/*
 * Walks from the settings screen to the background screen and through changing the home
 * background. A storage permission refused for good offers the app's settings page; once granted,
 * a gallery pick is cropped by UCropActivity, a failed crop only warns, and saving stores the
 * picture under its MD5 with full opacity. The picture is a 400 by 400 blue PNG written to the
 * cache directory and returned as the pick's result.
 */
package welrerio.telinkmeshlight.Activity.Background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.widget.ImageView;

import com.welrerio.telinkmeshlight.R;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import welrerio.telinkmeshlight.Common.CounterHolder;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.Common.WelrerioLightApplication;
import welrerio.telinkmeshlight.HomeTileJobsTest;

/** App settings, background: a gallery picture, cropped 9:16, is saved as the home background; a refused permission offers the settings page, a failed crop warns. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundActivityTest {

    @Test
    public void galleryPictureIsCroppedAndSavedAsBackground() throws Exception {
        CounterHolder.getInstance().setCounter(1);
        MainSettingActivity settings = Robolectric.buildActivity(MainSettingActivity.class).setup().get();
        settings.findViewById(R.id.ll_back).performClick();
        BackgroundActivity background = Robolectric.buildActivity(BackgroundActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        ShadowActivity screen = shadowOf(background);

        // storage refused for good: the app's settings page is offered
        background.findViewById(R.id.btn_change).performClick();
        // Delivers the refusal directly, as if the system dialog had answered request code 1.
        background.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).isShown());
        HomeTileJobsTest.confirm();
        // The positive button opens the app's details page in system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, screen.getNextStartedActivity().getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        background.findViewById(R.id.btn_change).performClick();
        // The first chooser entry is the gallery, which is started for a result with ACTION_PICK.
        HomeTileJobsTest.choose(background, 0);
        Intent pick = screen.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(background.getCacheDir(), "picked.png");
        Bitmap picked = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returns the file's Uri as the picked image, which makes the screen start the crop for a
        // result.
        screen.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        Intent cropRequest = screen.getNextStartedActivityForResult().intent;
        // A non-OK result with no data is treated as a failed crop and only shows the
        // unknown-error toast.
        screen.receiveResult(cropRequest, 96, null);
        assertEquals(background.getString(R.string.str_unknown), ShadowToast.getTextOfLatestToast());
        // Runs the real crop screen on the same request and hands its result back.
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, cropRequest).setup().get();
        screen.receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        Bitmap shown = ((BitmapDrawable) ((ImageView) background.findViewById(R.id.iv)).getDrawable()).getBitmap();
        // For a 9:16 picture 16 times the width equals 9 times the height, e.g. 225 by 400 gives
        // 3600 on both sides; the margin of 16 allows one pixel of rounding.
        assertEquals(16 * shown.getWidth(), 9 * shown.getHeight(), 16);

        background.findViewById(R.id.btn_save).performClick();
        HomeTileJobsTest.waitFor(background::isFinishing);
        assertEquals(Activity.RESULT_OK, screen.getResultCode());
        // Saving stores full opacity, 255, as the background alpha.
        assertEquals(255, PrefsManager.getInstance().getInt("BACKGROUND_ALPHA", 0));
        String md5 = PrefsManager.getInstance().getString("BACKGROUND_MD5", "");
        // The picture is saved in the pictures directory under its MD5 with a png extension.
        File saved = new File(WelrerioLightApplication.getInstance().getPicturesDirectory(), md5 + ".png");
        assertTrue(saved.isFile());
        int pixel = PrefsManager.getInstance().loadBitmap(md5, "png", saved.getParentFile()).getPixel(0, 0);
        // Thresholds rather than exact values leave room for small colour changes from cropping
        // and re-encoding.
        assertTrue(Color.blue(pixel) > 250 && Color.red(pixel) < 5);
    }
}
