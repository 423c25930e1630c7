/*
 * Supplies SyncPlan with group records read from GroupInfoDao and written back through it, and
 * sends group creates and deletes through MeshWebService. Each getter reads one snapshot type for
 * this user and place: the Remote getters read RemoteStartedSynchState and the Local getters read
 * LocalStartedSynchState. A snapshot row counts as updated only when a LastSynched row with the
 * same group id exists and differs from it. The setters change the record type plus one flag and
 * save the row straight away.
 */
package welrerio.telinkmeshlight.data.sync;

import android.content.Context;

import java.util.ArrayList;

import welrerio.telinkmeshlight.WebService.Result.ApiResult;
import welrerio.telinkmeshlight.WebService.models.SOGroupInfo;
import welrerio.telinkmeshlight.data.DBRecType;
import welrerio.telinkmeshlight.data.GroupInfoDao;
import welrerio.telinkmeshlight.data.model.MeshGroup;
import welrerio.telinkmeshlight.net.MeshWebService;

public class GroupSyncPlan extends SyncPlan<MeshGroup> {
    /**
     * Package-private; set only by the constructor and used to scope the DAO queries.
     */
    String placeUniId;
    String userId;

    public GroupSyncPlan(Context ctx, String uid, String puid) {
        super(ctx);
        this.userId = uid;
        this.placeUniId = puid;
    }

    @Override
    public ArrayList<MeshGroup> getUpdatedRemote() {
        ArrayList<MeshGroup> updates = new ArrayList<>();
        for (MeshGroup remote : GroupInfoDao.getDefaultInstance().findByUserAndPlace(this.userId, this.placeUniId, DBRecType.RemoteStartedSynchState)) {
            MeshGroup backup = GroupInfoDao.getDefaultInstance().findByGroupId(remote.getUserID(), remote.getPlaceUniID(), remote.getGroupID(), DBRecType.LastSynched);
            // Equal to backup != null && backup.differsFrom(remote): a group with no LastSynched
            // row is not an update, nor is one whose LastSynched row matches it.
            if (!(backup == null || !backup.differsFrom(remote))) {
                updates.add(remote);
            }
        }
        return updates;
    }

    @Override
    public ArrayList<MeshGroup> getAddedRemote() {
        // Which rows count as added is decided by the DAO query for the given snapshot type.
        return GroupInfoDao.getDefaultInstance().findAddedBeforeSync(this.userId, this.placeUniId, DBRecType.RemoteStartedSynchState);
    }

    @Override
    public ArrayList<MeshGroup> getRemovedRemote() {
        return GroupInfoDao.getDefaultInstance().findDeletedBeforeSync(this.userId, this.placeUniId, DBRecType.RemoteStartedSynchState);
    }

    @Override
    public ArrayList<MeshGroup> getUpdatedLocal() {
        ArrayList<MeshGroup> updates = new ArrayList<>();
        // The same rule as getUpdatedRemote, applied to the local snapshot.
        for (MeshGroup local : GroupInfoDao.getDefaultInstance().findByUserAndPlace(this.userId, this.placeUniId, DBRecType.LocalStartedSynchState)) {
            MeshGroup backup = GroupInfoDao.getDefaultInstance().findByGroupId(local.getUserID(), local.getPlaceUniID(), local.getGroupID(), DBRecType.LastSynched);
            if (!(backup == null || !backup.differsFrom(local))) {
                updates.add(local);
            }
        }
        return updates;
    }

    @Override
    public ArrayList<MeshGroup> getAddedLocal() {
        return GroupInfoDao.getDefaultInstance().findAddedBeforeSync(this.userId, this.placeUniId, DBRecType.LocalStartedSynchState);
    }

    @Override
    public ArrayList<MeshGroup> getRemovedLocal() {
        return GroupInfoDao.getDefaultInstance().findDeletedBeforeSync(this.userId, this.placeUniId, DBRecType.LocalStartedSynchState);
    }

    @Override
    public MeshGroup findRecord(MeshGroup localRec, DBRecType ts) {
        // Uses this plan's userId together with the record's own place id and group id.
        return GroupInfoDao.getDefaultInstance().findByGroupId(this.userId, localRec.getPlaceUniID(), localRec.getGroupID(), ts);
    }

    @Override
    public MeshGroup copyRecord(MeshGroup localRec) {
        return MeshGroup.copyOf(localRec);
    }

    @Override
    public void changeType(MeshGroup localRec, DBRecType recType) {
        localRec.setRecordType(recType);
        GroupInfoDao.getDefaultInstance().saveRecord(localRec);
    }

    @Override
    public void updateFields(MeshGroup source, MeshGroup localRec) {
        // The first argument is the target: it receives the second argument's id, user, place,
        // name and date and is then saved.
        source.setGroupID(localRec.getGroupID());
        source.setUserID(localRec.getUserID());
        source.setPlaceUniID(localRec.getPlaceUniID());
        source.setGroupName(localRec.getGroupName());
        source.setLastUpdateDate(localRec.getLastUpdateDate());
        GroupInfoDao.getDefaultInstance().saveRecord(source);
    }

    @Override
    public void setStatusAndType(MeshGroup localRec, boolean locked, DBRecType recType) {
        localRec.setRecordType(recType);
        // isExpanded holds the status flag; SyncPlan passes false whenever it calls this method.
        localRec.isExpanded = locked;
        GroupInfoDao.getDefaultInstance().saveRecord(localRec);
    }

    @Override
    public void setDirtyAndType(MeshGroup localRec, DBRecType recType, boolean hidden) {
        localRec.setRecordType(recType);
        // isVisible receives the dirty flag; every SyncPlan call passes true.
        localRec.isVisible = hidden;
        GroupInfoDao.getDefaultInstance().saveRecord(localRec);
    }

    @Override
    public ApiResult<Boolean> createOnServer(MeshGroup localRec) {
        // SyncPlan uses this one call for both new and changed groups.
        return MeshWebService.saveGroupInfo(SOGroupInfo.CreateSOGroupInfoByGroupInfo(localRec));
    }

    @Override
    public ApiResult<Boolean> deleteOnServer(MeshGroup localRec) {
        // Deletes by place id and group id only.
        return MeshWebService.deleteGroup(localRec.getPlaceUniID(), localRec.getGroupID());
    }
}
