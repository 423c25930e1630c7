package welrerio.telinkmeshlight.Activity.FirmwareUpdate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import java.io.File;
import android.widget.ListView;

import com.welrerio.telinkmeshlight.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import welrerio.telinkmeshlight.HomeTileJobsTest;
import welrerio.telinkmeshlight.data.model.DeviceRecord;

@RunWith(RobolectricTestRunner.class)
public class OtaJobTest {
    @After
    public void forgetTheStandInMesh() {
        System.clearProperty("telink.mesh");
    }

    /** Job 37: with few outdated lights the choice screen hands on to the manual queue, which lists only the outdated light and starts its update. */
    @Test
    public void otaListsOnlyTheOutdatedLightAndStartsItsUpdate() throws Exception {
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

        new File(manual.getFilesDir(), "01_0050.bin").createNewFile();
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_update_progress).performClick();
        HomeTileJobsTest.waitFor(() -> item.state == ManualOtaActivity.OTADeviceState.OTA);
    }
}
