/*
 * Reconciles the place records of one mesh between the local MeshPlaceDao store and the list
 * MeshWebService returns, by filling in the hooks that DataSynchronizer calls. Local and server
 * places are paired by a case-insensitive compare of their unique IDs. The compare, copy and
 * create hooks then move fields in either direction and save each record at once. createSyncPlan
 * passes the same context and meshId to a PlaceSyncTask, and onSyncComplete purges rows marked for
 * deletion. runSync builds a manager, wraps it in a SyncTask with the listener, and starts it.
 */
package welrerio.telinkmeshlight.data.sync;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import welrerio.telinkmeshlight.WebService.Result.ApiResult;
import welrerio.telinkmeshlight.WebService.models.SOMeshPlace;
import welrerio.telinkmeshlight.data.DBRecType;
import welrerio.telinkmeshlight.data.MeshPlaceDao;
import welrerio.telinkmeshlight.data.model.MeshPlace;
import welrerio.telinkmeshlight.net.MeshWebService;

public class PlaceSyncManager extends DataSynchronizer<MeshPlace, SOMeshPlace> {
    /**
     * Scopes every DAO lookup and the server fetch to one mesh.
     */
    private String meshId;

    public static void runSync(Context context, String meshId, SyncListener listener) {
        // A fresh manager is built on each call, so no state carries over from an earlier run.
        PlaceSyncManager manager = new PlaceSyncManager(context, meshId);
        new SyncTask(manager, listener).execute();
    }

    public PlaceSyncManager(Context context, String meshId) {
        super(context);
        this.meshId = meshId;
    }

    @Override
    public SOMeshPlace findMatchingRemote(MeshPlace local, List<SOMeshPlace> remoteList) {
        for (SOMeshPlace place : remoteList) {
            // The first match wins, and letter case is ignored, so IDs that differ only in case
            // count as the same place. Returns null when nothing matches, including when the list
            // is empty.
            if (place.placeUniID.equalsIgnoreCase(local.getUniID())) {
                return place;
            }
        }
        return null;
    }

    @Override
    public void markDeleted(MeshPlace object, boolean flag) {
        // The flag is stored in isSynced, and the record is saved at once.
        object.isSynced = flag;
        MeshPlaceDao.getDefaultInstance().saveRecord(object);
    }

    @Override
    public void onSyncComplete() {
        // Runs after the sync pass, and removes the rows the DAO treats as marked.
        MeshPlaceDao.getDefaultInstance().deleteMarked();
    }

    @Override
    public ArrayList<MeshPlace> loadRecords(DBRecType recType) {
        return MeshPlaceDao.getDefaultInstance().getPlacesByType(meshId, recType);
    }

    @Override
    public SyncPlan createSyncPlan() {
        return new PlaceSyncTask(context, meshId);
    }

    @Override
    public ApiResult<List<SOMeshPlace>> fetchRemoteList() {
        return MeshWebService.getMeshPlaces(meshId);
    }

    @Override
    public boolean needsUpdate(MeshPlace item1, MeshPlace item2) {
        // Compares two local records with hasChanges, while isChangedFromRemote below compares
        // against the server model with differsFrom.
        return item1.hasChanges(item2);
    }

    @Override
    public boolean isChangedFromRemote(MeshPlace item, SOMeshPlace remote) {
        return item.differsFrom(remote);
    }

    @Override
    public void updateRecord(MeshPlace target, MeshPlace source) {
        // Only content fields are copied; the target keeps its record type, isLocal and identity.
        target.setDisplayName(source.getDisplayName());
        target.setPlaceVersion(source.getPlaceVersion());
        target.setAccessType(source.getAccessType());
        target.setLastUpdateDate(source.getLastUpdateDate());
        target.setMaxMeshAddress(source.getMaxMeshAddress());
        target.setMaxGroupID(source.getMaxGroupID());
        target.setMaxSceneAddress(source.getMaxSceneAddress());
        MeshPlaceDao.getDefaultInstance().saveRecord(target);
    }

    @Override
    public void updateFromServer(SOMeshPlace remote, MeshPlace local) {
        local.setDisplayName(remote.displayName);
        local.setPlaceVersion(remote.placeVersion);
        // The server sends access type as a code, which fromCode turns into the enum.
        local.setAccessType(MeshPlace.AccessType.fromCode(remote.accessType));
        local.setLastUpdateDate(remote.lastUpdateDate);
        local.setMaxMeshAddress(remote.maxMeshAddress);
        local.setMaxGroupID(remote.maxGroupID);
        local.setMaxSceneAddress(remote.maxSceneAddress);
        MeshPlaceDao.getDefaultInstance().saveRecord(local);
    }

    /**
     * The record type and isLocal mark are set on the result of MeshPlace.copy, which is what gets
     * saved.
     */
    @Override
    public void createLocalRecord(MeshPlace item, DBRecType recType, boolean mark) {
        MeshPlace add = MeshPlace.copy(item);
        add.setRecordType(recType);
        add.isLocal = mark;
        MeshPlaceDao.getDefaultInstance().saveRecord(add);
    }

    @Override
    public void createRemoteRecord(SOMeshPlace item, DBRecType recType, boolean mark) {
        // The server model is converted into a new MeshPlace, so the saved row is a separate
        // object from item.
        MeshPlace add = SOMeshPlace.CreateMeshPlaceByMeshPlace(item);
        add.setRecordType(recType);
        add.isLocal = mark;
        MeshPlaceDao.getDefaultInstance().saveRecord(add);
    }

    @Override
    public MeshPlace findLocal(MeshPlace item, DBRecType recType) {
        // The lookup key is meshId plus the unique ID, so a place with the same ID in another mesh
        // is not returned.
        return MeshPlaceDao.getDefaultInstance().findPlace(meshId, item.getUniID(), recType);
    }

    @Override
    public MeshPlace findRemote(SOMeshPlace item, DBRecType recType) {
        return MeshPlaceDao.getDefaultInstance().findPlace(meshId, item.placeUniID, recType);
    }
}
