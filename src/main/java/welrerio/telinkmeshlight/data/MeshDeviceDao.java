/*
 * Reads and writes device rows of the MeshDevice SQLite table on top of RecordDao, which relies on
 * the table name, id column, id value and toContentValues given here. One shared instance comes
 * from getInstance or getDefaultInstance. Each query method takes a database from DatabaseManager,
 * turns cursor rows into DeviceRecords with readDevice, then closes the cursor and calls release,
 * so every open is paired with a release. Most lookups are scoped by user, place and a DBRecType,
 * and rows flagged todelete stay in the table until deleteMarked removes them.
 */
package welrerio.telinkmeshlight.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;

import welrerio.telinkmeshlight.Common.WelrerioLightApplication;
import welrerio.telinkmeshlight.Devices.BaseDevice;
import welrerio.telinkmeshlight.data.model.DeviceRecord;
import welrerio.telinkmeshlight.database.RecordDao;

public class MeshDeviceDao extends RecordDao<DeviceRecord> {
    /**
     * Built from the Context of the first getInstance call, and any Context passed on later calls
     * is ignored.
     */
    private static MeshDeviceDao instance;

    private MeshDeviceDao(Context context) {
        super(context);
    }

    /**
     * The null test outside the lock avoids synchronizing once the instance exists. The test
     * inside the lock stops two threads that both saw null from each building an instance.
     */
    public static MeshDeviceDao getInstance(Context context) {
        if (instance == null) {
            synchronized (MeshDeviceDao.class) {
                if (instance == null) {
                    instance = new MeshDeviceDao(context);
                }
            }
        }
        return instance;
    }

    /**
     * Maps the cursor's current row by column name. Some columns land in fields with other names:
     * userID goes to uniId, placeUniID to sceneUniId, macAddress to placeUniId, and the three sync
     * flags to powerOn, locked and hidden. toContentValues uses the same pairs, so a saved record
     * reads back with each value in its field, and the two methods must change together.
     */
    private DeviceRecord readDevice(Cursor c) {
        DeviceRecord device = new DeviceRecord();
        device.uuid = getString("recUniID", c);
        device.recType = DBRecType.fromValue(getInt("recType", c));
        device.uniId = getString("userID", c);
        device.sceneUniId = getString("placeUniID", c);
        device.placeUniId = getString("macAddress", c);
        device.displayName = getString("displayName", c);
        device.meshAddress = getInt("meshAddress", c);
        device.meshUUID = getInt("meshUUID", c);
        device.deviceType = getInt("deviceType", c);
        device.versionNum = getInt("versionNum", c);
        device.firmwareRevision = getString("firmwareRevision", c);
        device.powerOn = getBoolean("addedBeforeCurrentSync", c);
        device.locked = getBoolean("deletedBeforeCurrentSync", c);
        device.hidden = getBoolean("todelete", c);
        device.lastUpdateDate = getDate("lastUpdateDate", c);
        device.group1ID = getInt("group1ID", c);
        device.group2ID = getInt("group2ID", c);
        device.group3ID = getInt("group3ID", c);
        device.group4ID = getInt("group4ID", c);
        device.group5ID = getInt("group5ID", c);
        device.group6ID = getInt("group6ID", c);
        device.group7ID = getInt("group7ID", c);
        device.group8ID = getInt("group8ID", c);

        device.value1 = getString("value1", c);
        device.value2 = getString("value2", c);
        device.value3 = getString("value3", c);
        device.value4 = getString("value4", c);
        device.wiringType = getInt("wiringType", c);
        device.otaFlag = getInt("otaFlag", c);
        device.controlType = getInt("controlType", c);
        return device;
    }

    public static MeshDeviceDao getDefaultInstance() {
        return getInstance(WelrerioLightApplication.getInstance());
    }

    @Override
    protected String getTableName() {
        return "MeshDevice";
    }

    @Override
    protected String getIdColumn() {
        return "recUniID";
    }

    @Override
    protected String getIdValue(DeviceRecord record) {
        return record.uuid;
    }

    /**
     * placeId and userId are bound as parameters, while recType's integer value is written into
     * the SQL text. MAX over no matching rows still returns one row holding NULL, so the result
     * then depends on how getInt reads NULL.
     */
    public int getMaxMeshAddress(String userId, String placeId, DBRecType recType) {
        SQLiteDatabase db = DatabaseManager.getInstance(context).openReadableDatabase();
        Cursor c = db.rawQuery("SELECT MAX(meshAddress)  AS max_value FROM MeshDevice WHERE placeUniID=? AND userID=? AND recType=" + recType.getValue(),
                new String[]{String.valueOf(placeId), String.valueOf(userId)});
        int result = 0;
        if (c.moveToNext()) {
            result = getInt("max_value", c);
        }
        c.close();
        DatabaseManager.getInstance(context).release();
        return result;
    }

    /**
     * Synchronized on this instance, like findByMeshAddressAndType and getAllDevices, while the
     * other queries take no lock.
     */
    public synchronized ArrayList<DeviceRecord> getDevices(String userId, String placeId, DBRecType recType) {
        ArrayList<DeviceRecord> devices = new ArrayList();
        SQLiteDatabase db = DatabaseManager.getInstance(context).openReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM MeshDevice WHERE userID=? AND placeUniID=? AND recType=" + recType.getValue(),
                new String[]{String.valueOf(userId), String.valueOf(placeId)});
        while (c.moveToNext()) {
            devices.add(readDevice(c));
        }
        c.close();
        DatabaseManager.getInstance(context).release();
        return devices;
    }

    // Rows that share user, record type, place and MAC address with another row
    public ArrayList<DeviceRecord> getDuplicateDevices() {
        // Each row's key is the four columns joined with ||. The inner query keeps keys that occur
        // more than once, and the outer one returns every row carrying such a key, so all copies
        // come back, not only the extras. A NULL in any of the four columns makes the joined key
        // NULL, and that row is never returned.
        ArrayList<DeviceRecord> devices = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance(context).openReadableDatabase();
        Cursor c = db.rawQuery("select * from MeshDevice \n" +
                "where userID || recType || placeUniID || macAddress in \n" +
                "       (select userID || recType || placeUniID || macAddress   from MeshDevice \n" +
                "       group by userID || recType || placeUniID || macAddress \n" +
                "       having count(userID || recType || placeUniID || macAddress)>1)\n", null);
        while (c.moveToNext()) {
            devices.add(readDevice(c));
        }
        c.close();
        DatabaseManager.getInstance(context).release();
        return devices;
    }

    /**
     * Returns rows flagged deletedBeforeCurrentSync that are not yet marked todelete, for one
     * user, place and record type.
     */
    public ArrayList<DeviceRecord> getDeletedDevices(String userId, String placeId, DBRecType recType) {
        ArrayList<DeviceRecord> devices = new ArrayList();
        SQLiteDatabase db = DatabaseManager.getInstance(context).openReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM MeshDevice WHERE userID=? AND placeUniID=? AND deletedBeforeCurrentSync = 1  AND recType=" + recType.getValue() +
                " AND todelete=0", new String[]{String.valueOf(userId), String.valueOf(placeId)});
        while (c.moveToNext()) {
            devices.add(readDevice(c));
        }
        c.close();
        DatabaseManager.getInstance(context).release();
        return devices;
    }

    /**
     * Mirrors getDeletedDevices but on the addedBeforeCurrentSync flag, again leaving out rows
     * already marked todelete.
     */
    public ArrayList<DeviceRecord> getAddedDevices(String userId, String placeId, DBRecType recType) {
        ArrayList<DeviceRecord> devices = new ArrayList();
        SQLiteDatabase db = DatabaseManager.getInstance(context).openReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM MeshDevice WHERE userID=? AND placeUniID=? AND addedBeforeCurrentSync = 1  AND recType=" + recType.getValue() +
                " AND todelete=0", new String[]{String.valueOf(userId), String.valueOf(placeId)});
        while (c.moveToNext()) {
            devices.add(readDevice(c));
        }
        c.close();
        DatabaseManager.getInstance(context).release();
        return devices;
    }

    @Override
    protected ContentValues toContentValues(DeviceRecord device) {
        ContentValues cv = new ContentValues();
        cv.put("recUniID", device.uuid);
        cv.put("recType", device.recType.getValue());
        cv.put("userID", device.uniId);
        cv.put("placeUniID", device.sceneUniId);
        cv.put("macAddress", device.placeUniId);
        cv.put("displayName", device.displayName);
        cv.put("meshAddress", device.meshAddress);
        cv.put("meshUUID", device.meshUUID);
        cv.put("deviceType", device.deviceType);
        cv.put("versionNum", device.versionNum);
        cv.put("firmwareRevision", device.firmwareRevision);
        cv.put("addedBeforeCurrentSync", device.powerOn);
        cv.put("deletedBeforeCurrentSync", device.locked);
        cv.put("todelete", device.hidden);
        cv.put("lastUpdateDate", device.lastUpdateDate.getTime());
        cv.put("group1ID", device.group1ID);
        cv.put("group2ID", device.group2ID);
        cv.put("group3ID", device.group3ID);
        cv.put("group4ID", device.group4ID);

        cv.put("group5ID", device.group5ID);
        cv.put("group6ID", device.group6ID);
        cv.put("group7ID", device.group7ID);
        cv.put("group8ID", device.group8ID);

        cv.put("value1", device.value1);
        cv.put("value2", device.value2);
        cv.put("value3", device.value3);
        cv.put("value4", device.value4);
        cv.put("wiringType", device.wiringType);
        cv.put("otaFlag", device.otaFlag);
        cv.put("controlType", device.controlType);
        return cv;
    }

    // Gives rows without a user the passed user id
    public void assignUserId(String new_userid) {
        SQLiteDatabase db = DatabaseManager.getInstance(context).openReadableDatabase();
        // Matches both empty strings and NULL, across every place and record type in the table.
        db.execSQL("UPDATE MeshDevice SET  userID =?   WHERE  (userID ='' OR userID is null) ", new Object[]{String.valueOf(new_userid)});
        DatabaseManager.getInstance(context).release();
    }

    @Override
    public void deleteById(String recId) {
        // The record must be read before its row is deleted, because its place and mesh address
        // are needed afterwards to delete the device's SceneDeviceDetails rows. When no row has
        // the id, only the base delete runs.
        DeviceRecord device = findById(recId);
        super.deleteById(recId);
        if (device != null) {
            SceneDeviceDetailsDao.getInstance().deleteByPlaceAndAddress(device.sceneUniId, device.meshAddress);
        }
    }

    public void renameDevice(BaseDevice device, String newName) {
        // Edits the passed device's own info object in place and stamps the current time.
        // saveRecord then writes the whole record, so any other unsaved changes on that info are
        // stored as well.
        device.getInfo().displayName = newName;
        device.getInfo().lastUpdateDate = new Date();
        saveRecord(device.getInfo());
    }

    public void deleteMarked() {
        SQLiteDatabase db = DatabaseManager.getInstance(context).openReadableDatabase();
        // Removes every row flagged todelete, whatever its user, place or record type.
        db.delete("MeshDevice", "todelete=?", new String[]{"1"});
        DatabaseManager.getInstance(context).release();
    }

    public DeviceRecord getLocalDevice(String userId, String placeId, String macAddress) {
        // Always searches LocalCurrent records.
        return findByMac(userId, placeId, macAddress, DBRecType.LocalCurrent);
    }

    public DeviceRecord findByMac(String placeId, String userId, String macAddress, DBRecType record_type) {
        SQLiteDatabase db = DatabaseManager.getInstance(context).openReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM MeshDevice WHERE userID=? AND placeUniID=? AND macAddress=? AND recType=" + record_type.getValue(),
                new String[]{String.valueOf(placeId), String.valueOf(userId), String.valueOf(macAddress)});
        // Only the first matching row is read, and null comes back when none matches.
        DeviceRecord rec = c.moveToNext() ? readDevice(c) : null;
        c.close();
        DatabaseManager.getInstance(context).release();
        return rec;
    }

    public DeviceRecord findByMeshAddress(String userId, String sceneId, int address) {
        SQLiteDatabase db = DatabaseManager.getInstance(context).openReadableDatabase();
        // Fixed to LocalCurrent records. The mesh address integer is written into the SQL text,
        // while place and user are bound as parameters.
        Cursor c = db.rawQuery("SELECT * FROM MeshDevice WHERE placeUniID=? AND userID=? AND meshAddress=" + address + " AND recType=" + DBRecType.LocalCurrent.getValue(),
                new String[]{String.valueOf(sceneId), String.valueOf(userId)});
        DeviceRecord device = c.moveToNext() ? readDevice(c) : null;
        c.close();
        DatabaseManager.getInstance(context).release();
        return device;
    }

    public synchronized DeviceRecord findByMeshAddressAndType(String userId, String placeId, int address, DBRecType type) {
        DeviceRecord device;
        SQLiteDatabase db = DatabaseManager.getInstance(context).openReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM MeshDevice WHERE userID=? AND placeUniID=? AND meshAddress=" + address + " AND recType=" + type.getValue(),
                new String[]{String.valueOf(userId), String.valueOf(placeId)});
        // Only the first matching row is read, and any further matches are ignored.
        if (c.moveToNext()) {
            device = readDevice(c);
        } else device = null;
        c.close();
        DatabaseManager.getInstance(context).release();
        return device;
    }

    public DeviceRecord findById(String recId) {
        SQLiteDatabase db = DatabaseManager.getInstance(context).openReadableDatabase();
        // Looks up by the id column alone, regardless of user, place or record type.
        Cursor c = db.rawQuery("SELECT * FROM MeshDevice WHERE recUniID=?", new String[]{String.valueOf(recId)});
        DeviceRecord rec = c.moveToNext() ? readDevice(c) : null;
        c.close();
        DatabaseManager.getInstance(context).release();
        return rec;
    }

    public synchronized ArrayList<DeviceRecord> getAllDevices() {
        ArrayList<DeviceRecord> devices = new ArrayList();
        SQLiteDatabase db = DatabaseManager.getInstance(context).openReadableDatabase();
        // Returns every row, including those of other users and those flagged todelete.
        Cursor c = db.rawQuery("SELECT * FROM MeshDevice", null);
        while (c.moveToNext()) {
            devices.add(readDevice(c));
        }
        c.close();
        DatabaseManager.getInstance(context).release();
        return devices;
    }
}
