/*
 * Maps ItemRecord objects onto the UploadRecord table, with masterUniID as the identity column,
 * and relies on the inherited RecordDao operations for saving and deleting.
 * SceneItemDao.deleteById removes a scene's entry here by passing the scene's masterUniID as the
 * id.
 */
package welrerio.telinkmeshlight.data;

import android.content.ContentValues;
import android.content.Context;

import welrerio.telinkmeshlight.Common.WelrerioLightApplication;
import welrerio.telinkmeshlight.data.model.ItemRecord;
import welrerio.telinkmeshlight.database.RecordDao;

public class UploadRecordDao extends RecordDao<ItemRecord> {
    private static UploadRecordDao instance;

    private UploadRecordDao(Context context) {
        super(context);
    }

    /**
     * Double-checked singleton; the context from the first call is the one kept.
     */
    public static UploadRecordDao getInstance(Context context) {
        if (instance == null) {
            synchronized (UploadRecordDao.class) {
                if (instance == null) {
                    instance = new UploadRecordDao(context);
                }
            }
        }
        return instance;
    }

    public static UploadRecordDao getInstance() {
        return getInstance(WelrerioLightApplication.getInstance());
    }

    @Override
    protected String getTableName() {
        return "UploadRecord";
    }

    @Override
    protected String getIdColumn() {
        return "masterUniID";
    }

    /**
     * ItemRecord's fields carry the columns: name is masterUniID, uniId is placeUniID, index is
     * type, value, extra and remark fill value1 to value3, and selected is isUpload.
     */
    @Override
    protected ContentValues toContentValues(ItemRecord item) {
        ContentValues values = new ContentValues();
        values.put("masterUniID", item.name);
        values.put("placeUniID", item.uniId);
        values.put("type", item.index);
        values.put("value1", item.value);
        values.put("value2", item.extra);
        values.put("value3", item.remark);
        values.put("isUpload", item.selected);
        return values;
    }

    /**
     * Returns name because that is the value written to the masterUniID identity column.
     */
    @Override
    protected String getIdValue(ItemRecord item) {
        return item.name;
    }

}
