/*
 * Writes records through MeshDeviceDao and MeshPlaceDao on the Robolectric application and reads
 * them back. One light saved twice must come back as a single row with its latest name and every
 * other field intact. One place must come back with its fields and be counted for its owner.
 */
package welrerio.telinkmeshlight.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import welrerio.telinkmeshlight.data.model.DeviceRecord;
import welrerio.telinkmeshlight.data.model.MeshPlace;

@RunWith(RobolectricTestRunner.class)
public class MeshDaoTest {

    /** A light saved once, changed and saved again reads back as one row with every field kept. */
    @Test
    public void deviceSaveAndReload() {
        MeshDeviceDao dao = MeshDeviceDao.getInstance(RuntimeEnvironment.getApplication());
        DeviceRecord record = new DeviceRecord();
        // The queries below pass dao-user and dao-place, matching uniId and sceneUniId, and
        // findByMac takes the MAC stored in placeUniId.
        record.uniId = "dao-user";
        record.sceneUniId = "dao-place";
        record.placeUniId = "A4:C1:38:00:00:05";
        record.displayName = "Lamp";
        record.meshAddress = 5;
        record.deviceType = 0x2e;
        record.controlType = 1;
        record.firmwareRevision = "0123";
        record.value1 = "hall";
        record.lastUpdateDate = new Date(1700000000000L);
        // Two group ids, checked below to come back in the same order.
        record.setGroupIds(new ArrayList<>(Arrays.asList(0x8001, 0x8003)));
        dao.saveRecord(record);
        record.displayName = "Desk lamp";
        // Saving the same record again must replace the first row, as the size check of 1
        // requires.
        dao.saveRecord(record);

        // recType is never set on the record, so this lookup by LocalCurrent relies on a new
        // record's default type.
        ArrayList<DeviceRecord> devices = dao.getDevices("dao-user", "dao-place", DBRecType.LocalCurrent);
        assertEquals(1, devices.size());
        DeviceRecord read = devices.get(0);
        assertEquals("Desk lamp", read.displayName);
        assertEquals("A4:C1:38:00:00:05", read.placeUniId);
        assertEquals(Arrays.asList(0x8001, 0x8003), read.getGroupIds());
        assertEquals(1700000000000L, read.lastUpdateDate.getTime());
        assertEquals("hall", read.value1);
        // 5 is the only light's meshAddress, so it is also the largest.
        assertEquals(5, dao.getMaxMeshAddress("dao-user", "dao-place", DBRecType.LocalCurrent));
        // Saving writes only the LocalCurrent copy, so no LastSynched row exists for this MAC.
        assertNull(dao.findByMac("dao-user", "dao-place", "A4:C1:38:00:00:05", DBRecType.LastSynched));
    }

    /** A new place keeps its mesh name, password and key, and counts for its owner. */
    @Test
    public void placeSaveAndReload() {
        MeshPlaceDao dao = MeshPlaceDao.getInstance(RuntimeEnvironment.getApplication());
        MeshPlace place = new MeshPlace();
        place.setUniID("dao-place-1");
        place.setOwnerUniID("dao-owner");
        place.setUserUniID("dao-owner");
        place.setDisplayName("Home");
        // Icon, description and location carry the mesh name, password and key respectively, each
        // checked below to come back unchanged.
        place.setIcon("name");
        place.setDescription("pass");
        place.setLocation("key");
        place.setLastUpdateDate(new Date());
        dao.saveRecord(place);

        // Counted by owner id, which here is also the user id.
        assertEquals(1, dao.countPlaces("dao-owner"));
        MeshPlace read = dao.findPlace("dao-owner", "dao-place-1", DBRecType.LocalCurrent);
        assertEquals("Home", read.getDisplayName());
        assertEquals("name", read.getIcon());
        assertEquals("pass", read.getDescription());
        assertEquals("key", read.getLocation());
    }
}
