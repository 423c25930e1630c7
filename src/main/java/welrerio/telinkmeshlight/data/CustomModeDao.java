/*
 * Stores ItemList records in the CustomMode table, keyed by the uniID column; the overrides give
 * the RecordDao base its table name, key column, key value and column values. The two finders read
 * rows back into ItemList objects. Each finder opens the shared database through DatabaseManager
 * and releases it after closing its cursor, keeping the manager's open count balanced.
 */
package welrerio.telinkmeshlight.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import welrerio.telinkmeshlight.Common.WelrerioLightApplication;
import welrerio.telinkmeshlight.data.model.ItemList;
import welrerio.telinkmeshlight.database.RecordDao;

public class CustomModeDao extends RecordDao<ItemList> {
    /**
     * Created once on first request; later calls return the same object whatever context they
     * pass.
     */
    private static CustomModeDao instance;

    private CustomModeDao(Context context) {
        super(context);
    }

    public static CustomModeDao getInstance(Context context) {
        if (instance == null) {
            synchronized (CustomModeDao.class) {
                if (instance == null) {
                    instance = new CustomModeDao(context);
                }
            }
        }
        return instance;
    }

    public static CustomModeDao getDefaultInstance() {
        return CustomModeDao.getInstance(WelrerioLightApplication.getInstance());
    }

    @Override
    protected String getTableName() {
        return "CustomMode";
    }

    @Override
    protected String getIdColumn() {
        return "uniID";
    }

    @Override
    protected String getIdValue(ItemList item) {
        return item.getUniId();
    }

    /**
     * Returns the first row whose uniID matches, or null when none does.
     */
    public ItemList findByUniId(String uniId) {
        DatabaseManager dbManager = DatabaseManager.getInstance(context);
        SQLiteDatabase db = dbManager.openReadableDatabase();
        String sql =  "SELECT * FROM "+  getTableName() + " WHERE "+ getIdColumn()+"=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(uniId)});
        ItemList entity = null;
        if(cursor.moveToNext()) {
            entity = new ItemList();
            // Columns map to fields as in toContentValues: runModeType to sortOrder, speed to
            // itemCount, brightness to selectedIndex.
            entity.setUniId(getString("uniID",cursor));
            entity.setName(getString("itemName",cursor));
            entity.setLastModified(getDate("recDate",cursor));
            entity.setSortOrder(getInt("runModeType",cursor));
            entity.setItemCount(getInt("speed",cursor));
            entity.setSelectedIndex(getInt("brightness",cursor));
        }
        cursor.close();
        DatabaseManager.getInstance(context).release();
        return entity;
    }

    public ArrayList<ItemList> findAll() {
        ArrayList<ItemList> resultList = new ArrayList<>();
        DatabaseManager dbManager = DatabaseManager.getInstance(context);
        SQLiteDatabase db = dbManager.openReadableDatabase();
        String sql = "SELECT * FROM " + getTableName() + " ";
        Cursor cursor = db.rawQuery(sql, null);

        // The query has no ORDER BY, so rows come in whatever order SQLite yields; an empty table
        // gives an empty list.
        while (cursor.moveToNext()) {
            ItemList entity = new ItemList();
            entity.setUniId(getString("uniID",cursor));
            entity.setName(getString("itemName",cursor));
            entity.setLastModified(getDate("recDate",cursor));
            entity.setSortOrder(getInt("runModeType",cursor));
            entity.setItemCount(getInt("speed",cursor));
            entity.setSelectedIndex(getInt("brightness",cursor));
            resultList.add(entity);
        }
        cursor.close();
        DatabaseManager.getInstance(context).release();
        return resultList;
    }

    @Override
    protected ContentValues toContentValues(ItemList entity) {
        ContentValues values = new ContentValues();
        values.put("uniID",entity.getUniId());
        values.put("itemName",entity.getName());
        values.put("runModeType",entity.getSortOrder());
        values.put("speed",entity.getItemCount());
        values.put("brightness",entity.getSelectedIndex());
        // lastModified must be set, since it is written as epoch milliseconds via getTime().
        values.put("recDate",entity.getLastModified().getTime());
        return values;
    }
}
