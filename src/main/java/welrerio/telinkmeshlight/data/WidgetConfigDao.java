/*
 * Stores SceneRecord objects as rows of the WidgetConfiguration table, using a lazily created
 * singleton built on RecordDao. Each column is held in a SceneRecord field with a different name;
 * for example, the widgetID column is stored in record.type and placeUniID in record.description.
 * fromCursor and toContentValues must keep exactly the same pairing, or records will not survive a
 * round trip. Each query method follows the same steps: get the database from DatabaseManager,
 * turn each row into a record with fromCursor, close the cursor, then call release.
 */
package welrerio.telinkmeshlight.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import welrerio.telinkmeshlight.Common.WelrerioLightApplication;
import welrerio.telinkmeshlight.data.model.SceneRecord;
import welrerio.telinkmeshlight.database.RecordDao;

public class WidgetConfigDao extends RecordDao<SceneRecord>
{
	/**
	 * Created once on first use; every later call returns this object whatever context is passed.
	 */
	private static WidgetConfigDao instance;

	private WidgetConfigDao(Context context)
	{
		super(context);
	}

	/**
	 * Uses the application object as the context, so callers that have no Context of their own can
	 * still get the DAO.
	 */
	public static WidgetConfigDao getInstance()
	{
		return getInstance(WelrerioLightApplication.getInstance());
	}

	/**
	 * The null check is repeated inside the lock so that two threads racing here cannot both
	 * construct an instance. Only the context from the first call is kept.
	 */
	public static WidgetConfigDao getInstance(Context context)
	{
		if (instance == null)
		{
			synchronized (WidgetConfigDao.class)
			{
				if (instance == null)
				{
					instance = new WidgetConfigDao(context);
				}
			}
		}
		
		return instance;
	}
    @Override
	protected String getIdColumn()
	{
		return "uniID";
	}

    @Override
	protected String getTableName()
	{
		return "WidgetConfiguration";
	}

	/**
	 * Reads one row at the cursor's current position without moving the cursor. The
	 * column-to-field pairing must match toContentValues exactly; for example, column "type" goes
	 * to record.mode, not record.type.
	 */
	private SceneRecord fromCursor(Cursor cursor)
	{
		SceneRecord record = new SceneRecord();
		record.uniId = getString("uniID", cursor);
		record.type = getInt("widgetID", cursor);
		record.mode = getInt("type", cursor);
		record.title = getString("childId", cursor);
		record.order = getInt("itemNo", cursor);
		record.note = getString("userID", cursor);
		
		record.description = getString("placeUniID", cursor);
		record.enabled = getBoolean("isOnline", cursor);
		record.visible = getBoolean("isOpen", cursor);
		record.level = getInt("color", cursor);
		record.count = getInt("brightness", cursor);

		return record;
	}
	
	@Override
	protected String getIdValue(SceneRecord record)
	{
		return record.uniId;
	}
	
	

	/**
	 * Writes the same eleven columns with the same pairing fromCursor reads. For example, a record
	 * with type 7 and mode 2 is stored as widgetID=7 and type=2, and reads back as type 7 and mode
	 * 2.
	 */
	@Override
	protected ContentValues toContentValues(SceneRecord record)
	{
		ContentValues values = new ContentValues();
		values.put("uniID", record.uniId);
		values.put("widgetID", record.type);
		values.put("type", record.mode);
		values.put("childId", record.title);
		values.put("itemNo", record.order);
		values.put("userID", record.note);
		
		values.put("placeUniID", record.description);
		values.put("isOnline", record.enabled);
		values.put("isOpen", record.visible);
		values.put("color", record.level);
		values.put("brightness", record.count);

		return values;
	}

    /**
     * Removes every row whose widgetID column equals the argument, which is every record whose
     * type field held that value. The int is placed straight into the SQL text, so only digits and
     * a minus sign can ever appear there.
     */
    public void deleteByWidgetId(int widgetId)
    {
        DatabaseManager dbMgr = DatabaseManager.getInstance(context);
        SQLiteDatabase db = dbMgr.openReadableDatabase();

        String sql = "DELETE FROM WidgetConfiguration WHERE widgetID=" + widgetId + ";";

        db.execSQL(sql);

        // Called after the statement has run, balancing the open above.
        dbMgr.release();
    }

    /**
     * Returns the rows for one widget, ordered by itemNo (the record's order field) from low to
     * high. Returns an empty list, never null, when nothing matches.
     */
    public ArrayList<SceneRecord> findByWidgetId(int widgetId)
    {
        ArrayList<SceneRecord> result = new ArrayList<SceneRecord>();

        DatabaseManager dbMgr = DatabaseManager.getInstance(context);
        SQLiteDatabase db = dbMgr.openReadableDatabase();
        String sql = "SELECT * FROM WidgetConfiguration WHERE widgetID=" + widgetId + " order by itemNo asc";

        Cursor cursor = db.rawQuery(sql, null);
        // moveToNext starts before the first row, so the loop visits every row exactly once and
        // does nothing on an empty result.
        while(cursor.moveToNext())
        {
            result.add(fromCursor(cursor));
        }
        cursor.close();

        DatabaseManager.getInstance(context).release();

        return result;
    }

    /**
     * Matches the childId column, which is held in record.title. The value is passed as a bound
     * argument. String.valueOf turns a null argument into the text "null", so a null search finds
     * only rows holding that literal text.
     */
    public ArrayList<SceneRecord> findByChildId(String childId)
    {
        ArrayList<SceneRecord> result = new ArrayList<SceneRecord>();

        DatabaseManager dbMgr = DatabaseManager.getInstance(context);
        SQLiteDatabase db = dbMgr.openReadableDatabase();
        String sql = "SELECT * FROM WidgetConfiguration WHERE childId=?";

        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(childId)});
        while(cursor.moveToNext())
        {
            result.add(fromCursor(cursor));
        }
        cursor.close();

        DatabaseManager.getInstance(context).release();

        return result;
    }
    /**
     * Matches the placeUniID column, which is held in record.description, and returns every
     * matching row in whatever order SQLite gives them.
     */
    public ArrayList<SceneRecord> findByPlaceId(String placeId)
    {
        ArrayList<SceneRecord> result = new ArrayList<SceneRecord>();

        DatabaseManager dbMgr = DatabaseManager.getInstance(context);
        SQLiteDatabase db = dbMgr.openReadableDatabase();
        String sql = "SELECT * FROM WidgetConfiguration WHERE placeUniID=?";

        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(placeId)});
        while(cursor.moveToNext())
        {
            result.add(fromCursor(cursor));
        }
        cursor.close();

        DatabaseManager.getInstance(context).release();

        return result;
    }
    /**
     * Returns the record for one uniID, or null when there is none. Only the first row is read if
     * several somehow match.
     */
    public SceneRecord findByUniId(String uniId)
    {
        SceneRecord result = null;

        DatabaseManager dbMgr = DatabaseManager.getInstance(context);
        SQLiteDatabase db = dbMgr.openReadableDatabase();
        String sql = "SELECT * FROM WidgetConfiguration WHERE uniID=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(uniId)});

        if(cursor.moveToNext())
        {
            result = fromCursor(cursor);
        }
        cursor.close();

        DatabaseManager.getInstance(context).release();

        return result;
    }

}
