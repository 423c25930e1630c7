/*
 * Shares one SQLiteDatabase among callers through a reference count. Each open call increments the
 * count and each release decrements it; the database is obtained on the first open and closed when
 * the count returns to zero. Every open must be paired with exactly one release.
 */
package welrerio.telinkmeshlight.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

import welrerio.telinkmeshlight.database.MeshDatabaseHelper;

public class DatabaseManager {
    private static DatabaseManager instance;
    private MeshDatabaseHelper helper;
    private SQLiteDatabase db;
    private AtomicInteger openCount = new AtomicInteger();

    private DatabaseManager(Context context) {
        helper = new MeshDatabaseHelper(context);
    }

    public static DatabaseManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                if(instance == null) {
                    // Keeps the application context rather than the caller's.
                    instance = new DatabaseManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * E.g. open, open, release leaves the handle open at count 1; the next release closes it.
     */
    public synchronized void release() {
        if (openCount.decrementAndGet() == 0) {
            db.close();
        }
    }

    /**
     * Only the call that raises the count from 0 to 1 chooses readable or writable access; later
     * opens of either kind return that same handle.
     */
    public synchronized SQLiteDatabase openReadableDatabase() {
        if (openCount.incrementAndGet() == 1) {
            db = helper.getReadableDatabase();
        }
        return db;
    }

    public synchronized SQLiteDatabase openWritableDatabase() {
        if (openCount.incrementAndGet() == 1) {
            db = helper.getWritableDatabase();
        }
        return db;
    }
}
