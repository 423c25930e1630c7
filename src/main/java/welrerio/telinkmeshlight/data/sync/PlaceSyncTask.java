/*
 * Supplies the place-specific steps a SyncPlan runs against MeshPlaceDao and MeshWebService for
 * one mesh. It finds places that were updated, added or removed in the remote and local working
 * states, copies content between records, retags them with a new DBRecType, and sends creates and
 * deletes to the server. An updated place is one whose LastSynched partner, found by owner and
 * unique ID, reports changes against it. Each method that changes a record saves it before
 * returning.
 */
package welrerio.telinkmeshlight.data.sync;

import android.content.Context;

import java.util.ArrayList;

import welrerio.telinkmeshlight.WebService.Result.ApiResult;
import welrerio.telinkmeshlight.WebService.models.SOMeshPlace;
import welrerio.telinkmeshlight.data.DBRecType;
import welrerio.telinkmeshlight.data.MeshPlaceDao;
import welrerio.telinkmeshlight.data.model.MeshPlace;
import welrerio.telinkmeshlight.net.MeshWebService;

public class PlaceSyncTask extends SyncPlan<MeshPlace>{
    /**
     * Mesh scope for findRecord and the added and removed queries.
     */
    String meshId;
    public PlaceSyncTask(Context context, String meshId) {
        super(context);
        this.meshId = meshId;
    }

    @Override
    public ApiResult<Boolean> createOnServer(MeshPlace item) {
        // The place is converted to the server model before sending, and the local record is not
        // changed here.
        return MeshWebService.savePlace(SOMeshPlace.CreateSOMeshPlaceByMeshPlace(item));
    }

    /**
     * Copies only content fields. The record type, isLocal and isModified on the target are kept.
     */
    @Override
    public void updateFields(MeshPlace target, MeshPlace source) {
        target.setLastUpdateDate(source.getLastUpdateDate());
        target.setPlaceVersion(source.getPlaceVersion());
        target.setAccessType(source.getAccessType());
        target.setDisplayName(source.getDisplayName());
        target.setMaxGroupID(source.getMaxGroupID());
        target.setMaxMeshAddress(source.getMaxMeshAddress());
        target.setMaxSceneAddress(source.getMaxSceneAddress());
        MeshPlaceDao.getDefaultInstance().saveRecord(target);
    }

    @Override
    public MeshPlace copyRecord(MeshPlace object) {
        // Copying is delegated to MeshPlace.copy, which the sync plan uses for snapshot rows.
        return MeshPlace.copy(object);
    }

    @Override
    public MeshPlace findRecord(MeshPlace item, DBRecType recType) {
        // The lookup key is meshId plus the place's unique ID, filtered by the requested state.
        return MeshPlaceDao.getDefaultInstance().findPlace(meshId, item.getUniID(), recType);
    }

    @Override
    public void changeType(MeshPlace object, DBRecType recType) {
        object.setRecordType(recType);
        MeshPlaceDao.getDefaultInstance().saveRecord(object);
    }

    @Override
    public void setStatusAndType(MeshPlace object, boolean flag, DBRecType recType) {
        object.setRecordType(recType);
        // For places the plan's boolean is stored in isLocal.
        object.isLocal = flag;
        MeshPlaceDao.getDefaultInstance().saveRecord(object);
    }

    @Override
    public void setDirtyAndType(MeshPlace object, DBRecType recType, boolean value) {
        object.setRecordType(recType);
        // For places the dirty value is stored in isModified.
        object.isModified = value;
        MeshPlaceDao.getDefaultInstance().saveRecord(object);
    }

    @Override
    public ArrayList<MeshPlace> getUpdatedRemote() {
        ArrayList<MeshPlace> results = MeshPlaceDao.getDefaultInstance().getPlacesByType(meshId, DBRecType.RemoteStartedSynchState);
        ArrayList<MeshPlace> updated = new ArrayList<>();

        for (MeshPlace place: results) {
            // The LastSynched partner is looked up by the place's own owner ID rather than meshId.
            // Example: if the remote working state holds places P and Q, and only P has a
            // LastSynched partner whose hasChanges is true, the result is [P].
            MeshPlace current = MeshPlaceDao.getDefaultInstance().findPlace(place.getOwnerUniID(), place.getUniID(), DBRecType.LastSynched);

            if (current != null && current.hasChanges(place)) {
                updated.add(place);
            }
        }

        return updated;
    }

    @Override
    public ArrayList<MeshPlace> getAddedRemote() {
        // Choosing new places is left to the DAO query for this mesh and state.
        return MeshPlaceDao.getDefaultInstance().getAddedPlaces(meshId, DBRecType.RemoteStartedSynchState);
    }

    @Override
    public ArrayList<MeshPlace> getRemovedRemote() {
        return MeshPlaceDao.getDefaultInstance().getDeletedPlaces(meshId, DBRecType.RemoteStartedSynchState);
    }

    @Override
    public ArrayList<MeshPlace> getUpdatedLocal() {
        ArrayList<MeshPlace> results = MeshPlaceDao.getDefaultInstance().getPlacesByType(meshId, DBRecType.LocalStartedSynchState);
        ArrayList<MeshPlace> updated = new ArrayList<>();

        for (MeshPlace place: results) {
            // Same pairing as getUpdatedRemote, but over the local working state; rows without a
            // partner are skipped.
            MeshPlace current = MeshPlaceDao.getDefaultInstance().findPlace(place.getOwnerUniID(), place.getUniID(), DBRecType.LastSynched);

            if (current != null && current.hasChanges(place)) {
                updated.add(place);
            }
        }

        return updated;
    }

    @Override
    public ArrayList<MeshPlace> getAddedLocal() {
        return MeshPlaceDao.getDefaultInstance().getAddedPlaces(meshId, DBRecType.LocalStartedSynchState);
    }

    @Override
    public ArrayList<MeshPlace> getRemovedLocal() {
        return MeshPlaceDao.getDefaultInstance().getDeletedPlaces(meshId, DBRecType.LocalStartedSynchState);
    }

    @Override
    public ApiResult<Boolean> deleteOnServer(MeshPlace updated) {
        // The server delete needs only the place's unique ID.
        return MeshWebService.deletePlace(updated.getUniID());
    }
}
