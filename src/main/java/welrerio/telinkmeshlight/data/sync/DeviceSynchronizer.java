/*
 * Adapts DataSynchronizer to mesh devices stored through MeshDeviceDao and fetched from
 * MeshWebService for one user and place. Records are matched by MAC address: createRemoteRecord
 * stores the server's macAddress in the record's placeUniId field, and findRemote, findLocal and
 * findMatchingRemote all look it up there. Server data is copied field by field into records, and
 * local-to-local updates copy the same field set. The deletion mark is kept in the locked field,
 * and the locked flag passed to the create methods is kept in powerOn. After a sync,
 * MeshDeviceDao.deleteMarked() runs, and the plan comes from DeviceSyncTask.
 */
package welrerio.telinkmeshlight.data.sync;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import welrerio.telinkmeshlight.WebService.Result.ApiResult;
import welrerio.telinkmeshlight.WebService.models.SOMeshDevice;
import welrerio.telinkmeshlight.data.DBRecType;
import welrerio.telinkmeshlight.data.MeshDeviceDao;
import welrerio.telinkmeshlight.data.model.DeviceRecord;
import welrerio.telinkmeshlight.net.MeshWebService;

public class DeviceSynchronizer extends DataSynchronizer<DeviceRecord, SOMeshDevice> {
    /**
     * userId and placeUniId scope every DAO query and server call this class makes.
     */
    private String userId;
    private String placeUniId;

    public DeviceSynchronizer(Context ctx, String uid, String puid) {
        super(ctx);
        this.userId = uid;
        this.placeUniId = puid;
    }

    @Override
    public ArrayList<DeviceRecord> loadRecords(DBRecType ts) {
        return MeshDeviceDao.getDefaultInstance().getDevices(this.userId, this.placeUniId, ts);
    }

    @Override
    public DeviceRecord findRemote(SOMeshDevice record, DBRecType ts) {
        // Looks up by the server's macAddress, the same value createRemoteRecord writes into
        // placeUniId.
        return MeshDeviceDao.getDefaultInstance().findByMac(this.userId, this.placeUniId, record.macAddress, ts);
    }

    @Override
    public DeviceRecord findLocal(DeviceRecord record, DBRecType ts) {
        // Passes the record's placeUniId as the MAC key, since that field holds the MAC for rows
        // built from server data.
        return MeshDeviceDao.getDefaultInstance().findByMac(this.userId, this.placeUniId, record.placeUniId, ts);
    }

    @Override
    public ApiResult<List<SOMeshDevice>> fetchRemoteList() {
        return MeshWebService.getDevices(this.placeUniId, this.userId);
    }

    @Override
    public boolean isChangedFromRemote(DeviceRecord record, SOMeshDevice sourceDevice) {
        return record.differsFromDevice(sourceDevice);
    }

    @Override
    public void updateFromServer(SOMeshDevice remote, DeviceRecord dbRecord) {
        // The same test as isChangedFromRemote runs again here, so calling this directly on an
        // unchanged record saves nothing.
        if (dbRecord.differsFromDevice(remote)) {
            dbRecord.displayName = remote.displayName;
            dbRecord.meshName = remote.meshName;
            dbRecord.meshAddress = remote.meshAddress;
            dbRecord.meshUUID = remote.meshUUID;
            dbRecord.deviceType = remote.deviceType;
            dbRecord.versionNum = remote.versionNum;
            dbRecord.firmwareRevision = remote.firmwareRevision;
            dbRecord.lastUpdateDate = remote.lastUpdateDate;
            dbRecord.group1ID = remote.group1ID;
            dbRecord.group2ID = remote.group2ID;
            dbRecord.group3ID = remote.group3ID;
            dbRecord.group4ID = remote.group4ID;
            dbRecord.group5ID = remote.group5ID;
            dbRecord.group6ID = remote.group6ID;
            dbRecord.group7ID = remote.group7ID;
            dbRecord.group8ID = remote.group8ID;
            dbRecord.value1 = remote.value1;
            dbRecord.value2 = remote.value2;
            dbRecord.value3 = remote.value3;
            dbRecord.value4 = remote.value4;
            dbRecord.wiringType = remote.wiringType;
            dbRecord.controlType = remote.controlType;
            dbRecord.otaFlag = remote.otaFlag;
            // Identity fields (uniId, sceneUniId, placeUniId) and the locked and powerOn flags are
            // left untouched by this update.
            MeshDeviceDao.getDefaultInstance().saveRecord(dbRecord);
        }
    }

    @Override
    public boolean needsUpdate(DeviceRecord dbRecord, DeviceRecord localEntity) {
        return dbRecord.differsFrom(localEntity);
    }

    @Override
    public void markDeleted(DeviceRecord record, boolean isDeleted) {
        // The deletion mark goes into the locked field and is saved at once.
        record.locked = isDeleted;
        MeshDeviceDao.getDefaultInstance().saveRecord(record);
    }

    @Override
    public SOMeshDevice findMatchingRemote(DeviceRecord localEntity, List<SOMeshDevice> remoteList) {
        for (SOMeshDevice device : remoteList) {
            // The comparison ignores case, so for example "AA:BB" on the server matches "aa:bb"
            // stored locally; the first match in list order wins.
            if (device.macAddress.equalsIgnoreCase(localEntity.placeUniId)) {
                return device;
            }
        }
        return null;
    }

    @Override
    public void updateRecord(DeviceRecord dbRecord, DeviceRecord localEntity) {
        // Copies the same fields as updateFromServer, from one stored record to another, without
        // checking first whether they differ.
        dbRecord.displayName = localEntity.displayName;
        dbRecord.meshName = localEntity.meshName;
        dbRecord.meshAddress = localEntity.meshAddress;
        dbRecord.meshUUID = localEntity.meshUUID;
        dbRecord.deviceType = localEntity.deviceType;
        dbRecord.versionNum = localEntity.versionNum;
        dbRecord.firmwareRevision = localEntity.firmwareRevision;
        dbRecord.lastUpdateDate = localEntity.lastUpdateDate;
        dbRecord.group1ID = localEntity.group1ID;
        dbRecord.group2ID = localEntity.group2ID;
        dbRecord.group3ID = localEntity.group3ID;
        dbRecord.group4ID = localEntity.group4ID;
        dbRecord.group5ID = localEntity.group5ID;
        dbRecord.group6ID = localEntity.group6ID;
        dbRecord.group7ID = localEntity.group7ID;
        dbRecord.group8ID = localEntity.group8ID;
        dbRecord.value1 = localEntity.value1;
        dbRecord.value2 = localEntity.value2;
        dbRecord.value3 = localEntity.value3;
        dbRecord.value4 = localEntity.value4;
        dbRecord.wiringType = localEntity.wiringType;
        dbRecord.controlType = localEntity.controlType;
        dbRecord.otaFlag = localEntity.otaFlag;
        MeshDeviceDao.getDefaultInstance().saveRecord(dbRecord);
    }

    @Override
    public void createLocalRecord(DeviceRecord localEntity, DBRecType ts, boolean locked) {
        // Sets recType and powerOn on the object DeviceRecord.copy returns, then saves it.
        DeviceRecord copy = DeviceRecord.copy(localEntity);
        copy.recType = ts;
        // powerOn carries the locked flag, the same field createRemoteRecord sets.
        copy.powerOn = locked;
        MeshDeviceDao.getDefaultInstance().saveRecord(copy);
    }

    @Override
    public void createRemoteRecord(SOMeshDevice remote, DBRecType ts, boolean locked) {
        DeviceRecord dbRecord = new DeviceRecord();
        // The server's userID goes into uniId, placeUniID into sceneUniId, and macAddress into
        // placeUniId; the lookup methods above depend on this mapping.
        dbRecord.uniId = remote.userID;
        dbRecord.sceneUniId = remote.placeUniID;
        dbRecord.placeUniId = remote.macAddress;
        dbRecord.displayName = remote.displayName;
        dbRecord.meshName = remote.meshName;
        dbRecord.meshAddress = remote.meshAddress;
        dbRecord.meshUUID = remote.meshUUID;
        dbRecord.deviceType = remote.deviceType;
        dbRecord.versionNum = remote.versionNum;
        dbRecord.firmwareRevision = remote.firmwareRevision;
        dbRecord.lastUpdateDate = remote.lastUpdateDate;
        dbRecord.group1ID = remote.group1ID;
        dbRecord.group2ID = remote.group2ID;
        dbRecord.group3ID = remote.group3ID;
        dbRecord.group4ID = remote.group4ID;
        dbRecord.group5ID = remote.group5ID;
        dbRecord.group6ID = remote.group6ID;
        dbRecord.group7ID = remote.group7ID;
        dbRecord.group8ID = remote.group8ID;
        dbRecord.value1 = remote.value1;
        dbRecord.value2 = remote.value2;
        dbRecord.value3 = remote.value3;
        dbRecord.value4 = remote.value4;
        dbRecord.wiringType = remote.wiringType;
        dbRecord.controlType = remote.controlType;
        dbRecord.otaFlag = remote.otaFlag;
        dbRecord.recType = ts;
        dbRecord.powerOn = locked;
        MeshDeviceDao.getDefaultInstance().saveRecord(dbRecord);
    }

    @Override
    public void onSyncComplete() {
        // Runs once per completed sync, after both plan passes.
        MeshDeviceDao.getDefaultInstance().deleteMarked();
    }

    @Override
    public SyncPlan createSyncPlan() {
        // The plan receives the same context, user and place that scope this synchronizer.
        return new DeviceSyncTask(this.context, this.userId, this.placeUniId);
    }
}
