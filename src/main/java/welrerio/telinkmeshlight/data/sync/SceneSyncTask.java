package welrerio.telinkmeshlight.data.sync;

import android.content.Context;

import java.util.ArrayList;

import welrerio.telinkmeshlight.WebService.Result.ApiResult;
import welrerio.telinkmeshlight.WebService.models.SOSceneDetailItem;
import welrerio.telinkmeshlight.data.DBRecType;
import welrerio.telinkmeshlight.data.SceneDeviceDetailsDao;
import welrerio.telinkmeshlight.data.model.SceneDetailItem;
import welrerio.telinkmeshlight.net.MeshWebService;

/**
 * Sync plan for scene detail items of one mesh. The record type is kept in the item's mode field
 * as a number.
 */
public class SceneSyncTask extends SyncPlan<SceneDetailItem> {
    private String meshId;

    public SceneSyncTask(Context context, String meshId) {
        super(context);
        this.meshId = meshId;
    }

    /**
     * Sends the item through addSceneItem after converting it to the server model.
     */
    @Override
    public ApiResult<Boolean> pushToServer(SceneDetailItem object) {
        return MeshWebService.addSceneItem(SOSceneDetailItem
                .createSOSceneDetailItemBySceneDetailItem(object));
    }

    /**
     * Copies content and identity fields, then saves. mode, checked and optionFlag on the target
     * are kept.
     */
    @Override
    public void updateFields(SceneDetailItem target, SceneDetailItem source) {
        target.masterUniId = source.masterUniId;
        target.uniId = source.uniId;
        target.placeUniId = source.placeUniId;
        target.deviceType = source.deviceType;
        target.type = source.type;
        target.wiringType = source.wiringType;
        target.meshAddress = source.meshAddress;
        target.lastUpdateDate = source.lastUpdateDate;
        target.modeType = source.modeType;
        target.value1 = source.value1;
        target.value2 = source.value2;
        target.value3 = source.value3;
        target.value4 = source.value4;
        target.value5 = source.value5;
        SceneDeviceDetailsDao.getInstance(context).saveRecord(target);
    }

    @Override
    public SceneDetailItem copyOf(SceneDetailItem object) {
        return SceneDetailItem.copy(object);
    }

    @Override
    public SceneDetailItem findLocal(SceneDetailItem item, DBRecType recType) {
        return SceneDeviceDetailsDao.getInstance(context).findByScene(item.uniId, recType);
    }

    /**
     * Each mark* method writes the numeric value of recType into mode and saves at once.
     */
    @Override
    public void markRecType(SceneDetailItem object, DBRecType recType) {
        object.mode = recType.getValue();
        SceneDeviceDetailsDao.getInstance(context).saveRecord(object);
    }

    @Override
    public void markRecTypeWithFlag(SceneDetailItem object, boolean flag, DBRecType recType) {
        object.mode = recType.getValue();
        object.checked = flag;
        SceneDeviceDetailsDao.getInstance(context).saveRecord(object);
    }

    @Override
    public void markRecTypeWithOption(SceneDetailItem object, DBRecType recType, boolean value) {
        object.mode = recType.getValue();
        object.optionFlag = value;
        SceneDeviceDetailsDao.getInstance(context).saveRecord(object);
    }

    /**
     * A started remote item counts as updated only if a LastSynched item with the same scene ID
     * exists and differs from it.
     */
    @Override
    public ArrayList<SceneDetailItem> getUpdatedRemote() {
        ArrayList<SceneDetailItem> results = SceneDeviceDetailsDao.getInstance(context)
                        .queryByPlaceUniId(meshId, DBRecType.RemoteStartedSynchState
                        );

        ArrayList<SceneDetailItem> updated = new ArrayList<>();
        for (SceneDetailItem item : results) {
            // Looked up by scene ID alone, so a LastSynched item from any mesh with that ID is
            // used.
            SceneDetailItem current = SceneDeviceDetailsDao.getInstance(context)
                    .findByScene(item.uniId, DBRecType.LastSynched);

            if (current != null && current.differsFrom(item)) {
                updated.add(item);
            }
        }

        return updated;
    }

    @Override
    public ArrayList<SceneDetailItem> getAddedRemote() {
        return SceneDeviceDetailsDao.getInstance(context)
                .queryAddedByPlace(meshId, DBRecType.RemoteStartedSynchState);
    }

    @Override
    public ArrayList<SceneDetailItem> getRemovedRemote() {
        return SceneDeviceDetailsDao.getInstance(context)
                .queryDeletedByPlace(meshId, DBRecType.RemoteStartedSynchState);
    }

    /**
     * Same rule as getUpdatedRemote, applied to the local started rows.
     */
    @Override
    public ArrayList<SceneDetailItem> getUpdatedLocal() {
        ArrayList<SceneDetailItem> results = SceneDeviceDetailsDao.getInstance(context)
                .queryByPlaceUniId(meshId, DBRecType.LocalStartedSynchState);

        ArrayList<SceneDetailItem> updated = new ArrayList<>();
        for (SceneDetailItem item : results) {
            SceneDetailItem current = SceneDeviceDetailsDao.getInstance(context)
                    .findByScene(item.uniId, DBRecType.LastSynched);

            if (current != null && current.differsFrom(item))
                updated.add(item);
        }

        return updated;
    }

    @Override
    public ArrayList<SceneDetailItem> getAddedLocal() {
        return SceneDeviceDetailsDao.getInstance(context)
                .queryAddedByPlace(meshId, DBRecType.LocalStartedSynchState);
    }

    @Override
    public ArrayList<SceneDetailItem> getRemovedLocal() {
        return SceneDeviceDetailsDao.getInstance(context)
                .queryDeletedByPlace(meshId, DBRecType.LocalStartedSynchState);
    }

    /**
     * The server delete is keyed by the scene ID alone.
     */
    @Override
    public ApiResult<Boolean> deleteRemote(SceneDetailItem updated) {
        return MeshWebService.deleteSceneItem(updated.uniId);
    }
}
