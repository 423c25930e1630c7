/*
 * Checks the database schema in two ways. A unique key on MeshDevice is tested through
 * DatabaseManager's writable database. An upgrade is tested from a hand-built version-4 file named
 * ZGMeshDB opened through MeshDatabaseHelper.
 */
package welrerio.telinkmeshlight.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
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
        // Same user, record type, place and MAC as rec-1 with only recUniID changed, so the unique
        // key rejects it and insert returns -1.
        assertEquals(-1, insertDevice(db, "rec-2", "AA:BB"));
        // A different MAC makes a new key, so this row is stored.
        assertTrue(insertDevice(db, "rec-3", "AA:CC") > 0);
        // Releases the database the manager handed out.
        manager.release();
    }

    /** A database kept from version 4 opens after the upgrade, its scenes with the scene address column. */
    @Test
    public void versionFourDatabaseUpgrades() {
        Context context = RuntimeEnvironment.getApplication();
        // Deleted first so the hand-made version-4 schema is the only one in the file.
        context.deleteDatabase("ZGMeshDB");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("ZGMeshDB"), null);
        old.execSQL("CREATE TABLE MeshDevice(recUniID TEXT primary key, value1 TEXT, wiringType Integer)");
        old.execSQL("CREATE TABLE MeshPlace(recUniID TEXT primary key)");
        // Stamped as version 4, so opening it with the helper makes SQLiteOpenHelper run its
        // upgrade from 4.
        old.setVersion(4);
        old.close();

        SQLiteDatabase db = new MeshDatabaseHelper(context).getWritableDatabase();
        ContentValues scene = new ContentValues();
        scene.put("recUniID", "scene-1");
        // Only the id is given, so sAddress takes the column default, which must be -1.
        db.insert("SceneItemInfo", null, scene);
        Cursor c = db.rawQuery("SELECT sAddress FROM SceneItemInfo", null);
        assertTrue(c.moveToFirst());
        assertEquals(-1, c.getInt(0));
        c.close();
        db.close();
    }

    /**
     * Fills the columns the unique key spans; recUniID is the only value that varies between
     * calls.
     */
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
