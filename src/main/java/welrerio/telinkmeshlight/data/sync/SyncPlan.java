/*
 * Runs two passes over the snapshot rows that DataSynchronizer prepares. syncToRemote fills the
 * create, change and delete lists from the Local getters and sends each entry to the server,
 * updating the local copies only when the call returns code 0. syncToLocal refills the same lists
 * from the Remote getters and writes them into the LocalCurrent, LastSynched and snapshot copies
 * without any server call. The three lists are shared by both passes, so each pass reloads them
 * before use. Only the local pass sets the changed flag that hasChanges() reports.
 */
package welrerio.telinkmeshlight.data.sync;

import android.content.Context;

import java.util.ArrayList;

import welrerio.telinkmeshlight.Common.WelrerioLog;
import welrerio.telinkmeshlight.WebService.Result.ApiResult;
import welrerio.telinkmeshlight.data.DBRecType;

public abstract class SyncPlan<T> {
    public Context context;
    /**
     * Replaced, not reused, on each load; each holds whatever list the subclass getter returned.
     */
    private ArrayList<T> creates = new ArrayList<>();
    private ArrayList<T> changes = new ArrayList<>();
    private ArrayList<T> deletes = new ArrayList<>();
    /**
     * Stays false after syncToRemote alone; only loadLocalPlan sets it.
     */
    private boolean changed = false;

    public SyncPlan(Context ctx) {
        this.context = ctx;
    }

    public abstract ArrayList<T> getUpdatedRemote();

    public abstract ArrayList<T> getAddedRemote();

    public abstract ArrayList<T> getRemovedRemote();

    public abstract ArrayList<T> getUpdatedLocal();

    public abstract ArrayList<T> getAddedLocal();

    public abstract ArrayList<T> getRemovedLocal();

    public abstract ApiResult<Boolean> deleteOnServer(T record);

    public abstract ApiResult<Boolean> createOnServer(T record);

    public abstract void updateFields(T dbRecord, T localRecord);

    public abstract T copyRecord(T record);

    public abstract T findRecord(T record, DBRecType ts);

    public boolean hasChanges() {
        return this.changed;
    }

    public abstract void changeType(T record, DBRecType ts);

    public abstract void setStatusAndType(T record, boolean status, DBRecType ts);

    public abstract void setDirtyAndType(T record, DBRecType ts, boolean dirty);

    /**
     * Reads the Remote getters because this plan feeds the server-to-local pass.
     */
    private void loadLocalPlan() {
        this.deletes.clear();
        this.deletes = getRemovedRemote();
        this.creates.clear();
        this.creates = getAddedRemote();
        this.changes.clear();
        this.changes = getUpdatedRemote();
        // For example, 0 deletes, 2 creates and 0 changes gives true; all three lists empty gives
        // false.
        this.changed = this.changes.size() > 0 || this.creates.size() > 0 || this.deletes.size() > 0;
    }

    /**
     * Reads the Local getters for the local-to-server pass and leaves changed as it was.
     */
    private void loadRemotePlan() {
        this.deletes.clear();
        this.deletes = getRemovedLocal();
        this.creates.clear();
        this.creates = getAddedLocal();
        this.changes.clear();
        this.changes = getUpdatedLocal();
    }

    /**
     * Each remote change is written into the LocalCurrent, LastSynched and LocalStartedSynchState
     * rows; any of them that is missing is skipped.
     */
    private void applyChangesToLocal() {
        for (T record : this.changes) {
            T localRec = findRecord(record, DBRecType.LocalCurrent);
            if (localRec != null) {
                updateFields(localRec, record);
            }
            T backupRec = findRecord(record, DBRecType.LastSynched);
            if (backupRec != null) {
                updateFields(backupRec, record);
            }
            T currentSynchRec = findRecord(record, DBRecType.LocalStartedSynchState);
            if (currentSynchRec != null) {
                updateFields(currentSynchRec, record);
            }
        }
    }

    /**
     * Each remote create yields a LocalCurrent row, re-saves the incoming row as
     * RemoteStartedSynchState, then adds LocalStartedSynchState and LastSynched rows, so later
     * runs see the group on both sides.
     */
    private void applyCreatesToLocal() {
        for (T record : this.creates) {
            T copy = copyRecord(record);
            setStatusAndType(copy, false, DBRecType.LocalCurrent);
            setStatusAndType(record, false, DBRecType.RemoteStartedSynchState);
            T localStarted = copyRecord(record);
            changeType(localStarted, DBRecType.LocalStartedSynchState);
            T lastSynched = copyRecord(record);
            changeType(lastSynched, DBRecType.LastSynched);
        }
    }

    /**
     * Every copy of a remotely deleted record is saved with the dirty flag set to true while
     * keeping its own record type.
     */
    private void applyDeletesToLocal() {
        for (T record : this.deletes) {
            T localRec = findRecord(record, DBRecType.LocalCurrent);
            if (localRec != null) {
                setDirtyAndType(localRec, DBRecType.LocalCurrent, true);
            }
            setDirtyAndType(record, DBRecType.RemoteStartedSynchState, true);
            T lastSynch = findRecord(record, DBRecType.LastSynched);
            if (lastSynch != null) {
                setDirtyAndType(lastSynch, DBRecType.LastSynched, true);
            }
            T localSynched = findRecord(record, DBRecType.LocalStartedSynchState);
            if (localSynched != null) {
                setDirtyAndType(localSynched, DBRecType.LocalStartedSynchState, true);
            }
        }
    }

    private void applyChangesToRemote() {
        for (T record : this.changes) {
            T localRec = findRecord(record, DBRecType.LastSynched);
            if (localRec == null) {
                // The first change with no LastSynched row ends the whole loop, so the changes
                // after it are not sent on this run.
                break;
            }
            // Changes go to the server through createOnServer; local copies are updated only when
            // the result code is 0.
            ApiResult<Boolean> result = createOnServer(record);
            if (result.getCode() == 0) {
                updateFields(localRec, record);
                T remoteRec = findRecord(record, DBRecType.RemoteStartedSynchState);
                if (remoteRec != null) {
                    updateFields(remoteRec, record);
                }
            }
        }
    }

    /**
     * After a successful upload, the snapshot row keeps status false and matching LastSynched and
     * RemoteStartedSynchState rows are added.
     */
    private void applyCreatesToRemote() {
        for (T record : this.creates) {
            ApiResult<Boolean> result = createOnServer(record);
            if (result.getCode() == 0) {
                setStatusAndType(record, false, DBRecType.LocalStartedSynchState);
                T lastSynched = copyRecord(record);
                changeType(lastSynched, DBRecType.LastSynched);
                T remoteStarted = copyRecord(record);
                changeType(remoteStarted, DBRecType.RemoteStartedSynchState);
            }
        }
    }

    /**
     * Local copies are flagged dirty only when the server delete returns 0; on failure they stay
     * as they were and come up again on the next run.
     */
    private void applyDeletesToRemote() {
        for (T record : this.deletes) {
            ApiResult<Boolean> result = deleteOnServer(record);
            if (result.getCode() == 0) {
                setDirtyAndType(record, DBRecType.LocalStartedSynchState, true);
                T localRec = findRecord(record, DBRecType.LastSynched);
                if (localRec != null) {
                    setDirtyAndType(localRec, DBRecType.LastSynched, true);
                }
                T remoteRec = findRecord(record, DBRecType.RemoteStartedSynchState);
                if (remoteRec != null) {
                    setDirtyAndType(remoteRec, DBRecType.RemoteStartedSynchState, true);
                }
            }
        }
    }

    /**
     * Creates are applied before changes and deletes, in that order.
     */
    public void syncToLocal() {
        loadLocalPlan();
        WelrerioLog.logVerbose("============" + getClass() + " toLocalSync del:" + this.deletes.size() + ",Create:" + this.creates.size() + ",Change:" + this.changes.size());
        applyCreatesToLocal();
        applyChangesToLocal();
        applyDeletesToLocal();
    }

    /**
     * Runs before syncToLocal in DataSynchronizer.sync, so the lists are filled here first and
     * then reloaded by syncToLocal.
     */
    public void syncToRemote() {
        loadRemotePlan();
        WelrerioLog.logVerbose("============" + getClass() + " toRemoteSync del:" + this.deletes.size() + ",Create:" + this.creates.size() + ",Change:" + this.changes.size());
        applyCreatesToRemote();
        applyChangesToRemote();
        applyDeletesToRemote();
    }
}
