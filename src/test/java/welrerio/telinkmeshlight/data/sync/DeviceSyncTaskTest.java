/*
 * Seeds rows for six MAC addresses of one user and place, in the local-started, last-synched and
 * remote-started record types, and builds a DeviceSyncTask over them. The plan's six lists are
 * read right after construction, so the plan is already worked out from the stored rows by then.
 */
package welrerio.telinkmeshlight.data.sync;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import welrerio.telinkmeshlight.data.DBRecType;
import welrerio.telinkmeshlight.data.MeshDeviceDao;
import welrerio.telinkmeshlight.data.model.DeviceRecord;

@RunWith(RobolectricTestRunner.class)
public class DeviceSyncTaskTest {

    /**
     * In these rows powerOn stands for added and locked for deleted, and every row has the same
     * update date of 1000 ms, so only the flags and the name tell rows apart.
     */
    private static DeviceRecord save(String mac, DBRecType type, boolean added, boolean deleted, String name) {
        DeviceRecord record = new DeviceRecord();
        record.uniId = "sync-user";
        record.sceneUniId = "sync-place";
        record.placeUniId = mac;
        record.recType = type;
        record.powerOn = added;
        record.locked = deleted;
        record.displayName = name;
        record.lastUpdateDate = new Date(1000);
        MeshDeviceDao.getInstance(RuntimeEnvironment.getApplication()).saveRecord(record);
        return record;
    }

    /**
     * Upload: rows added or deleted on this phone, and rows changed since the last sync. Download:
     * rows the server added. A row the server marked deleted and already marked todelete is skipped.
     */
    @Test
    public void planPicksUploadsAndDownloads() {
        save("01", DBRecType.LocalStartedSynchState, true, false, "new here");
        save("02", DBRecType.LocalStartedSynchState, false, true, "gone here");
        // 03's local name differs from its last-synched one, so it counts as updated; 04's names
        // match, so it does not.
        save("03", DBRecType.LocalStartedSynchState, false, false, "renamed");
        save("03", DBRecType.LastSynched, false, false, "old name");
        save("04", DBRecType.LocalStartedSynchState, false, false, "same");
        save("04", DBRecType.LastSynched, false, false, "same");
        save("05", DBRecType.RemoteStartedSynchState, true, false, "new there");
        DeviceRecord dropped = save("06", DBRecType.RemoteStartedSynchState, false, true, "dropped");
        dropped.hidden = true;
        // Saved again with hidden set; the same record updates its row rather than adding a second
        // one.
        MeshDeviceDao.getInstance(RuntimeEnvironment.getApplication()).saveRecord(dropped);

        DeviceSyncTask plan = new DeviceSyncTask(RuntimeEnvironment.getApplication(), "sync-user", "sync-place");
        // Among the local rows, only 01 carries the added flag.
        assertEquals("01", plan.getAddedLocal().get(0).placeUniId);
        assertEquals(1, plan.getAddedLocal().size());
        assertEquals("02", plan.getRemovedLocal().get(0).placeUniId);
        assertEquals(1, plan.getUpdatedLocal().size());
        assertEquals("renamed", plan.getUpdatedLocal().get(0).displayName);
        assertEquals("05", plan.getAddedRemote().get(0).placeUniId);
        // 06 is hidden, so its remote delete is not planned.
        assertEquals(0, plan.getRemovedRemote().size());
        assertEquals(0, plan.getUpdatedRemote().size());
    }
}
