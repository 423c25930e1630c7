package welrerio.telinkmeshlight.Activity.FirmwareUpdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import android.widget.ListView;

import com.welrerio.telinkmeshlight.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import welrerio.telinkmeshlight.ActivityMain;
import welrerio.telinkmeshlight.Common.WelrerioLightService;
import welrerio.telinkmeshlight.HomeTileJobsTest;
import welrerio.telinkmeshlight.data.model.DeviceRecord;
import welrerio.telinkmeshlight.model.MenuItem2;

@RunWith(RobolectricTestRunner.class)
public class OtaJobTest {
    @After
    public void forgetTheStandInMesh() {
        System.clearProperty("telink.mesh");
    }

    /** With few outdated lights the choice screen hands on to the manual queue, which lists only the outdated
     * light, streams the image to it with progress shown, and records the new revision once the light has taken it. */
    @Test
    public void otaListsOnlyTheOutdatedLightAndUpdatesIt() throws Exception {
        HomeTileJobsTest.openHome(41);
        DeviceRecord old = HomeTileJobsTest.device(1).getInfo(), current = HomeTileJobsTest.device(2).getInfo();
        old.otaFlag = current.otaFlag = 1;  // flag 1 offers firmware 0050
        old.firmwareRevision = "0040";
        current.firmwareRevision = "0050";
        OtaSelectActivity select = Robolectric.buildActivity(OtaSelectActivity.class).setup().get();
        Intent next = shadowOf(select).getNextStartedActivity();
        assertEquals(ManualOtaActivity.class.getName(), next.getComponent().getClassName());
        ManualOtaActivity manual = Robolectric.buildActivity(ManualOtaActivity.class, next).setup().get();
        ListView list = manual.findViewById(R.id.lv_update);
        assertEquals(2, list.getCount()); // the light and the footer tip
        ManualOtaActivity.OtaDeviceItem item = (ManualOtaActivity.OtaDeviceItem) list.getItemAtPosition(0);
        assertEquals(old, item.deviceInfo);

        image(manual);
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_update_progress).performClick();
        HomeTileJobsTest.waitFor(() -> item.state == ManualOtaActivity.OTADeviceState.OTA);
        HomeTileJobsTest.waitFor(() -> "0050".equals(old.firmwareRevision));
        assertTrue(item.progress > 0);
        assertEquals(0x50, HomeTileJobsTest.light(1).revision);
    }

    /** The drawer entry opens the choice screen only while the mesh is connected. */
    @Test
    public void drawerOpensTheChoiceOverAConnectedMesh() {
        ActivityMain main = HomeTileJobsTest.openHome(41);
        main.getMenuFragment().onItemClick(new MenuItem2(3, "", "", false, true));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(OtaSelectActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        WelrerioLightService.getInstance().disconnect();
        main.getMenuFragment().onItemClick(new MenuItem2(3, "", "", false, true));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Image 01_0050.bin: big version 0, revision 0050, then 61 bytes. */
    private static void image(Context context) throws Exception {
        byte[] image = new byte[64];
        image[2] = 0x50;
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), "01_0050.bin"))) {
            out.write(image);
        }
    }

    /** Automatic: the image goes to the first light over its link, that light hands it on over the mesh, and
     * the other light, asked for its status, reports the new revision. */
    @Test
    public void automaticUpdateStreamsTheImageAndHandsItOnOverTheMesh() throws Exception {
        HomeTileJobsTest.openHome(41);
        for (int address = 1; address <= 2; address++) {
            HomeTileJobsTest.device(address).getInfo().otaFlag = 1;
            HomeTileJobsTest.device(address).getInfo().firmwareRevision = "0040";
        }
        // no product list cached: the bundled product_id.json gives the lights' type OTA flag 1
        OtaSelectActivity select = Robolectric.buildActivity(OtaSelectActivity.class).setup().get();
        image(select);
        select.goToAuto();
        // the screen started last comes first (the manual one opened at once for few lights)
        AutomaticOtaActivity auto = Robolectric.buildActivity(AutomaticOtaActivity.class, shadowOf(select).getNextStartedActivity()).setup().get();
        // the screen waits up to 20 s of real time for the light's login: the clock keeps pace, so its 30 s limit holds
        for (int i = 0; i < 800 && auto.fl_result.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(auto.getString(R.string.str_done), auto.tv_step2.getText().toString());
        assertEquals(auto.getString(R.string.gateway_auto_result).replace("{success}", "2").replace("{fail}", "0"), auto.tv_status.getText().toString());
        assertEquals(0x50, HomeTileJobsTest.light(1).revision);
        assertEquals("0050", HomeTileJobsTest.device(2).getInfo().firmwareRevision);
    }
}
