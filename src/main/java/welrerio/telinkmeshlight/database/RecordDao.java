/*
 * Base for table-specific data access objects that store one record type T keyed by a single text
 * id column. Subclasses name the table and the id column, read the id from a record and map the
 * record to ContentValues. Public writes open the database through DatabaseManager, update or
 * insert each record by id, then release the database. A Typed record whose type is LocalCurrent,
 * or any delete that removes a row, sends an "ACTION_DELAY" broadcast.
 */
package welrerio.telinkmeshlight.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;

import welrerio.telinkmeshlight.data.DBRecType;
import welrerio.telinkmeshlight.data.DatabaseManager;
import welrerio.telinkmeshlight.data.model.Typed;

public abstract class RecordDao<T> {

    public Context context;

    public RecordDao(Context context) {
        this.context = context;
    }

    public void deleteById(String recordId) {
        SQLiteDatabase db = DatabaseManager.getInstance(context).openWritableDatabase();
        // delete returns the number of rows removed, so the broadcast fires only when a row with
        // this id existed.
        int deleteVal = db.delete(getTableName(), getIdColumn() + "=?", new String[]{recordId});
        if (deleteVal > 0) {
            this.context.sendBroadcast(new Intent("ACTION_DELAY"));
        }

        DatabaseManager.getInstance(context).release();
    }

    protected boolean existsInDb(T obj, SQLiteDatabase db) {
        // COUNT(*) always yields exactly one row, so moveToFirst always lands on a row and
        // getInt(0) reads 0 when nothing matches.
        String sql = "SELECT COUNT(*) FROM " + this.getTableName() + " WHERE " + this.getIdColumn() + "=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(this.getIdValue(obj))});
        cursor.moveToFirst();
        boolean isValid = cursor.getInt(0) > 0;
        cursor.close();
        return isValid;
    }

    protected abstract String getIdColumn();

    protected abstract String getTableName();

    protected abstract String getIdValue(T obj);

    protected abstract ContentValues toContentValues(T obj);


    protected void insertRecord(T obj, SQLiteDatabase db) {
        ContentValues contentValues = this.toContentValues(obj);
        // The id is put after toContentValues, so it overrides any id value already in the
        // subclass map.
        contentValues.put(this.getIdColumn(), this.getIdValue(obj));
        db.insert(this.getTableName(), null, contentValues);
        // isSyncRecord is checked first, so the Typed cast only runs for records that implement
        // Typed.
        if (this.isSyncRecord(obj) && ((Typed) obj).getType() == DBRecType.LocalCurrent.getValue())
            this.context.sendBroadcast(new Intent("ACTION_DELAY"));
    }


    public void saveRecord(T obj) {
        SQLiteDatabase db = DatabaseManager.getInstance(context).openWritableDatabase();

        this.saveOrUpdate(obj, db);
        DatabaseManager.getInstance(context).release();
        // insertRecord or updateRecord has already broadcast for a LocalCurrent record, so one
        // such save sends ACTION_DELAY twice.
        if (this.isSyncRecord(obj) && ((Typed) obj).getType() == DBRecType.LocalCurrent.getValue())
            this.context.sendBroadcast(new Intent("ACTION_DELAY"));
    }

    protected void saveOrUpdate(T obj, SQLiteDatabase db) {
        boolean isExist = this.existsInDb(obj, db);
        if (isExist) {
            this.updateRecord(obj, db);
        } else {
            this.insertRecord(obj, db);
        }
    }

    public void saveAll(ArrayList<T> arr) {
        SQLiteDatabase db = DatabaseManager.getInstance(context).openWritableDatabase();
        for (T obj : arr) {
            this.saveOrUpdate(obj, db);
        }
        DatabaseManager.getInstance(context).release();
        // Only the first element's type decides this final broadcast. The isEmpty check keeps
        // get(0) from running on an empty list, which sends nothing.
        if (!arr.isEmpty() && this.isSyncRecord(arr.get(0)) && ((Typed) arr.get(0)).getType() == DBRecType.LocalCurrent.getValue())
            this.context.sendBroadcast(new Intent("ACTION_DELAY"));
    }

    protected void updateRecord(T record, SQLiteDatabase db) {
        ContentValues contentValues = this.toContentValues(record);
        db.update(this.getTableName(), contentValues, this.getIdColumn() + "=?", new String[]{this.getIdValue(record)});
        if (this.isSyncRecord(record) && ((Typed) record).getType() == DBRecType.LocalCurrent.getValue())
            this.context.sendBroadcast(new Intent("ACTION_DELAY"));
    }

    public boolean getBoolean(String columnName, Cursor cursor) {
        // Only a stored 1 reads as true; 0 or any other number reads as false.
        return cursor.getInt(cursor.getColumnIndex(columnName)) == 1;

    }

    public Date getDate(String columnName, Cursor cursor) {

        // The column is read as milliseconds since the epoch, as the Date(long) constructor
        // expects.
        return new Date(cursor.getLong(cursor.getColumnIndex(columnName)));

    }

    public int getInt(String columnName, Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(columnName));
    }

    public String getString(String columnName, Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(columnName));

    }

    public boolean isSyncRecord(Object obj) {
        // True only for a non-null Typed record; any other record never triggers the save
        // broadcasts.
        if (obj == null)
            return false;
        else if (obj instanceof Typed)
            return true;
        return false;
    }


}
