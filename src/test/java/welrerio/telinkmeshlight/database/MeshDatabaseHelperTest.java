package welrerio.telinkmeshlight.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import welrerio.telinkmeshlight.data.DatabaseManager;

@RunWith(RobolectricTestRunner.class)
public class MeshDatabaseHelperTest {

    /** A light is stored once per user, record type, place and MAC address. */
    @Test
    public void meshDeviceIsUniquePerUserPlaceAndMac() {
        DatabaseManager manager = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = manager.openWritableDatabase();
        assertTrue(insertDevice(db, "rec-1", "AA:BB") > 0);
        assertEquals(-1, insertDevice(db, "rec-2", "AA:BB"));
        assertTrue(insertDevice(db, "rec-3", "AA:CC") > 0);
        manager.release();
    }

    private static long insertDevice(SQLiteDatabase db, String recUniID, String mac) {
        ContentValues values = new ContentValues();
        values.put("recUniID", recUniID);
        values.put("userID", "user");
        values.put("recType", 0);
        values.put("placeUniID", "place");
        values.put("macAddress", mac);
        return db.insert("MeshDevice", null, values);
    }
}
