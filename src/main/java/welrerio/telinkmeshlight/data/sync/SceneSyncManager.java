/*
 * Reconciles the scene detail items of one mesh between the local SceneDeviceDetailsDao store and
 * the list from MeshWebService, by filling in the DataSynchronizer hooks. Local and server items
 * are paired by a case-insensitive compare of their scene unique IDs. Copies in either direction
 * move the identity, device and value fields. New rows store the sync state as the numeric
 * DBRecType value in mode and the mark in checked. The DAO is fetched from context on each call,
 * and onSyncComplete purges rows flagged for removal.
 */
package welrerio.telinkmeshlight.data.sync;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import welrerio.telinkmeshlight.WebService.Result.ApiResult;
import welrerio.telinkmeshlight.WebService.models.SOSceneDetailItem;
import welrerio.telinkmeshlight.data.DBRecType;
import welrerio.telinkmeshlight.data.SceneDeviceDetailsDao;
import welrerio.telinkmeshlight.data.model.SceneItem2;
import welrerio.telinkmeshlight.net.MeshWebService;

public class SceneSyncManager extends DataSynchronizer<SceneItem2, SOSceneDetailItem> {
    /**
     * Passed as the place key to queryByPlaceUniId and the server fetch, and handed on to
     * SceneSyncTask.
     */
    private String meshId;

    public SceneSyncManager(Context context, String meshId) {
        super(context);
        this.meshId = meshId;
    }

    @Override
    public SOSceneDetailItem findMatchingRemote(SceneItem2 local, List<SOSceneDetailItem> remoteList) {
        for (SOSceneDetailItem remote : remoteList) {
            // The first match wins, and letter case is ignored; returns null when nothing matches
            // or the list is empty.
            if (remote.sceneUniId.equalsIgnoreCase(local.uniId))
                return remote;
        }
        return null;
    }

    @Override
    public void markDeleted(SceneItem2 item, boolean flag) {
        // The flag is stored in deleted, and the record is saved at once.
        item.deleted = flag;
        SceneDeviceDetailsDao.getInstance(context).saveRecord(item);
    }

    @Override
    public void onSyncComplete() {
        // Runs after the sync pass and removes the rows the DAO treats as pending deletion.
        SceneDeviceDetailsDao.getInstance(context).deleteToDelete();
    }

    @Override
    public ArrayList<SceneItem2> loadRecords(DBRecType recType) {
        // Rows are selected through queryByPlaceUniId using meshId and the requested state.
        return SceneDeviceDetailsDao.getInstance(context).queryByPlaceUniId(meshId, recType);
    }

    @Override
    public SyncPlan createSyncPlan() {
        return new SceneSyncTask(context, meshId);
    }

    @Override
    public ApiResult<List<SOSceneDetailItem>> fetchRemoteList() {
        return MeshWebService.getSceneDetailItems(meshId);
    }

    @Override
    public boolean needsUpdate(SceneItem2 item1, SceneItem2 item2) {
        // Compares two local items with differsFrom, while isChangedFromRemote uses
        // differsFromItem against the server model.
        return item1.differsFrom(item2);
    }

    @Override
    public boolean isChangedFromRemote(SceneItem2 item, SOSceneDetailItem remote) {
        return item.differsFromItem(remote);
    }

    @Override
    public void updateRecord(SceneItem2 target, SceneItem2 source) {
        target.masterUniId = source.masterUniId;
        // uniId and placeUniId are copied too, so the target takes on the source's identity as
        // well as its content; mode, checked and modified stay as they were.
        target.uniId = source.uniId;
        target.placeUniId = source.placeUniId;
        target.deviceType = source.deviceType;
        target.type = source.type;
        target.wiringType = source.wiringType;
        target.meshAddress = source.meshAddress;
        target.createdDate = source.createdDate;
        target.modeType = source.modeType;
        target.value1 = source.value1;
        target.value2 = source.value2;
        target.value3 = source.value3;
        target.value4 = source.value4;
        target.value5 = source.value5;
        SceneDeviceDetailsDao.getInstance(context).saveRecord(target);
    }

    @Override
    public void updateFromServer(SOSceneDetailItem remote, SceneItem2 local) {
        // When nothing differs, the method returns before writing, which avoids a needless save.
        if (!local.differsFromItem(remote)) return;

        local.masterUniId = remote.masterUniID;
        local.uniId = remote.sceneUniId;
        local.placeUniId = remote.placeUniId;
        local.deviceType = remote.deviceType;
        local.type = remote.type;
        local.wiringType = remote.wiringType;
        local.meshAddress = remote.meshAddress;
        // The server's lastUpdateDate is stored in createdDate, as in createRemoteRecord.
        local.createdDate = remote.lastUpdateDate;
        local.modeType = remote.modeType;
        local.value1 = remote.value1;
        local.value2 = remote.value2;
        local.value3 = remote.value3;
        local.value4 = remote.value4;
        local.value5 = remote.value5;

        SceneDeviceDetailsDao.getInstance(context).saveRecord(local);
    }

    @Override
    public void createLocalRecord(SceneItem2 item, DBRecType recType, boolean mark) {
        SceneItem2 add = SceneItem2.copy(item);
        // mode holds the numeric value of the DBRecType, and checked holds the mark.
        add.mode = recType.getValue();
        add.checked = mark;
        SceneDeviceDetailsDao.getInstance(context).saveRecord(add);
    }

    @Override
    public void createRemoteRecord(SOSceneDetailItem remote, DBRecType recType, boolean mark) {
        // A new item is built field by field with the same mapping as updateFromServer, then
        // tagged with the state and mark.
        SceneItem2 add = new SceneItem2();
        add.masterUniId = remote.masterUniID;
        add.uniId = remote.sceneUniId;
        add.placeUniId = remote.placeUniId;
        add.deviceType = remote.deviceType;
        add.type = remote.type;
        add.wiringType = remote.wiringType;
        add.meshAddress = remote.meshAddress;
        add.createdDate = remote.lastUpdateDate;
        add.modeType = remote.modeType;
        add.value1 = remote.value1;
        add.value2 = remote.value2;
        add.value3 = remote.value3;
        add.value4 = remote.value4;
        add.value5 = remote.value5;
        add.mode = recType.getValue();
        add.checked = mark;
        SceneDeviceDetailsDao.getInstance(context).saveRecord(add);
    }

    @Override
    public SceneItem2 findLocal(SceneItem2 item, DBRecType recType) {
        // The lookup key is the scene unique ID and the state only; meshId is not part of it.
        return SceneDeviceDetailsDao.getInstance(context).findByScene(item.uniId, recType);
    }

    @Override
    public SceneItem2 findRemote(SOSceneDetailItem item, DBRecType recType) {
        return SceneDeviceDetailsDao.getInstance(context).findByScene(item.sceneUniId, recType);
    }
}
