/*
 * Stores mesh places in the MeshPlace SQLite table through RecordDao, following the same pattern
 * as MeshDeviceDao. A shared instance uses readPlace and toContentValues to map rows to and from
 * MeshPlace, and each query takes a database from DatabaseManager, closes its cursor and releases.
 * Rows are keyed by recUniID, which is the place's localId, while lookups go by user, place id and
 * DBRecType. Listings and single-place lookups leave out rows flagged todelete until deleteMarked
 * removes them, and getPlaces and countPlaces both go through getPlacesByType with LocalCurrent.
 */
package welrerio.telinkmeshlight.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import welrerio.telinkmeshlight.Common.WelrerioLightApplication;
import welrerio.telinkmeshlight.data.model.MeshPlace;
import welrerio.telinkmeshlight.database.RecordDao;

public class MeshPlaceDao extends RecordDao<MeshPlace> {
    private static MeshPlaceDao instance;

    private MeshPlaceDao(Context context) {
        super(context);
    }

    /**
     * Some columns land in fields with other names: userID goes to the owner id and ownerAccount
     * to the user id. meshKey, meshPassword and meshLTK go to icon, description and location, and
     * the three sync flags go to isLocal, isSynced and isModified. toContentValues writes back
     * through the same pairs, so the two methods must change together.
     */
    private MeshPlace readPlace(Cursor c) {
        MeshPlace place = new MeshPlace();
        place.setUniID(getString("placeUniID", c));

        place.setRecordType(DBRecType.fromValue(getInt("recType", c)));

        place.setOwnerUniID(getString("userID", c));
        place.setDisplayName(getString("displayName", c));
        place.setUserUniID(getString("ownerAccount", c));
        place.setPlaceVersion(getInt("placeVersion", c));
        place.setAccessType(MeshPlace.AccessType.fromCode(getInt("accessType", c)));
        place.setIcon(getString("meshKey", c));
        place.setDescription(getString("meshPassword", c));
        place.setLocation(getString("meshLTK", c));
        place.setLastUpdateDate(getDate("lastUpdateDate", c));
        place.isLocal = getBoolean("addedBeforeCurrentSync", c);
        place.isSynced = getBoolean("deletedBeforeCurrentSync", c);
        place.isModified = getBoolean("todelete", c);
        place.localId = getString("recUniID", c);
        place.setMaxGroupID(getInt("maxGroupID", c));
        place.setMaxMeshAddress(getInt("maxMeshAddress", c));
        place.setMaxSceneAddress(getInt("maxSceneAddress", c));
        return place;
    }

    public static MeshPlaceDao getDefaultInstance() {
        return getInstance(WelrerioLightApplication.getInstance());
    }

    public static MeshPlaceDao getInstance(Context context) {
        if (instance == null) {
            // Locks on MeshDeviceDao.class rather than this class, so the first creation of either
            // DAO waits for the other's. The double null check still yields a single instance.
            synchronized (MeshDeviceDao.class) {
                if (instance == null) {
                    instance = new MeshPlaceDao(context);
                }
            }
        }
        return instance;
    }

    // Rows that share user, record type and place id with another row
    public ArrayList<MeshPlace> getDuplicatePlaces() {
        // Works like the device duplicate query but on three columns. Every copy of a repeated key
        // is returned, and a NULL in any of the three keeps the row out.
        ArrayList<MeshPlace> places = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance(context).openReadableDatabase();
        Cursor c = db.rawQuery("select * from MeshPlace\n" +
                "       where userID || recType || placeUniID  in \n" +
                "       (select userID || recType || placeUniID   from MeshPlace\n" +
                "         group by userID || recType || placeUniID \n" +
                "         having count(userID || recType || placeUniID )>1)", null);
        while (c.moveToNext()) {
            places.add(readPlace(c));
        }
        c.close();
        DatabaseManager.getInstance(context).release();
        return places;
    }

    public ArrayList<MeshPlace> getDeletedPlaces(String userId, DBRecType recType) {
        ArrayList<MeshPlace> places = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance(context).openReadableDatabase();
        // Only userId is bound, so the result spans all of the user's places flagged deleted
        // before the current sync and not yet marked todelete.
        Cursor c = db.rawQuery("SELECT * FROM MeshPlace WHERE userID=? AND deletedBeforeCurrentSync = 1  AND recType=" + recType.getValue() +
                " AND todelete=0", new String[]{String.valueOf(userId)});
        while (c.moveToNext()) {
            places.add(readPlace(c));
        }
        c.close();
        DatabaseManager.getInstance(context).release();
        return places;
    }

    public ArrayList<MeshPlace> getAddedPlaces(String userId, DBRecType record_type) {
        ArrayList<MeshPlace> places = new ArrayList<>();

        SQLiteDatabase db = DatabaseManager.getInstance(context).openReadableDatabase();
        // Mirrors getDeletedPlaces on the addedBeforeCurrentSync flag, across all of the user's
        // places.
        Cursor c = db.rawQuery("SELECT * FROM MeshPlace WHERE userID=? AND addedBeforeCurrentSync = 1  AND recType=" + record_type.getValue() +
                " AND todelete=0", new String[]{String.valueOf(userId)});
        while (c.moveToNext()) {
            places.add(readPlace(c));
        }
        c.close();
        DatabaseManager.getInstance(context).release();
        return places;
    }

    @Override
    protected ContentValues toContentValues(MeshPlace place) {
        // lastUpdateDate is written as epoch milliseconds, so a place without a date throws here.
        // The accessType code is read back through AccessType.fromCode in readPlace.
        ContentValues cv = new ContentValues();
        cv.put("placeUniID", place.getUniID());
        cv.put("recType", place.getRecordType().getValue());
        cv.put("userID", place.getOwnerUniID());
        cv.put("displayName", place.getDisplayName());
        cv.put("ownerAccount", place.getUserUniID());
        cv.put("placeVersion", place.getPlaceVersion());
        cv.put("accessType", place.getAccessType().getCode());
        cv.put("meshKey", place.getIcon());
        cv.put("meshPassword", place.getDescription());
        cv.put("meshLTK", place.getLocation());
        cv.put("lastUpdateDate", place.getLastUpdateDate().getTime());

        cv.put("addedBeforeCurrentSync", place.isLocal);
        cv.put("deletedBeforeCurrentSync", place.isSynced);
        cv.put("todelete", place.isModified);
        cv.put("recUniID", place.localId);
        cv.put("maxGroupID", place.getMaxGroupID());
        cv.put("maxMeshAddress", place.getMaxMeshAddress());
        cv.put("maxSceneAddress", place.getMaxSceneAddress());
        return cv;

    }

    @Override
    protected String getIdColumn() {
        return "recUniID";
    }

    @Override
    protected String getTableName() {
        return "MeshPlace";
    }

    public boolean hasPlaceNamed(String userId, String name) {
        boolean result = false;
        SQLiteDatabase db = DatabaseManager.getInstance(context).openReadableDatabase();
        // Returns true once any LocalCurrent row of the user has exactly that display name. Unlike
        // the listing queries, rows flagged todelete also count.
        Cursor c = db.rawQuery("SELECT * FROM MeshPlace WHERE userID=? AND displayName=? AND recType=" + DBRecType.LocalCurrent.getValue(),
                new String[]{String.valueOf(userId), String.valueOf(name)});
        while (c.moveToNext()) {
            result = true;
        }
        c.close();
        DatabaseManager.getInstance(context).release();
        return result;
    }

    public void deleteMarked() {
        SQLiteDatabase db = DatabaseManager.getInstance(context).openReadableDatabase();
        // Removes every row flagged todelete, for all users and record types.
        db.delete("MeshPlace", "todelete=?", new String[]{"1"});
        DatabaseManager.getInstance(context).release();
    }

    public MeshPlace findPlace(String userId, String sceneId, DBRecType recType) {
        MeshPlace place;
        SQLiteDatabase db = DatabaseManager.getInstance(context).openReadableDatabase();
        // Returns the first match, or null, and rows flagged todelete are skipped.
        Cursor c = db.rawQuery("SELECT * FROM MeshPlace WHERE userID=? AND placeUniID=? AND recType=" + recType.getValue() +
                " AND todelete=0", new String[]{String.valueOf(userId), String.valueOf(sceneId)});
        if (c.moveToNext()) {
            place = readPlace(c);
        } else place = null;
        c.close();
        DatabaseManager.getInstance(context).release();
        return place;
    }

    public int countPlaces(String userId) {
        // Loads every LocalCurrent, unmarked place of the user only to count them.
        return getPlaces(userId).size();
    }

    @Override
    protected String getIdValue(MeshPlace record) {
        return record.localId;
    }

    public ArrayList<MeshPlace> getPlaces(String userId) {
        return getPlacesByType(userId, DBRecType.LocalCurrent);
    }

    public ArrayList<MeshPlace> getPlacesByType(String userId, DBRecType recType) {
        ArrayList<MeshPlace> places = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance(context).openReadableDatabase();
        // Lists newest first. lastUpdateDate is stored as milliseconds, so numeric order matches
        // time order.
        Cursor c = db.rawQuery("SELECT * FROM MeshPlace WHERE userID=? AND recType=" + recType.getValue() +
                " AND todelete=0 " +
                " ORDER BY lastUpdateDate DESC", new String[]{String.valueOf(userId)});
        while (c.moveToNext()) {
            places.add(readPlace(c));
        }
        c.close();
        DatabaseManager.getInstance(context).release();
        return places;
    }
}
