/*
 * Persists scene headers in SceneItemInfo, keyed by recUniID, and ties deletion of a scene to its
 * device details and upload record. Reads go through readItem and writes through toContentValues.
 * The inherited RecordDao save path runs through saveOrUpdate, which stamps lastUpdateDate first.
 * Lookups return one scene by address, by master id or by id plus recType, while the place-level
 * queries split rows by the addedBeforeCurrentSync and deletedBeforeCurrentSync flags and leave
 * out rows marked todelete. deleteById calls into SceneDeviceDetailsDao and UploadRecordDao, so
 * those tables are cleared before the scene row is removed.
 */
package welrerio.telinkmeshlight.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;

import welrerio.telinkmeshlight.Common.WelrerioLightApplication;
import welrerio.telinkmeshlight.data.model.SceneItem;
import welrerio.telinkmeshlight.database.RecordDao;

public class SceneItemDao extends RecordDao<SceneItem> {
    private static SceneItemDao instance;

    private SceneItemDao(Context context) {
        super(context);
    }

    /**
     * Double-checked singleton; the context of the first call is the one kept.
     */
    public static SceneItemDao getInstance(Context context) {
        if (instance == null) {
            synchronized (SceneItemDao.class) {
                if (instance == null) {
                    instance = new SceneItemDao(context);
                }
            }
        }
        return instance;
    }

    public static SceneItemDao getInstance() {
        return getInstance(WelrerioLightApplication.getInstance());
    }

    /**
     * Reads the cursor's current row; the todelete, addedBeforeCurrentSync and
     * deletedBeforeCurrentSync flags become isDirty, isEnabled and isHidden, the same pairing
     * toContentValues writes back.
     */
    private SceneItem readItem(Cursor c) {
        SceneItem item = new SceneItem();
        item.uniID = getString("recUniID", c);
        item.masterUniID = getString("masterUniID", c);
        item.sceneName = getString("sceneName", c);
        item.createDate = getDate("createDate", c);
        item.defaultColor = getInt("defaultColor", c);
        item.type = getInt("recType", c);
        item.lastUpdateDate = getDate("lastUpdateDate", c);
        item.isDirty = getBoolean("todelete", c);
        item.isEnabled = getBoolean("addedBeforeCurrentSync", c);
        item.isHidden = getBoolean("deletedBeforeCurrentSync", c);
        item.fileMd5 = getString("fileMd5", c);
        item.fileFormat = getString("fileFormat", c);
        item.placeUniID = getString("placeUniID", c);
        item.sceneAddress = getInt("sAddress",c);
        return item;
    }

    /**
     * The address is spliced into the SQL as a quoted literal rather than bound, and it matches
     * rows of any recType; when several rows share it the last one read is returned, and null when
     * none do.
     */
    public SceneItem findByAddress(int address) {
        SceneItem item = null;
        SQLiteDatabase db = DatabaseManager.getInstance(context).openReadableDatabase();
        String sql = "SELECT * FROM SceneItemInfo WHERE sAddress='" + address + "'";
        Cursor c = db.rawQuery(sql, null);
        while (c.moveToNext()) {
            item = readItem(c);
        }
        c.close();
        DatabaseManager.getInstance(context).release();
        return item;
    }

    /**
     * Shortcut restricted to LocalCurrent rows.
     */
    public SceneItem findByMasterUniId(String masterUniId) {
        return findByMasterAndType(masterUniId, DBRecType.LocalCurrent);
    }

    public SceneItem findByMasterAndType(String masterUniID, DBRecType type) {
        SceneItem item = null;
        SQLiteDatabase db = DatabaseManager.getInstance(context).openReadableDatabase();
        String sql = "SELECT * FROM SceneItemInfo WHERE masterUniID=? AND recType=" + type.getValue();
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(masterUniID)});
        while (c.moveToNext()) {
            item = readItem(c);
        }
        c.close();
        DatabaseManager.getInstance(context).release();
        return item;
    }

    /**
     * Rows of the place with deletedBeforeCurrentSync=1, the given recType and todelete=0.
     */
    public ArrayList<SceneItem> queryDeletedByPlace(String placeUniId, DBRecType type) {
        ArrayList<SceneItem> items = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance(context).openReadableDatabase();
        String sql = "SELECT * FROM SceneItemInfo WHERE placeUniID=?"
                + " AND deletedBeforeCurrentSync = 1  AND recType=" + type.getValue()
                + " AND todelete=0";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(placeUniId)});
        while (c.moveToNext()) {
            items.add(readItem(c));
        }
        c.close();
        DatabaseManager.getInstance(context).release();
        return items;
    }

    /**
     * Same filter as queryDeletedByPlace, but on addedBeforeCurrentSync=1.
     */
    public ArrayList<SceneItem> queryAddedByPlace(String placeUniId, DBRecType type) {
        ArrayList<SceneItem> items = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance(context).openReadableDatabase();
        String sql = "SELECT * FROM SceneItemInfo WHERE placeUniID=?"
                + " AND addedBeforeCurrentSync = 1  AND recType=" + type.getValue()
                + " AND todelete=0";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(placeUniId)});
        while (c.moveToNext()) {
            items.add(readItem(c));
        }
        c.close();
        DatabaseManager.getInstance(context).release();
        return items;
    }

    /**
     * createDate and lastUpdateDate must both be non-null, since each is stored as its getTime()
     * millisecond value; the Boolean flags are stored by SQLite as 1 or 0 for the =1 and =0
     * filters.
     */
    @Override
    protected ContentValues toContentValues(SceneItem sceneItem) {
        ContentValues values = new ContentValues();
        values.put("recUniID", sceneItem.uniID);
        values.put("masterUniID", sceneItem.masterUniID);
        values.put("sceneName", sceneItem.sceneName);
        values.put("createDate", sceneItem.createDate.getTime());
        values.put("defaultColor", sceneItem.defaultColor);
        values.put("fileMd5", sceneItem.fileMd5);
        values.put("fileFormat", sceneItem.fileFormat);
        values.put("placeUniID", sceneItem.placeUniID);
        values.put("recType", sceneItem.type);
        values.put("lastUpdateDate", sceneItem.lastUpdateDate.getTime());
        values.put("addedBeforeCurrentSync", sceneItem.isEnabled);
        values.put("deletedBeforeCurrentSync", sceneItem.isHidden);
        values.put("todelete", sceneItem.isDirty);
        values.put("sAddress",sceneItem.sceneAddress);
        return values;
    }

    @Override
    protected String getIdValue(SceneItem item) {
        return item.uniID;
    }

    @Override
    protected String getTableName() {
        return "SceneItemInfo";
    }

    @Override
    protected String getIdColumn() {
        return "recUniID";
    }

    /**
     * Stamps lastUpdateDate with the current time on every save through this path, replacing any
     * value the caller set, and then delegates to RecordDao.
     */
    @Override
    protected void saveOrUpdate(SceneItem item, SQLiteDatabase db) {
        item.lastUpdateDate = new Date();
        super.saveOrUpdate(item, db);
    }

    public ArrayList<SceneItem> listByPlaceUniId(String placeUniId) {
        return listByPlaceAndType(placeUniId, DBRecType.LocalCurrent);
    }

    /**
     * Excludes rows marked todelete=1, so scenes waiting to be purged by deleteToDelete do not
     * appear in place listings.
     */
    public ArrayList<SceneItem> listByPlaceAndType(String placeUniId, DBRecType type) {
        ArrayList<SceneItem> list = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance(context).openReadableDatabase();
        String sql = "SELECT * FROM SceneItemInfo WHERE placeUniID=? AND recType=" + type.getValue() + " AND todelete=0";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(placeUniId)});
        while (c.moveToNext()) {
            list.add(readItem(c));
        }
        c.close();
        DatabaseManager.getInstance(context).release();
        return list;
    }

    /**
     * The LocalCurrent scene is looked up first because its masterUniID is needed to delete the
     * dependent SceneDeviceDetailsInfo rows and the UploadRecord row keyed by that masterUniID;
     * the scene row itself is removed last. A LocalCurrent row for uniId must exist before
     * calling.
     */
    @Override
    public void deleteById(String uniId) {
        SceneItem sceneItem = findByIdAndType(uniId, DBRecType.LocalCurrent);
        SceneDeviceDetailsDao.getInstance().deleteByMasterUniId(sceneItem.masterUniID);
        UploadRecordDao.getInstance().deleteById(sceneItem.masterUniID);
        super.deleteById(uniId);
    }

    /**
     * Purges every todelete=1 scene row in the table; the detail and upload rows of those scenes
     * are not touched here.
     */
    public void deleteToDelete() {
        SQLiteDatabase db = DatabaseManager.getInstance(context).openReadableDatabase();
        db.delete("SceneItemInfo", "todelete=?", new String[]{"1"});
        DatabaseManager.getInstance(context).release();
    }

    public SceneItem findById(String uniId) {
        return findByIdAndType(uniId, DBRecType.LocalCurrent);
    }

    /**
     * Returns the last matching row read, or null when the id has no row of that recType.
     */
    public SceneItem findByIdAndType(String uniId, DBRecType dbRecType) {
        SceneItem sceneItem = null;
        SQLiteDatabase db = DatabaseManager.getInstance(context).openReadableDatabase();
        String sql = "SELECT * FROM SceneItemInfo WHERE recUniID=? AND recType=" + dbRecType.getValue();
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(uniId)});
        while (c.moveToNext()) {
            sceneItem = readItem(c);
        }
        c.close();
        DatabaseManager.getInstance(context).release();
        return sceneItem;
    }
}
