/*
 * Stores and reads per-device scene detail rows in the SceneDeviceDetailsInfo table, with recUniID
 * as the identity column. readRecord and toContentValues are the two halves of the column mapping,
 * so a column added to one must be added to the other; the inherited RecordDao code is told the
 * table, the id column and each item's id through getTableName, getIdColumn and getIdValue. Each
 * query method opens the database through DatabaseManager, walks a Cursor into SceneItem2 objects,
 * closes the cursor and then calls release. Most queries also filter by recType, so rows of one
 * DBRecType are kept apart from another.
 */
package welrerio.telinkmeshlight.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import welrerio.telinkmeshlight.Common.WelrerioLightApplication;
import welrerio.telinkmeshlight.data.model.SceneItem2;
import welrerio.telinkmeshlight.database.RecordDao;

public class SceneDeviceDetailsDao extends RecordDao<SceneItem2> {

    /**
     * Shared singleton, created on the first getInstance call and reused by every call after that.
     */
    private static SceneDeviceDetailsDao instance;

    private SceneDeviceDetailsDao(Context context) {
        super(context);
    }

    /**
     * Double-checked creation: only the first call builds the DAO, and the context passed on that
     * call is the one kept; contexts passed on later calls are ignored.
     */
    public static SceneDeviceDetailsDao getInstance(Context context) {
        if (instance == null) {
            synchronized (SceneDeviceDetailsDao.class) {
                if (instance == null) {
                    instance = new SceneDeviceDetailsDao(context);
                }
            }
        }
        return instance;
    }

    /**
     * Overload that supplies the application object as the context, so it can be called where no
     * Context is at hand.
     */
    public static SceneDeviceDetailsDao getInstance() {
        return getInstance(WelrerioLightApplication.getInstance());
    }

    /**
     * Builds one SceneItem2 from the cursor's current row without moving the cursor. The todelete,
     * addedBeforeCurrentSync and deletedBeforeCurrentSync flags land in modified, checked and
     * deleted, the same pairing toContentValues writes back.
     */
    private SceneItem2 readRecord(Cursor c) {
        SceneItem2 item = new SceneItem2();
        item.uuid = getString("recUniID", c);
        item.masterUniId = getString("masterUniID", c);
        item.uniId = getString("sceneUniId", c);
        item.meshAddress = getInt("meshAddress", c);
        item.deviceType = getInt("deviceType", c);
        item.type = getInt("type", c);
        item.placeUniId = getString("placeUniID", c);
        item.wiringType = getInt("wiringType", c);
        item.modeType = getInt("modeType", c);
        item.value1 = getInt("value1", c);
        item.value2 = getInt("value2", c);
        item.value3 = getInt("value3", c);
        item.value4 = getInt("value4", c);
        item.value5 = getString("value5", c);
        item.mode = getInt("recType", c);
        item.createdDate = getDate("lastUpdateDate", c);
        item.modified = getBoolean("todelete", c);
        item.checked = getBoolean("addedBeforeCurrentSync", c);
        item.deleted = getBoolean("deletedBeforeCurrentSync", c);
        return item;
    }

    /**
     * Shortcut that returns only the LocalCurrent rows of one master record.
     */
    public ArrayList<SceneItem2> listByMasterUniId(String masterUniId) {
        return queryByMasterUniId(masterUniId, DBRecType.LocalCurrent);
    }

    public ArrayList<SceneItem2> queryByMasterUniId(String masterUniId, DBRecType type) {
        ArrayList<SceneItem2> items = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance(context).openReadableDatabase();
        // recType is appended as the enum's numeric value while masterUniID is bound through the ?
        // placeholder; String.valueOf turns a null id into the text "null", so a null argument
        // matches only rows holding that text, not NULL columns.
        String sql = "SELECT * FROM SceneDeviceDetailsInfo WHERE masterUniID=? AND recType=" + type.getValue();
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(masterUniId)});
        while (c.moveToNext()) {
            items.add(readRecord(c));
        }
        // The cursor is closed before release, keeping each openReadableDatabase paired with
        // exactly one release.
        c.close();
        DatabaseManager.getInstance(context).release();
        return items;
    }

    /**
     * Unlike the two place queries below, this returns the place's rows of the given recType
     * whether or not they are marked todelete.
     */
    public ArrayList<SceneItem2> queryByPlaceUniId(String placeUniId, DBRecType type) {
        ArrayList<SceneItem2> items = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance(context).openReadableDatabase();
        String sql = "SELECT * FROM SceneDeviceDetailsInfo WHERE placeUniID=? AND recType=" + type.getValue();
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(placeUniId)});
        while (c.moveToNext()) {
            items.add(readRecord(c));
        }
        c.close();
        DatabaseManager.getInstance(context).release();
        return items;
    }

    /**
     * Returns the place's rows flagged deletedBeforeCurrentSync=1 but not marked todelete; for
     * example a row with deletedBeforeCurrentSync 1 and todelete 1 is left out, while one with 1
     * and 0 is returned.
     */
    public ArrayList<SceneItem2> queryDeletedByPlace(String placeUniId, DBRecType type) {
        ArrayList<SceneItem2> items = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance(context).openReadableDatabase();
        String sql = "SELECT * FROM SceneDeviceDetailsInfo WHERE placeUniID=?"
                + " AND deletedBeforeCurrentSync = 1  AND recType=" + type.getValue()
                + " AND todelete=0";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(placeUniId)});
        while (c.moveToNext()) {
            items.add(readRecord(c));
        }
        c.close();
        DatabaseManager.getInstance(context).release();
        return items;
    }

    /**
     * Counterpart of queryDeletedByPlace that selects addedBeforeCurrentSync=1 rows, again
     * skipping those marked todelete.
     */
    public ArrayList<SceneItem2> queryAddedByPlace(String placeUniId, DBRecType type) {
        ArrayList<SceneItem2> items = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance(context).openReadableDatabase();
        String sql = "SELECT * FROM SceneDeviceDetailsInfo WHERE placeUniID=?"
                + " AND addedBeforeCurrentSync = 1  AND recType=" + type.getValue()
                + " AND todelete=0";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(placeUniId)});
        while (c.moveToNext()) {
            items.add(readRecord(c));
        }
        c.close();
        DatabaseManager.getInstance(context).release();
        return items;
    }

    /**
     * Inverse of readRecord. createdDate must be non-null because its getTime() millisecond value
     * is stored in lastUpdateDate; the three Boolean flags are stored by SQLite as 1 or 0, which
     * is what the =1 and =0 filters in the queries compare against.
     */
    @Override
    protected ContentValues toContentValues(SceneItem2 item) {
        ContentValues values = new ContentValues();
        values.put("recUniID", item.uuid);
        values.put("masterUniID", item.masterUniId);
        values.put("sceneUniId", item.uniId);
        values.put("meshAddress", item.meshAddress);
        values.put("deviceType", item.deviceType);
        values.put("type", item.type);
        values.put("placeUniID", item.placeUniId);
        values.put("wiringType", item.wiringType);
        values.put("modeType", item.modeType);
        values.put("value1", item.value1);
        values.put("value2", item.value2);
        values.put("value3", item.value3);
        values.put("value4", item.value4);
        values.put("value5", item.value5);
        // item.mode is the value stored as recType, the column the typed queries filter on.
        values.put("recType", item.mode);
        values.put("lastUpdateDate", item.createdDate.getTime());
        values.put("addedBeforeCurrentSync", item.checked);
        values.put("deletedBeforeCurrentSync", item.deleted);
        values.put("todelete", item.modified);
        return values;
    }

    /**
     * Together with getIdColumn this names the row for an item: its uuid is matched against
     * recUniID.
     */
    @Override
    protected String getIdValue(SceneItem2 item) {
        return item.uuid;
    }

    @Override
    protected String getTableName() {
        return "SceneDeviceDetailsInfo";
    }

    @Override
    protected String getIdColumn() {
        return "recUniID";
    }

    @Override
    protected void saveOrUpdate(SceneItem2 item, SQLiteDatabase db) {
        super.saveOrUpdate(item, db);
    }

    /**
     * Removes every detail row of the master record regardless of recType; SceneItemDao.deleteById
     * calls this with a scene's masterUniID.
     */
    public void deleteByMasterUniId(String masterUniId) {
        SQLiteDatabase db = DatabaseManager.getInstance(context).openReadableDatabase();
        db.delete("SceneDeviceDetailsInfo", "masterUniID=?", new String[]{masterUniId});
        DatabaseManager.getInstance(context).release();
    }

    /**
     * Purges every row marked todelete=1 in the whole table, across all places and rec types.
     */
    public void deleteToDelete() {
        SQLiteDatabase db = DatabaseManager.getInstance(context).openReadableDatabase();
        db.delete("SceneDeviceDetailsInfo", "todelete=?", new String[]{"1"});
        DatabaseManager.getInstance(context).release();
    }

    /**
     * Deletes only rows whose recType is 0; the address is bound as its decimal text, so 32771
     * becomes "32771".
     */
    public void deleteByPlaceAndAddress(String placeUniId, int address) {
        SQLiteDatabase db = DatabaseManager.getInstance(context).openReadableDatabase();
        db.delete("SceneDeviceDetailsInfo", "placeUniID=? and meshAddress=? and recType=?", new String[]{placeUniId, address + "", "0"});
        DatabaseManager.getInstance(context).release();
    }

    /**
     * Reads the whole table with no filter, including rows marked todelete.
     */
    public ArrayList<SceneItem2> listAll() {
        ArrayList<SceneItem2> items = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance(context).openReadableDatabase();
        String sql = "SELECT * FROM SceneDeviceDetailsInfo";
        Cursor c = db.rawQuery(sql, null);
        while (c.moveToNext()) {
            items.add(readRecord(c));
        }
        c.close();
        DatabaseManager.getInstance(context).release();
        return items;
    }

    /**
     * When several rows share the scene id and recType, the loop overwrites item each time and the
     * last row read is returned; when none match the result is null.
     */
    public SceneItem2 findByScene(String sceneUniId, DBRecType recType) {
        SceneItem2 item = null;
        SQLiteDatabase db = DatabaseManager.getInstance(context).openReadableDatabase();
        String sql = "SELECT * FROM SceneDeviceDetailsInfo WHERE sceneUniId=? AND recType=" + recType.getValue();
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(sceneUniId)});
        while (c.moveToNext()) {
            item = readRecord(c);
        }
        c.close();
        DatabaseManager.getInstance(context).release();
        return item;
    }
}
