/*
 * Stores mesh groups in the GroupInfo table through the RecordDao base, keyed by the recUniID
 * string, and answers lookups scoped by userID, placeUniID and a DBRecType code. Several finders
 * skip rows whose todelete flag is set, and deleteMarkedRecords later removes those rows for good.
 * Each query opens the shared database through DatabaseManager and releases it once its cursor is
 * closed. toContentValues and parseGroupInfo map the same columns in opposite directions and must
 * be changed together.
 */
package welrerio.telinkmeshlight.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;

import welrerio.telinkmeshlight.Common.WelrerioLightApplication;
import welrerio.telinkmeshlight.data.model.MeshGroup;
import welrerio.telinkmeshlight.database.RecordDao;

public class GroupInfoDao extends RecordDao<MeshGroup> {
    private static GroupInfoDao instance;

    private GroupInfoDao(Context context) {
        super(context);
    }

    public static GroupInfoDao getInstance(Context context) {
        if (instance == null) {
            synchronized (GroupInfoDao.class) {
                if (instance == null) {
                    instance = new GroupInfoDao(context);
                }
            }
        }
        return instance;
    }

    public static GroupInfoDao getDefaultInstance() {
        return GroupInfoDao.getInstance(WelrerioLightApplication.getInstance());
    }

    @Override
    protected String getTableName() {
        return "GroupInfo";
    }

    @Override
    protected String getIdColumn() {
        return "recUniID";
    }

    /**
     * The key is the string recUniID, not the numeric groupID that the scoped finders match on.
     */
    @Override
    protected String getIdValue(MeshGroup entity) {
        return entity.getGroupId();
    }

    /**
     * Highest numeric group id for one user, place and record type, counting rows marked for
     * deletion too; the aggregate yields a single row.
     */
    public int findMaxGroupId(String userId, String placeUniId, DBRecType recType) {
        DatabaseManager dbManager = DatabaseManager.getInstance(context);
        SQLiteDatabase db = dbManager.openReadableDatabase();
        String sql = "SELECT MAX(groupID)  AS max_value FROM " + getTableName()
                + " WHERE placeUniID=? AND userID=? AND recType=" + recType.getValue();
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(placeUniId), String.valueOf(userId)});
        int maxGroupId = 0;
        if (cursor.moveToNext()) {
            maxGroupId = getInt("max_value", cursor);
        }
        cursor.close();
        DatabaseManager.getInstance(context).release();
        return maxGroupId;
    }

    /**
     * Concatenates userID, recType, placeUniID and groupID into a key and returns every row whose
     * key occurs more than once, all copies included, across all users, places and types and
     * including rows marked for deletion. E.g. two rows for user u1, recType 0, place p and group
     * 5 share the key u10p5 and are both returned.
     */
    public ArrayList<MeshGroup> findDuplicateGroups() {
        ArrayList<MeshGroup> resultList = new ArrayList<>();
        DatabaseManager dbManager = DatabaseManager.getInstance(context);
        SQLiteDatabase db = dbManager.openReadableDatabase();
        String sql = "select * from GroupInfo\n" +
                "       where userID || recType || placeUniID || groupID  in \n" +
                "       (select userID || recType || placeUniID || groupID   from GroupInfo\n" +
                "         group by userID || recType || placeUniID || groupID \n" +
                "         having count(userID || recType || placeUniID || groupID )>1)";
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            MeshGroup entity = parseGroupInfo(cursor);
            resultList.add(entity);
        }
        cursor.close();
        DatabaseManager.getInstance(context).release();
        return resultList;
    }

    /**
     * Rows in the given scope flagged deletedBeforeCurrentSync and not marked for deletion.
     */
    public ArrayList<MeshGroup> findDeletedBeforeSync(String userId, String placeUniId, DBRecType recType) {
        ArrayList<MeshGroup> resultList = new ArrayList<>();
        DatabaseManager dbManager = DatabaseManager.getInstance(context);
        SQLiteDatabase db = dbManager.openReadableDatabase();
        String sql = "SELECT * FROM " + getTableName()
                + " WHERE " + "userID=? AND " + "placeUniID=?"
                + " AND " + "deletedBeforeCurrentSync = 1 "
                + " AND " + "recType=" + recType.getValue()
                + " AND " + "todelete=0";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId), String.valueOf(placeUniId)});
        while (cursor.moveToNext()) {
            MeshGroup entity = parseGroupInfo(cursor);
            resultList.add(entity);
        }
        cursor.close();
        DatabaseManager.getInstance(context).release();
        return resultList;
    }

    /**
     * Same scope and todelete filter as findDeletedBeforeSync, but for rows flagged
     * addedBeforeCurrentSync.
     */
    public ArrayList<MeshGroup> findAddedBeforeSync(String userId, String placeUniId, DBRecType recType) {
        ArrayList<MeshGroup> resultList = new ArrayList<>();
        DatabaseManager dbManager = DatabaseManager.getInstance(context);
        SQLiteDatabase db = dbManager.openReadableDatabase();
        String sql = "SELECT * FROM " + getTableName()
                + " WHERE " + "userID=? AND " + "placeUniID=?"
                + " AND " + "addedBeforeCurrentSync = 1 "
                + " AND " + "recType=" + recType.getValue()
                + " AND " + "todelete=0";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId), String.valueOf(placeUniId)});
        while (cursor.moveToNext()) {
            MeshGroup entity = parseGroupInfo(cursor);
            resultList.add(entity);
        }
        cursor.close();
        DatabaseManager.getInstance(context).release();
        return resultList;
    }

    @Override
    protected ContentValues toContentValues(MeshGroup entity) {
        ContentValues values = new ContentValues();
        values.put("groupID", entity.getGroupID());
        values.put("recUniID", entity.getGroupId());
        values.put("groupName", entity.getGroupName());
        // Column names and fields differ: isExpanded holds isEnabled(), and the three sync flags
        // live in the isExpanded, isChecked and isVisible fields; parseGroupInfo reads them back
        // the same way.
        values.put("isExpanded", entity.isEnabled());
        // Both dates must be set, as they are written as epoch milliseconds.
        values.put("createDate", entity.getCreateDate().getTime());
        values.put("lastUpdateDate", entity.getLastUpdateDate().getTime());
        values.put("userID", entity.getUserID());
        values.put("placeUniID", entity.getPlaceUniID());
        values.put("recType", entity.getRecordType().getValue());
        values.put("addedBeforeCurrentSync", entity.isExpanded);
        values.put("deletedBeforeCurrentSync", entity.isChecked);
        values.put("todelete", entity.isVisible);
        return values;
    }

    /**
     * Gives the supplied user id to every row whose userID is empty or null, across all places and
     * record types.
     */
    public void clearEmptyUserId(String userId) {
        DatabaseManager dbManager = DatabaseManager.getInstance(context);
        SQLiteDatabase db = dbManager.openReadableDatabase();
        String sql = "UPDATE " + getTableName() + " "
                + "SET  userID =?  "
                + " WHERE "
                + " (userID ='' OR userID is null) ";
        db.execSQL(sql, new Object[]{String.valueOf(userId)});
        DatabaseManager.getInstance(context).release();
    }

    /**
     * Changes the name in memory, stamps the update time with now, then saves the whole record
     * through saveRecord.
     */
    public void updateGroupName(MeshGroup group, String groupName) {
        group.setGroupName(groupName);
        group.lastUpdateDate = new Date();
        saveRecord(group);
    }

    /**
     * Permanently removes every row whose todelete flag is 1, completing deletions that the
     * filtered finders already hide.
     */
    public void deleteMarkedRecords() {
        DatabaseManager dbManager = DatabaseManager.getInstance(context);
        SQLiteDatabase db = dbManager.openReadableDatabase();
        db.delete(getTableName(), "todelete=?", new String[]{"1"});
        DatabaseManager.getInstance(context).release();
    }

    /**
     * Searches only the LocalCurrent record type.
     */
    public MeshGroup findLocalGroup(String userId, String placeUniId, int groupId) {
        DBRecType recType = DBRecType.LocalCurrent;
        return findByGroupId(userId, placeUniId, groupId, recType);
    }

    /**
     * Returns the first matching row not marked for deletion, or null; unlike the other finders it
     * synchronizes on this DAO.
     */
    public synchronized MeshGroup findByGroupId(String userId, String placeUniId, int groupId, DBRecType recType) {
        DatabaseManager dbManager = DatabaseManager.getInstance(context);
        SQLiteDatabase db = dbManager.openReadableDatabase();
        String sql = "SELECT * FROM " + getTableName()
                + " WHERE " + "userID=? AND " + "placeUniID=?"
                + " AND " + "recType=" + recType.getValue()
                + " AND " + "groupID = " + groupId
                + " AND " + "todelete=0";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId), String.valueOf(placeUniId)});

        MeshGroup entity = null;
        if (cursor.moveToNext()) {
            entity = parseGroupInfo(cursor);
        }
        cursor.close();
        DatabaseManager.getInstance(context).release();
        return entity;
    }

    /**
     * Matches only the string key, with no scope or todelete filter, so it can return a row of any
     * record type or one marked for deletion.
     */
    public MeshGroup findByRecUniId(String recUniId) {
        DatabaseManager dbManager = DatabaseManager.getInstance(context);
        SQLiteDatabase db = dbManager.openReadableDatabase();
        String sql = "SELECT * FROM " + getTableName() + " WHERE recUniID=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(recUniId)});

        MeshGroup entity = null;
        if (cursor.moveToNext()) {
            entity = parseGroupInfo(cursor);
        }
        cursor.close();
        DatabaseManager.getInstance(context).release();
        return entity;
    }

    /**
     * All groups not marked for deletion for one user, place and record type; empty when none
     * match.
     */
    public ArrayList<MeshGroup> findByUserAndPlace(String userId, String placeUniId, DBRecType recType) {
        ArrayList<MeshGroup> resultList = new ArrayList<>();
        DatabaseManager dbManager = DatabaseManager.getInstance(context);
        SQLiteDatabase db = dbManager.openReadableDatabase();
        String sql = "SELECT * FROM " + getTableName()
                + " WHERE " + "userID=? AND " + "placeUniID=?"
                + " AND " + "recType=" + recType.getValue()
                + " AND " + "todelete=0";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId), String.valueOf(placeUniId)});
        while (cursor.moveToNext()) {
            MeshGroup entity = parseGroupInfo(cursor);
            resultList.add(entity);
        }
        cursor.close();
        DatabaseManager.getInstance(context).release();
        return resultList;
    }

    private MeshGroup parseGroupInfo(Cursor cursor) {
        MeshGroup entity = new MeshGroup();
        entity.setGroupUniID(getString("recUniID", cursor));
        entity.setGroupID(getInt("groupID", cursor));
        entity.setGroupName(getString("groupName", cursor));
        entity.setEnabled(getBoolean("isExpanded", cursor));
        entity.setCreateDate(getDate("createDate", cursor));
        entity.setLastUpdateDate(getDate("lastUpdateDate", cursor));
        entity.setUserID(getString("userID", cursor));
        entity.setPlaceUniID(getString("placeUniID", cursor));
        // An unknown recType code leaves the record type null.
        entity.setRecordType(DBRecType.fromValue(getInt("recType", cursor)));

        entity.isExpanded = getBoolean("addedBeforeCurrentSync", cursor);
        entity.isChecked = getBoolean("deletedBeforeCurrentSync", cursor);
        entity.isVisible = getBoolean("todelete", cursor);
        return entity;
    }
}
