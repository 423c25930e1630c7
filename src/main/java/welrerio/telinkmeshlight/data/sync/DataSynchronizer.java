/*
 * Keeps one user's records for one place in step with the server by working through several stored
 * copies of each record, told apart by DBRecType. sync() first refreshes the
 * LocalStartedSynchState snapshot from LocalCurrent and the RemoteStartedSynchState snapshot from
 * the server list. It then asks the subclass for a SyncPlan, which pushes local differences to the
 * server and pulls remote differences into the local copies. A static flag lets only one sync run
 * at a time across every synchronizer. SyncTask runs sync() off the main thread and notifies a
 * listener when it is done.
 */
package welrerio.telinkmeshlight.data.sync;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import welrerio.telinkmeshlight.Common.WelrerioLog;
import welrerio.telinkmeshlight.WebService.Result.ApiResult;
import welrerio.telinkmeshlight.data.DBRecType;

/**
 * T is the stored record type and K the server model; subclasses supply all storage and network
 * access through the abstract hooks below.
 */
public abstract class DataSynchronizer<T, K> {
    public Context context;
    private boolean synced;
    /**
     * Static, so it is shared by every instance of every subclass, not kept per synchronizer.
     */
    private static boolean running;
    private static Object lock = new Object();

    public DataSynchronizer(Context ctx) {
        this.context = ctx;
    }

    public abstract ArrayList<T> loadRecords(DBRecType ts);

    public abstract T findRemote(K remoteEntity, DBRecType ts);

    public abstract T findLocal(T localEntity, DBRecType ts);

    public abstract ApiResult<List<K>> fetchRemoteList();

    public abstract boolean isChangedFromRemote(T localEntity, K remoteEntity);

    public abstract void updateFromServer(K remoteEntity, T localEntity);

    public abstract boolean needsUpdate(T dbRecord, T localEntity);

    public abstract void markDeleted(T record, boolean isDeleted);

    /**
     * A null result is read by reconcileRemote as the record having been removed on the server.
     */
    public abstract K findMatchingRemote(T localEntity, List<K> remoteList);

    public abstract void updateRecord(T dbRecord, T localEntity);

    /**
     * Both reconcile passes in this class always pass true for locked.
     */
    public abstract void createLocalRecord(T localEntity, DBRecType ts, boolean locked);

    public abstract void createRemoteRecord(K remoteEntity, DBRecType ts, boolean locked);

    public abstract void onSyncComplete();

    public abstract SyncPlan createSyncPlan();

    public boolean isSynced() {
        return this.synced;
    }

    public void sync() {
        // Only one synchronization may run at a time across all synchronizers
        synchronized (lock) {
            // A second caller returns at once without waiting, so its data is not synced on that
            // call.
            if (running) {
                return;
            }
            running = true;
        }
        try {
            reconcileLocal();
            reconcileRemote();
            // The plan is built only after both snapshots are refreshed, because its getters read
            // those snapshot rows.
            SyncPlan syncPlan = createSyncPlan();
            syncPlan.syncToRemote();
            syncPlan.syncToLocal();
            // True when the plan's server-to-local pass found at least one create, change or
            // delete.
            this.synced = syncPlan.hasChanges();
            onSyncComplete();
        } finally {
            synchronized (lock) {
                running = false;
            }
        }
    }

    /**
     * First loop adds or refreshes a snapshot row for each current record; second loop catches
     * snapshot rows whose current record has gone, marks them deleted and saves them into
     * LocalBackup.
     */
    private void reconcileLocal() {
        ArrayList<T> localList = loadRecords(DBRecType.LocalCurrent);
        for (T localEntity : localList) {
            T hasRecord = findLocal(localEntity, DBRecType.LocalStartedSynchState);
            if (hasRecord == null) {
                createLocalRecord(localEntity, DBRecType.LocalStartedSynchState, true);
            } else if (needsUpdate(hasRecord, localEntity)) {
                updateRecord(hasRecord, localEntity);
            }
        }

        ArrayList<T> syncList = loadRecords(DBRecType.LocalStartedSynchState);
        for (T record : syncList) {
            T localEntity = findLocal(record, DBRecType.LocalCurrent);
            if (localEntity == null) {
                markDeleted(record, true);
                T hasRecord = findLocal(record, DBRecType.LocalBackup);
                if (hasRecord == null) {
                    createLocalRecord(record, DBRecType.LocalBackup, true);
                } else {
                    updateRecord(hasRecord, record);
                }
            }
        }
    }

    private void reconcileRemote() {
        ApiResult<List<K>> result = fetchRemoteList();
        // Any non-zero code leaves the remote snapshot as it was, but sync() still goes on to
        // build and run the plan.
        if (result.getCode() != 0) {
            WelrerioLog.logVerbose("checkRemoteDataToRemoteStartedSynchState|" + getClass().toString() + ":" + result.getMessage());
            return;
        }
        List<K> remoteList = result.getData();
        for (K remoteEntity : remoteList) {
            T dbRecord = findRemote(remoteEntity, DBRecType.RemoteStartedSynchState);
            if (dbRecord == null) {
                createRemoteRecord(remoteEntity, DBRecType.RemoteStartedSynchState, true);
            } else if (isChangedFromRemote(dbRecord, remoteEntity)) {
                updateFromServer(remoteEntity, dbRecord);
            }
        }

        ArrayList<T> dbList = loadRecords(DBRecType.RemoteStartedSynchState);
        for (T dbRecord : dbList) {
            K dbRecEntity = findMatchingRemote(dbRecord, remoteList);
            // A snapshot row with no server match is treated as deleted remotely and kept in
            // LocalBackup, in the same way reconcileLocal handles local deletions.
            if (dbRecEntity == null) {
                markDeleted(dbRecord, true);
                T hasRecord = findLocal(dbRecord, DBRecType.LocalBackup);
                if (hasRecord == null) {
                    createLocalRecord(dbRecord, DBRecType.LocalBackup, true);
                } else {
                    updateRecord(hasRecord, dbRecord);
                }
            }
        }
    }

    /**
     * Holds the synchronizer through a WeakReference so the task alone does not keep it alive;
     * onPostExecute runs on the main thread.
     */
    protected static class SyncTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<DataSynchronizer> synchronizerRef;
        private SyncListener listener;

        public SyncTask(DataSynchronizer dataSynchronizer, SyncListener syncListener) {
            this.synchronizerRef = new WeakReference<>(dataSynchronizer);
            this.listener = syncListener;
        }

        @Override
        protected Void doInBackground(Void... params) {
            synchronizerRef.get().sync();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            this.listener.onFinished();
        }
    }

    public interface SyncListener {
        void onFinished();
    }
}
