/*
 * Singleton RecordDao that stores TagHolder objects as colour items in the ModeColorItem table,
 * each linked to a parent scene by masterUniID. The base class saves items by id through the
 * overrides below. The two extra methods delete or load all the items of one parent.
 */
package welrerio.telinkmeshlight.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import welrerio.telinkmeshlight.Common.WelrerioLightApplication;
import welrerio.telinkmeshlight.data.model.TagHolder;
import welrerio.telinkmeshlight.database.RecordDao;

public class ModeColorItemDao extends RecordDao<TagHolder> {

    private static ModeColorItemDao instance = null;

    private ModeColorItemDao(Context context) {
        super(context);
    }
    
    public static ModeColorItemDao getInstance() {
        return getInstance(WelrerioLightApplication.getInstance());
    }

    /**
     * Uses double-checked creation, so only the context from the first call is kept and later
     * arguments are ignored.
     */
    public static ModeColorItemDao getInstance(Context context) {
        if (instance == null) {
            synchronized (ModeColorItemDao.class) {
                if (instance == null) {
                    instance = new ModeColorItemDao(context);
                }
            }
        }
        return instance;
    }

    @Override
    protected String getTableName() {
        return "ModeColorItem";
    }

    @Override
    protected String getIdColumn() {
        return "uniID";
    }

    @Override
    protected String getIdValue(TagHolder item) {
        return item.getTag();
    }

    @Override
    protected ContentValues toContentValues(TagHolder item) {
        // The columns map as follows: tag to uniID, title to masterUniID, count to colorInt, level
        // to itemNo and note to colorCommand. queryByMasterId reads them back with the same
        // mapping.
        ContentValues values = new ContentValues();
        values.put("uniID", item.getTag());
        values.put("masterUniID", item.getTitle());
        values.put("colorInt", item.getCount());
        values.put("itemNo", item.getLevel());
        values.put("colorCommand", item.getNote());
        return values;
    }

    public void deleteByMasterId(String masterUniId) {
        // Each open here is followed by release on DatabaseManager, the same pairing that
        // queryByMasterId uses.
        SQLiteDatabase db = DatabaseManager.getInstance(context).openWritableDatabase();
        db.execSQL("DELETE FROM ModeColorItem WHERE masterUniID=?", new Object[]{String.valueOf(masterUniId)});
        DatabaseManager.getInstance(context).release();
    }

    public ArrayList<TagHolder> queryByMasterId(String masterUniId) {
        ArrayList<TagHolder> list = new ArrayList<>();
        SQLiteDatabase database = DatabaseManager.getInstance(context).openReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM ModeColorItem WHERE masterUniID=?", new String[]{String.valueOf(masterUniId)});
        // Returns an empty list when the parent has no items. Rows come back in the order SQLite
        // yields them, not sorted by itemNo.
        while (cursor.moveToNext()) {
            TagHolder item = new TagHolder();
            item.setTag(getString("uniID", cursor));
            item.setTitle(getString("masterUniID", cursor));
            item.setCount(getInt("colorInt", cursor));
            item.setLevel(getInt("itemNo", cursor));
            item.setNote(getString("colorCommand", cursor));
            list.add(item);
        }
        cursor.close();

        DatabaseManager.getInstance(context).release();
        return list;
    }
}
