/*
 * Maps ParamSet objects to rows of SceneDeviceMusicInfo, keyed by uniID, and looks up the row
 * attached to a scene. readRecord and toContentValues mirror each other column for column.
 * ParamSet's accessors carry the music columns: name is uniID, label is sceneUniID, type is mode,
 * index is style, valueList is colors and brightness is sensitivity.
 */
package welrerio.telinkmeshlight.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import welrerio.telinkmeshlight.Common.WelrerioLightApplication;
import welrerio.telinkmeshlight.data.model.ParamSet;
import welrerio.telinkmeshlight.database.RecordDao;

public class SceneDeviceMusicDao extends RecordDao<ParamSet> {
    private static SceneDeviceMusicDao instance;

    private SceneDeviceMusicDao(Context context) {
        super(context);
    }

    /**
     * Only the first call creates the DAO; the context given on later calls is ignored.
     */
    public static SceneDeviceMusicDao getInstance(Context context) {
        if (instance == null) {
            synchronized (SceneDeviceMusicDao.class) {
                if (instance == null) {
                    instance = new SceneDeviceMusicDao(context);
                }
            }
        }
        return instance;
    }

    public static SceneDeviceMusicDao getInstance() {
        return getInstance(WelrerioLightApplication.getInstance());
    }

    /**
     * Reads the cursor's current row without moving it; any column change here must be matched in
     * toContentValues.
     */
    private ParamSet readRecord(Cursor c) {
        ParamSet item = new ParamSet();
        item.setName(getString("uniID", c));
        item.setLabel(getString("sceneUniID", c));
        item.setType(getInt("mode", c));
        item.setIndex(getInt("style", c));
        item.setValueList(getString("colors", c));
        item.setBrightness(getInt("sensitivity", c));
        return item;
    }

    @Override
    protected ContentValues toContentValues(ParamSet item) {
        ContentValues values = new ContentValues();
        values.put("uniID", item.getName());
        values.put("sceneUniID", item.getLabel());
        values.put("mode", item.getType());
        values.put("style", item.getIndex());
        values.put("colors", item.getValueList());
        values.put("sensitivity", item.getBrightness());
        return values;
    }

    /**
     * The row identity comes from getName, the same value toContentValues writes to the uniID
     * identity column.
     */
    @Override
    protected String getIdValue(ParamSet item) {
        return item.getName();
    }

    @Override
    protected String getTableName() {
        return "SceneDeviceMusicInfo";
    }

    @Override
    protected String getIdColumn() {
        return "uniID";
    }

    /**
     * Returns the last matching row read, or null if the scene has no row; a null id is bound as
     * the text "null".
     */
    public ParamSet findBySceneUniId(String sceneUniIid) {
        ParamSet sceneItem = null;
        SQLiteDatabase db = DatabaseManager.getInstance(context).openReadableDatabase();
        String sql = "SELECT * FROM SceneDeviceMusicInfo WHERE sceneUniID=?";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(sceneUniIid)});
        while (c.moveToNext()) {
            sceneItem = readRecord(c);
        }
        c.close();
        DatabaseManager.getInstance(context).release();
        return sceneItem;
    }
}
