/*
 * Singleton RecordDao storing NamePair rows in the MusicDetailInfo table, each row a music entry
 * linked to a parent by parentID. readRow and toContentValues share one mapping: first to uniID,
 * second to parentID, third to musicUrl and fourth to musicName.
 */
package welrerio.telinkmeshlight.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import welrerio.telinkmeshlight.Common.WelrerioLightApplication;
import welrerio.telinkmeshlight.data.model.NamePair;
import welrerio.telinkmeshlight.database.RecordDao;

public class MusicDetailDao extends RecordDao<NamePair> {

    private static MusicDetailDao instance = null;

    private MusicDetailDao(Context context) {
        super(context);
    }

    public static MusicDetailDao getInstance() {
        return getInstance(WelrerioLightApplication.getInstance());
    }

    /**
     * Only the context from the first call is kept; getInstance() passes the application instance.
     */
    public static MusicDetailDao getInstance(Context context) {
        if (instance == null) {
            synchronized (MusicDetailDao.class) {
                if (instance == null) {
                    instance = new MusicDetailDao(context);
                }
            }
        }
        return instance;
    }

    /**
     * Builds a NamePair from the cursor's current row, so the cursor must already be positioned on
     * a row.
     */
    private NamePair readRow(Cursor cursor) {
        NamePair item = new NamePair();
        item.setFirst(getString("uniID", cursor));
        item.setSecond(getString("parentID", cursor));
        item.setThird(getString("musicUrl", cursor));
        item.setFourth(getString("musicName", cursor));
        return item;
    }

    @Override
    protected String getTableName() {
        return "MusicDetailInfo";
    }

    @Override
    protected String getIdColumn() {
        return "uniID";
    }

    @Override
    protected String getIdValue(NamePair item) {
        return item.getFirst();
    }

    @Override
    protected ContentValues toContentValues(NamePair item) {
        ContentValues values = new ContentValues();
        values.put("uniID", item.getFirst());
        values.put("parentID", item.getSecond());
        values.put("musicUrl", item.getThird());
        values.put("musicName", item.getFourth());
        return values;
    }

    public void deleteByParentId(String parentId) {
        // Removes every row of this parent in one delete and then releases the database manager.
        // Matching no rows is not an error.
        DatabaseManager.getInstance(context).openReadableDatabase().delete("MusicDetailInfo", "parentID = ?", new String[] {parentId});
        DatabaseManager.getInstance(context).release();
    }

    /**
     * Returns null when the parent has no row. With several matching rows, each one overwrites the
     * previous, so the last row the cursor yields is returned.
     */
    public NamePair queryByParentId(String parentId) {
        NamePair music = null;
        SQLiteDatabase database = DatabaseManager.getInstance(context).openReadableDatabase();
        String sql = "SELECT * FROM MusicDetailInfo WHERE parentID=?";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(parentId)});
        while (cursor.moveToNext()) {
            music = readRow(cursor);
        }
        cursor.close();
        DatabaseManager.getInstance(context).release();
        return music;
    }
}
