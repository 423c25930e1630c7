/*
 * Runs AutoOtaTask against a device built from a record with only controlType and firmwareRevision
 * set. The callbacks are recorded in order, and the test checks which outcome follows from
 * comparing the device's revision with the one in the file name.
 */
package welrerio.telinkmeshlight.COMM.lib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import welrerio.telinkmeshlight.Devices.BaseDevice;
import welrerio.telinkmeshlight.Devices.DeviceFactory;
import welrerio.telinkmeshlight.data.model.DeviceRecord;

@RunWith(RobolectricTestRunner.class)
public class AutoOtaTaskTest {

    /**
     * Returns the callbacks recorded by the time start returns; the assertions read the list at
     * once, with no waiting.
     */
    private static List<String> run(String firmwareRevision, String fileName) {
        DeviceRecord record = new DeviceRecord();
        record.controlType = 1;
        record.firmwareRevision = firmwareRevision;
        List<String> calls = new ArrayList<>();
        // The task's MAC lookup always returns null; the 2 passed here reappears as the version in
        // the "last" outcome.
        AutoOtaTask task = new AutoOtaTask(DeviceFactory.create(record), fileName, 2) {
            @Override
            public BaseDevice findDeviceByAddress(String mac) {
                return null;
            }
        };
        task.setCallback(new AutoOtaTask.OtaCallback() {
            public void onProgress(int percent) { calls.add("progress"); }
            public void onError() { calls.add("error"); }
            public void onOtaStart(DeviceRecord d) { calls.add("start"); }
            public void onOtaFail(DeviceRecord d) { calls.add("fail"); }
            public void onOtaTimeout(DeviceRecord d) { calls.add("timeout"); }
            // The success and last-version outcomes record the version and revision, so an
            // assertion can check both.
            public void onOtaSuccess(DeviceRecord d, int v, String r) { calls.add("success " + v + " " + r); }
            public void onOtaLastVersion(DeviceRecord d, int v, String r) { calls.add("last " + v + " " + r); }
        });
        task.start();
        return calls;
    }

    /** A light already on the file's revision (also as 6 chars) is not updated; a missing image is an error. */
    @Test
    public void versionCheckBeforeUpdate() {
        // "0123" and the six-character "010124" both count as already current for "1A_0123.bin"
        // and end in "last"; "0122" does not and ends in "error".
        assertEquals(List.of("start", "last 2 0123"), run("0123", "1A_0123.bin"));
        assertEquals(List.of("start", "last 2 010124"), run("010124", "1A_0123.bin"));
        assertEquals(List.of("start", "error"), run("0122", "1A_0123.bin"));
    }
}
