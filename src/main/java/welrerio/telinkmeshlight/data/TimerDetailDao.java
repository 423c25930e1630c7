/*
 * Keeps the per-device timer list in TimerDetailItem. Callers identify a timer by its device MAC
 * address and item number, and the table identifies it by a generated uniID. save is the entry
 * point for writes: it looks up the existing timer with the same MAC and item number and either
 * copies the new settings onto it or stores the item under a fresh UUID. The remaining methods
 * list, find or delete timers by MAC, by MAC and item number, or by uniID, each opening the
 * database through DatabaseManager and releasing it when done.
 */
package welrerio.telinkmeshlight.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.UUID;

import welrerio.telinkmeshlight.Common.WelrerioLightApplication;
import welrerio.telinkmeshlight.data.model.TimerItem;
import welrerio.telinkmeshlight.database.RecordDao;

public class TimerDetailDao extends RecordDao<TimerItem> {

    private static TimerDetailDao instance;

    private TimerDetailDao(Context context) {
        super(context);
    }

    /**
     * Double-checked singleton; only the first call's context is kept.
     */
    public static TimerDetailDao getInstance(Context context) {
        if (instance == null) {
            synchronized (TimerDetailDao.class) {
                if (instance == null) {
                    instance = new TimerDetailDao(context);
                }
            }
        }
        return instance;
    }

    public static TimerDetailDao getInstance() {
        return getInstance(WelrerioLightApplication.getInstance());
    }

    /**
     * Reads the cursor's current row without moving it; each column read here has a matching put
     * in toContentValues.
     */
    private TimerItem readItem(Cursor c) {
        TimerItem item = new TimerItem();
        item.setUniId(getString("uniID", c));
        item.setEnableState(getInt("enableState", c));
        item.setMode(getInt("mode", c));
        item.setItemNo(getInt("itemNo", c));
        item.setHour(getInt("hour", c));
        item.setMinute(getInt("minute", c));
        item.setWeekBits(getInt("week", c));
        item.setValue1(getInt("value1", c));
        item.setValue2(getInt("value2", c));
        item.setValue3(getInt("value3", c));
        item.setGradualDuration(getInt("gradualDuration", c));
        item.setMacAddress(getString("macAddress", c));
        item.setYear(getInt("year", c));
        item.setMonth(getInt("month", c));
        item.setDay(getInt("day", c));
        return item;
    }

    /**
     * 保存或更新
     */
    public void save(TimerItem item) {
        // Looks the timer up by item number and MAC; a stored record, when found, keeps its own
        // uniID, which getIdValue reports as the row identity.
        TimerItem db = findByMacAndItemNo(item.getItemNo(), item.getMacAddress());
        if (db != null) {
            // Every setting is copied from the incoming item onto the stored one; the incoming
            // item's own uniID is not used on this branch.
            db.setItemNo(item.getItemNo());
            db.setEnableState(item.getEnableState());
            db.setMode(item.getMode());
            db.setHour(item.getHour());
            db.setMinute(item.getMinute());
            db.setWeek(item.getWeek());
            db.setValue1(item.getValue1());
            db.setValue2(item.getValue2());
            db.setValue3(item.getValue3());
            db.setGradualDuration(item.getGradualDuration());
            db.setMacAddress(item.getMacAddress());
            db.setYear(item.getYear());
            db.setMonth(item.getMonth());
            db.setDay(item.getDay());
            saveRecord(db);
        } else {
            // New timers get a random UUID as uniID; for example, saving item 2 for a MAC that has
            // no item 2 yet stores it under a new id, and saving item 2 for that MAC again later
            // takes the update branch above instead.
            item.setUniId(UUID.randomUUID().toString());
            saveRecord(item);
        }
    }

    /**
     * 删除当前mac地址所有定时器
     */
    public void deleteByMacAddress(String mac) {
        SQLiteDatabase db = DatabaseManager.getInstance(context).openReadableDatabase();
        // Removes all timers of the device in one statement; a MAC with no timers deletes nothing.
        db.delete(getTableName(), "macAddress=?", new String[]{mac});
        DatabaseManager.getInstance(context).release();
    }


    /**
     * 删除单个定时器
     */
    public void deleteByMacAndItemNo(int pos, String mac) {
        SQLiteDatabase db = DatabaseManager.getInstance(context).openReadableDatabase();
        // pos is matched against itemNo and bound as its decimal text.
        db.delete(getTableName(), "macAddress=? and itemNo=?", new String[]{mac, String.valueOf(pos)});
        DatabaseManager.getInstance(context).release();
    }


    /**
     * 根据mac地址查询所有定时器
     */
    public ArrayList<TimerItem> listByMacAddress(String mac) {
        ArrayList<TimerItem> items = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance(context).openReadableDatabase();
        // Timers come back sorted by itemNo in ascending order.
        String sql = "SELECT * FROM TimerDetailItem WHERE macAddress=? order by itemNo asc";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(mac)});
        while (c.moveToNext()) {
            items.add(readItem(c));
        }
        c.close();
        DatabaseManager.getInstance(context).release();
        return items;
    }

    @Override
    protected String getIdValue(TimerItem item) {
        return item.getUniId();
    }

    @Override
    protected String getTableName() {
        return "TimerDetailItem";
    }

    @Override
    protected String getIdColumn() {
        return "uniID";
    }

    /**
     * 根据mac地址及序号查询唯一定时器
     */
    public TimerItem findByMacAndItemNo(int itemNo, String macAddress) {
        TimerItem timerItem = null;
        SQLiteDatabase db = DatabaseManager.getInstance(context).openReadableDatabase();
        // itemNo is spliced in as a quoted literal while the MAC is bound; if more than one row
        // matches, the last one read is returned, and a null result is what makes save store a new
        // timer instead of updating.
        String sql = "SELECT * FROM TimerDetailItem WHERE macAddress=? AND itemNo='" + itemNo + "'";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(macAddress)});
        while (c.moveToNext()) {
            timerItem = readItem(c);
        }
        c.close();
        DatabaseManager.getInstance(context).release();
        return timerItem;
    }

    public TimerItem findById(String uniId) {
        TimerItem timerItem = null;
        SQLiteDatabase db = DatabaseManager.getInstance(context).openReadableDatabase();
        // Returns null when no row has this uniID, and the last row read if more than one does.
        String sql = "SELECT * FROM TimerDetailItem WHERE uniID=?";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(uniId)});
        while (c.moveToNext()) {
            timerItem = readItem(c);
        }
        c.close();
        DatabaseManager.getInstance(context).release();
        return timerItem;
    }

    /**
     * Inverse of readItem; uniID must already be set, which save ensures for new items by
     * assigning a UUID first.
     */
    @Override
    protected ContentValues toContentValues(TimerItem timerItem) {
        ContentValues values = new ContentValues();
        values.put("uniID", timerItem.getUniId());
        values.put("enableState", timerItem.getEnableState());
        values.put("mode", timerItem.getMode());
        values.put("itemNo", timerItem.getItemNo());
        values.put("hour", timerItem.getHour());
        values.put("minute", timerItem.getMinute());
        values.put("week", timerItem.getWeek());
        values.put("value1", timerItem.getValue1());
        values.put("value2", timerItem.getValue2());
        values.put("value3", timerItem.getValue3());
        values.put("gradualDuration", timerItem.getGradualDuration());
        values.put("macAddress", timerItem.getMacAddress());
        values.put("year", timerItem.getYear());
        values.put("month", timerItem.getMonth());
        values.put("day", timerItem.getDay());
        return values;
    }
}
