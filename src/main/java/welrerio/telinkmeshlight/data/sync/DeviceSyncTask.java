package welrerio.telinkmeshlight.data.sync;

import android.content.Context;

import java.util.ArrayList;

import welrerio.telinkmeshlight.WebService.Result.ApiResult;
import welrerio.telinkmeshlight.WebService.models.SOMeshDevice;
import welrerio.telinkmeshlight.data.DBRecType;
import welrerio.telinkmeshlight.data.MeshDeviceDao;
import welrerio.telinkmeshlight.data.model.DeviceRecord;
import welrerio.telinkmeshlight.net.MeshWebService;

/**
 * Sync plan for mesh devices of one user and mesh; every state change is written straight through
 * the device DAO.
 */
public class DeviceSyncTask extends SyncPlan<welrerio.telinkmeshlight.data.model.DeviceRecord>{
    String meshId;
    String userId;
    public DeviceSyncTask(Context context, String userId, String meshId) {
        super(context);
        this.userId = userId;
        this.meshId = meshId;
    }

    @Override
    public ApiResult<Boolean> pushToServer(DeviceRecord record) {
        return MeshWebService.saveDevice(SOMeshDevice.CreateSOMeshDeviceByMeshDevice(record));
    }

    /**
     * Copies only the listed content fields and saves the target; its recType, checked and
     * optionFlag stay as they were.
     */
    @Override
    public void updateFields(DeviceRecord target, DeviceRecord source) {
        target.displayName = source.displayName;
        target.deviceType = source.deviceType;
        target.firmwareVersion = source.firmwareVersion;
        target.meshAddress = source.meshAddress;
        target.wiringType = source.wiringType;
        target.productId = source.productId;
        target.lastUpdateDate = source.lastUpdateDate;
        target.hardwareVersion = source.hardwareVersion;
        target.controllerType = source.controllerType;
        target.iconIndex = source.iconIndex;
        target.sortIndex = source.sortIndex;
        target.groupAddress = source.groupAddress;
        target.roomUniId = source.roomUniId;
        target.colorMode = source.colorMode;
        target.brightness = source.brightness;
        target.colorTemperature = source.colorTemperature;
        target.warmWhite = source.warmWhite;
        target.coldWhite = source.coldWhite;
        target.speed = source.speed;
        target.extraData = source.extraData;
        target.sceneMode = source.sceneMode;
        MeshDeviceDao.getDefaultInstance().saveRecord(target);
    }

    @Override
    public DeviceRecord copyOf(DeviceRecord object) {
        return DeviceRecord.copy(object);
    }

    /**
     * Passes the record's sceneUniId in the second lookup argument, where the other queries in
     * this class pass meshId.
     */
    @Override
    public DeviceRecord findLocal(DeviceRecord record, DBRecType st) {
        return MeshDeviceDao.getDefaultInstance().findByMac(userId, record.sceneUniId, record.placeUniId, st);
    }

    /**
     * Each mark* method sets the state in memory and saves at once, so the database never lags the
     * object.
     */
    @Override
    public void markRecType(DeviceRecord object, DBRecType recordType) {
        object.recType = recordType;
        MeshDeviceDao.getDefaultInstance().saveRecord(object);
    }

    @Override
    public void markRecTypeWithFlag(DeviceRecord object, boolean option, DBRecType recordType) {
        object.recType = recordType;
        object.checked = option;
        MeshDeviceDao.getDefaultInstance().saveRecord(object);
    }

    @Override
    public void markRecTypeWithOption(DeviceRecord object, DBRecType recType, boolean value) {
        object.recType = recType;
        object.optionFlag = value;
        MeshDeviceDao.getDefaultInstance().saveRecord(object);
    }

    /**
     * A started remote row counts as updated only if a LastSynched row exists and differs from it.
     * Rows with no LastSynched row are skipped here.
     */
    @Override
    public ArrayList<DeviceRecord> getUpdatedRemote() {
        ArrayList<DeviceRecord> records = MeshDeviceDao.getDefaultInstance().getDevices(userId, meshId, DBRecType.RemoteStartedSynchState);
        ArrayList<DeviceRecord> updated = new ArrayList<>();

        for (DeviceRecord record: records) {
            // The LastSynched row is looked up by the started record's placeUniId within this user
            // and mesh.
            DeviceRecord rec = MeshDeviceDao.getDefaultInstance().findByMac(userId, meshId, record.placeUniId, DBRecType.LastSynched);
            if (rec != null && rec.differsFrom(record)) {
                updated.add(record);
            }
        }
        return updated;
    }

    @Override
    public ArrayList<DeviceRecord> getAddedRemote() {
        return MeshDeviceDao.getDefaultInstance().getAddedDevices(userId, meshId, DBRecType.RemoteStartedSynchState);
    }

    @Override
    public ArrayList<DeviceRecord> getRemovedRemote() {
        return MeshDeviceDao.getDefaultInstance().getDeletedDevices(userId, meshId, DBRecType.RemoteStartedSynchState);
    }

    /**
     * Same rule as getUpdatedRemote, applied to the local started rows.
     */
    @Override
    public ArrayList<DeviceRecord> getUpdatedLocal() {
        ArrayList<DeviceRecord> records = MeshDeviceDao.getDefaultInstance().getDevices(userId, meshId, DBRecType.LocalStartedSynchState);
        ArrayList<DeviceRecord> added = new ArrayList<>();
        for (DeviceRecord current :  records) {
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

    /**
     * The server delete is keyed by both the scene and place IDs of the record.
     */
    @Override
    public ApiResult<Boolean> deleteRemote(DeviceRecord updated) {
        return MeshWebService.deleteDevice(updated.sceneUniId, updated.placeUniId);
    }
}
