/*
 * Adapts DataSynchronizer to groups, stored through GroupInfoDao and fetched from MeshWebService
 * for one user and place. Groups are matched on groupID in both the database lookups and
 * findMatchingRemote. Server and local updates copy the same five fields, user, place, group id,
 * name and last update date, and save right away. The deletion mark is kept in isChecked and the
 * locked flag in isExpanded. GroupInfoDao.deleteMarkedRecords() runs once the sync completes, and
 * the plan is a GroupSyncPlan with the same scope.
 */
package welrerio.telinkmeshlight.data.sync;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import welrerio.telinkmeshlight.WebService.Result.ApiResult;
import welrerio.telinkmeshlight.WebService.models.SOGroupInfo;
import welrerio.telinkmeshlight.data.DBRecType;
import welrerio.telinkmeshlight.data.GroupInfoDao;
import welrerio.telinkmeshlight.data.model.MeshGroup;
import welrerio.telinkmeshlight.net.MeshWebService;

public class GroupSynchronizer extends DataSynchronizer<MeshGroup, SOGroupInfo> {
    private String userId;
    private String placeUniId;

    public GroupSynchronizer(Context ctx, String uid, String puid) {
        super(ctx);
        this.userId = uid;
        this.placeUniId = puid;
    }

    @Override
    public ArrayList<MeshGroup> loadRecords(DBRecType ts) {
        return GroupInfoDao.getDefaultInstance().findByUserAndPlace(this.userId, this.placeUniId, ts);
    }

    @Override
    public MeshGroup findRemote(SOGroupInfo remoteEntity, DBRecType ts) {
        // Uses this synchronizer's user and place, not the ids carried by the server object.
        return GroupInfoDao.getDefaultInstance().findByGroupId(this.userId, this.placeUniId, remoteEntity.groupID, ts);
    }

    @Override
    public MeshGroup findLocal(MeshGroup localEntity, DBRecType ts) {
        return GroupInfoDao.getDefaultInstance().findByGroupId(this.userId, this.placeUniId, localEntity.getGroupID(), ts);
    }

    @Override
    public ApiResult<List<SOGroupInfo>> fetchRemoteList() {
        return MeshWebService.getGroups(this.placeUniId, this.userId);
    }

    @Override
    public boolean isChangedFromRemote(MeshGroup localEntity, SOGroupInfo remoteEntity) {
        // Compares the stored group with the server model, using MeshGroup's overload for
        // SOGroupInfo.
        return localEntity.differsFrom(remoteEntity);
    }

    @Override
    public void updateFromServer(SOGroupInfo remoteEntity, MeshGroup localEntity) {
        // Unlike the device version, this writes and saves without checking for a difference
        // first.
        localEntity.setUserID(remoteEntity.userID);
        localEntity.setPlaceUniID(remoteEntity.placeUniID);
        localEntity.setGroupID(remoteEntity.groupID);
        localEntity.setGroupName(remoteEntity.groupName);
        localEntity.setLastUpdateDate(remoteEntity.lastUpdateDate);
        GroupInfoDao.getDefaultInstance().saveRecord(localEntity);
    }

    @Override
    public boolean needsUpdate(MeshGroup dbRecord, MeshGroup localEntity) {
        return dbRecord.differsFrom(localEntity);
    }

    @Override
    public void markDeleted(MeshGroup record, boolean isDeleted) {
        // The deletion mark is stored in isChecked.
        record.isChecked = isDeleted;
        GroupInfoDao.getDefaultInstance().saveRecord(record);
    }

    @Override
    public SOGroupInfo findMatchingRemote(MeshGroup localEntity, List<SOGroupInfo> remoteList) {
        for (SOGroupInfo remote : remoteList) {
            // Returns the first server group whose groupID equals the stored one, or null when
            // none does.
            if (remote.groupID == localEntity.getGroupID()) {
                return remote;
            }
        }
        return null;
    }

    @Override
    public void updateRecord(MeshGroup dbRecord, MeshGroup localEntity) {
        // Copies the same five fields used by updateFromServer, then saves.
        dbRecord.setGroupID(localEntity.getGroupID());
        dbRecord.setUserID(localEntity.getUserID());
        dbRecord.setPlaceUniID(localEntity.getPlaceUniID());
        dbRecord.setGroupName(localEntity.getGroupName());
        dbRecord.setLastUpdateDate(localEntity.getLastUpdateDate());
        GroupInfoDao.getDefaultInstance().saveRecord(dbRecord);
    }

    @Override
    public void createLocalRecord(MeshGroup localEntity, DBRecType ts, boolean locked) {
        MeshGroup copy = MeshGroup.copyOf(localEntity);
        copy.setRecordType(ts);
        // isExpanded holds the locked flag, which GroupSyncPlan.setStatusAndType also writes.
        copy.isExpanded = locked;
        GroupInfoDao.getDefaultInstance().saveRecord(copy);
    }

    @Override
    public void createRemoteRecord(SOGroupInfo remoteEntity, DBRecType ts, boolean locked) {
        // Built from the server data alone, so no stored row is needed first.
        MeshGroup record = new MeshGroup();
        record.setUserID(remoteEntity.userID);
        record.setPlaceUniID(remoteEntity.placeUniID);
        record.setGroupID(remoteEntity.groupID);
        record.setGroupName(remoteEntity.groupName);
        record.setLastUpdateDate(remoteEntity.lastUpdateDate);
        record.setRecordType(ts);
        record.isExpanded = locked;
        GroupInfoDao.getDefaultInstance().saveRecord(record);
    }

    @Override
    public void onSyncComplete() {
        // Runs after both plan passes have finished.
        GroupInfoDao.getDefaultInstance().deleteMarkedRecords();
    }

    @Override
    public SyncPlan createSyncPlan() {
        // The plan shares this synchronizer's context, user and place.
        return new GroupSyncPlan(this.context, this.userId, this.placeUniId);
    }
}
