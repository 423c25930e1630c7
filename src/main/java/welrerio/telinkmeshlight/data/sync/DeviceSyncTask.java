/*
 * Supplies the device-specific steps a SyncPlan runs: it lists device rows by sync state, finds
 * which are changed, added or removed on the local and remote sides, retags rows with a new
 * DBRecType, and sends creates and deletes to MeshWebService. Every list query is scoped by the
 * userId and meshId given to the constructor. Changed rows are found by pairing each working-state
 * row with the LastSynched row of the same placeUniId and keeping those that differ. Each method
 * that changes a record saves it through MeshDeviceDao before returning, so no separate flush step
 * is needed.
 */
package welrerio.telinkmeshlight.data.sync;

import android.content.Context;

import java.util.ArrayList;

import welrerio.telinkmeshlight.WebService.Result.ApiResult;
import welrerio.telinkmeshlight.WebService.models.SOMeshDevice;
import welrerio.telinkmeshlight.data.DBRecType;
import welrerio.telinkmeshlight.data.MeshDeviceDao;
import welrerio.telinkmeshlight.data.model.DeviceRecord;
import welrerio.telinkmeshlight.net.MeshWebService;

public class DeviceSyncTask extends SyncPlan<welrerio.telinkmeshlight.data.model.DeviceRecord>{
    /**
     * Mesh scope for the list queries and the LastSynched lookups; findRecord does not use it.
     */
    String meshId;
    /**
     * User scope passed to every MeshDeviceDao query in this class.
     */
    String userId;
    public DeviceSyncTask(Context context, String userId, String meshId) {
        super(context);
        this.userId = userId;
        this.meshId = meshId;
    }

    @Override
    public ApiResult<Boolean> createOnServer(DeviceRecord record) {
        // The local row is converted to the web-service model before sending, and the row itself
        // is not changed here; the caller reads the server outcome from the ApiResult.
        return MeshWebService.saveDevice(SOMeshDevice.CreateSOMeshDeviceByMeshDevice(record));
    }

    /**
     * Copies only the listed content fields and saves the target; its recType, powerOn and
     * hidden stay as they were.
     */
    @Override
    public void updateFields(DeviceRecord target, DeviceRecord source) {
        target.displayName = source.displayName;
        target.meshName = source.meshName;
        target.meshAddress = source.meshAddress;
        target.meshUUID = source.meshUUID;
        target.deviceType = source.deviceType;
        target.versionNum = source.versionNum;
        target.firmwareRevision = source.firmwareRevision;
        target.lastUpdateDate = source.lastUpdateDate;
        target.group1ID = source.group1ID;
        target.group2ID = source.group2ID;
        target.group3ID = source.group3ID;
        target.group4ID = source.group4ID;
        target.group5ID = source.group5ID;
        target.group6ID = source.group6ID;
        target.group7ID = source.group7ID;
        target.group8ID = source.group8ID;
        target.value1 = source.value1;
        target.value2 = source.value2;
        target.value3 = source.value3;
        target.value4 = source.value4;
        target.wiringType = source.wiringType;
        target.otaFlag = source.otaFlag;
        target.controlType = source.controlType;
        // A single save runs after all fields are copied, so one write carries the whole update.
        MeshDeviceDao.getDefaultInstance().saveRecord(target);
    }

    @Override
    public DeviceRecord copyRecord(DeviceRecord object) {
        return DeviceRecord.copy(object);
    }

    @Override
    public DeviceRecord findRecord(DeviceRecord record, DBRecType st) {
        // The lookup key is userId plus the record's own sceneUniId and placeUniId, and st picks
        // which sync-state copy is wanted; callers in this class treat a null result as no match.
        return MeshDeviceDao.getDefaultInstance().findByMac(userId, record.sceneUniId, record.placeUniId, st);
    }

    @Override
    public void changeType(DeviceRecord object, DBRecType recordType) {
        // Only the state tag changes; content fields are left as they are, and the row is saved at
        // once.
        object.recType = recordType;
        MeshDeviceDao.getDefaultInstance().saveRecord(object);
    }

    @Override
    public void setStatusAndType(DeviceRecord object, boolean option, DBRecType recordType) {
        object.recType = recordType;
        // For devices the plan's boolean is stored in powerOn, alongside the new state.
        object.powerOn = option;
        MeshDeviceDao.getDefaultInstance().saveRecord(object);
    }

    @Override
    public void setDirtyAndType(DeviceRecord object, DBRecType recType, boolean value) {
        object.recType = recType;
        // For devices the dirty value is stored in hidden.
        object.hidden = value;
        MeshDeviceDao.getDefaultInstance().saveRecord(object);
    }

    @Override
    public ArrayList<DeviceRecord> getUpdatedRemote() {
        ArrayList<DeviceRecord> records = MeshDeviceDao.getDefaultInstance().getDevices(userId, meshId, DBRecType.RemoteStartedSynchState);
        ArrayList<DeviceRecord> updated = new ArrayList<>();

        for (DeviceRecord record: records) {
            // A row with no LastSynched partner is skipped here rather than counted as updated.
            // Example: if the remote working state holds rows A and B, and only A has a
            // LastSynched partner that differs from it, the result is [A].
            DeviceRecord rec = MeshDeviceDao.getDefaultInstance().findByMac(userId, meshId, record.placeUniId, DBRecType.LastSynched);
            if (rec != null && rec.differsFrom(record)) {
                updated.add(record);
            }
        }
        return updated;
    }

    @Override
    public ArrayList<DeviceRecord> getAddedRemote() {
        // Choosing new rows is left to the DAO query for this user, mesh and state.
        return MeshDeviceDao.getDefaultInstance().getAddedDevices(userId, meshId, DBRecType.RemoteStartedSynchState);
    }

    @Override
    public ArrayList<DeviceRecord> getRemovedRemote() {
        return MeshDeviceDao.getDefaultInstance().getDeletedDevices(userId, meshId, DBRecType.RemoteStartedSynchState);
    }

    @Override
    public ArrayList<DeviceRecord> getUpdatedLocal() {
        ArrayList<DeviceRecord> records = MeshDeviceDao.getDefaultInstance().getDevices(userId, meshId, DBRecType.LocalStartedSynchState);
        ArrayList<DeviceRecord> added = new ArrayList<>();
        for (DeviceRecord current :  records) {
            // Same pairing as getUpdatedRemote, but over the local working state; the list name
            // added holds updated rows.
            DeviceRecord rec = MeshDeviceDao.getDefaultInstance().findByMac(userId, meshId, current.placeUniId, DBRecType.LastSynched);
            if (rec != null && rec.differsFrom(current)) {
                added.add(current);
            }
        }
        return added;
    }

    @Override
    public ArrayList<DeviceRecord> getAddedLocal() {
        return MeshDeviceDao.getDefaultInstance().getAddedDevices(userId, meshId, DBRecType.LocalStartedSynchState);
    }

    @Override
    public ArrayList<DeviceRecord> getRemovedLocal() {
        return MeshDeviceDao.getDefaultInstance().getDeletedDevices(userId, meshId, DBRecType.LocalStartedSynchState);
    }

    @Override
    public ApiResult<Boolean> deleteOnServer(DeviceRecord updated) {
        // The server delete is keyed by both sceneUniId and placeUniId, matching the local lookup
        // key.
        return MeshWebService.deleteDevice(updated.sceneUniId, updated.placeUniId);
    }
}
