/*
 * Supplies the scene-item steps a SyncPlan runs against SceneDeviceDetailsDao and MeshWebService
 * for one mesh. It lists items in the remote and local working states, reports updated, added and
 * removed ones, copies content between items, and retags them by writing the numeric DBRecType
 * into mode. An updated item is one whose LastSynched partner, found by scene unique ID, differs
 * from it. Each method that changes an item saves it through the DAO before returning.
 */
package welrerio.telinkmeshlight.data.sync;

import android.content.Context;

import java.util.ArrayList;

import welrerio.telinkmeshlight.WebService.Result.ApiResult;
import welrerio.telinkmeshlight.WebService.models.SOSceneDetailItem;
import welrerio.telinkmeshlight.data.DBRecType;
import welrerio.telinkmeshlight.data.SceneDeviceDetailsDao;
import welrerio.telinkmeshlight.data.model.SceneItem2;
import welrerio.telinkmeshlight.net.MeshWebService;

public class SceneSyncTask extends SyncPlan<SceneItem2> {
    /**
     * Place key for the list queries; findRecord and the LastSynched lookups use only the scene
     * unique ID.
     */
    private String meshId;

    public SceneSyncTask(Context context, String meshId) {
        super(context);
        this.meshId = meshId;
    }

    @Override
    public ApiResult<Boolean> createOnServer(SceneItem2 object) {
        // The item is converted to the server model before sending, and the local row is not
        // changed here.
        return MeshWebService.addSceneItem(SOSceneDetailItem
                .createSOSceneDetailItemBySceneDetailItem(object));
    }

    /**
     * Copies content and identity fields, then saves. mode, checked and modified on the target
     * are kept.
     */
    @Override
    public void updateFields(SceneItem2 target, SceneItem2 source) {
        target.masterUniId = source.masterUniId;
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
    public SceneItem2 copyRecord(SceneItem2 object) {
        return SceneItem2.copy(object);
    }

    @Override
    public SceneItem2 findRecord(SceneItem2 item, DBRecType recType) {
        // Looks up by scene unique ID and state, with no mesh filter.
        return SceneDeviceDetailsDao.getInstance(context).findByScene(item.uniId, recType);
    }

    @Override
    public void changeType(SceneItem2 object, DBRecType recType) {
        // The state is stored as its numeric value in mode.
        object.mode = recType.getValue();
        SceneDeviceDetailsDao.getInstance(context).saveRecord(object);
    }

    @Override
    public void setStatusAndType(SceneItem2 object, boolean flag, DBRecType recType) {
        object.mode = recType.getValue();
        // For scene items the plan's boolean is stored in checked.
        object.checked = flag;
        SceneDeviceDetailsDao.getInstance(context).saveRecord(object);
    }

    @Override
    public void setDirtyAndType(SceneItem2 object, DBRecType recType, boolean value) {
        object.mode = recType.getValue();
        // For scene items the dirty value is stored in modified.
        object.modified = value;
        SceneDeviceDetailsDao.getInstance(context).saveRecord(object);
    }

    @Override
    public ArrayList<SceneItem2> getUpdatedRemote() {
        ArrayList<SceneItem2> results = SceneDeviceDetailsDao.getInstance(context)
                        .queryByPlaceUniId(meshId, DBRecType.RemoteStartedSynchState
                        );

        ArrayList<SceneItem2> updated = new ArrayList<>();
        for (SceneItem2 item : results) {
            // An item with no LastSynched partner is skipped. Example: if the remote working state
            // holds items X and Y, and only Y has a partner that differs, the result is [Y].
            SceneItem2 current = SceneDeviceDetailsDao.getInstance(context)
                    .findByScene(item.uniId, DBRecType.LastSynched);

            if (current != null && current.differsFrom(item)) {
                updated.add(item);
            }
        }

        return updated;
    }

    @Override
    public ArrayList<SceneItem2> getAddedRemote() {
        // Choosing new items is left to the DAO query for this place key and state.
        return SceneDeviceDetailsDao.getInstance(context)
                .queryAddedByPlace(meshId, DBRecType.RemoteStartedSynchState);
    }

    @Override
    public ArrayList<SceneItem2> getRemovedRemote() {
        return SceneDeviceDetailsDao.getInstance(context)
                .queryDeletedByPlace(meshId, DBRecType.RemoteStartedSynchState);
    }

    @Override
    public ArrayList<SceneItem2> getUpdatedLocal() {
        ArrayList<SceneItem2> results = SceneDeviceDetailsDao.getInstance(context)
                .queryByPlaceUniId(meshId, DBRecType.LocalStartedSynchState);

        ArrayList<SceneItem2> updated = new ArrayList<>();
        for (SceneItem2 item : results) {
            // Same pairing as getUpdatedRemote, but over the local working state.
            SceneItem2 current = SceneDeviceDetailsDao.getInstance(context)
                    .findByScene(item.uniId, DBRecType.LastSynched);

            if (current != null && current.differsFrom(item))
                updated.add(item);
        }

        return updated;
    }

    @Override
    public ArrayList<SceneItem2> getAddedLocal() {
        return SceneDeviceDetailsDao.getInstance(context)
                .queryAddedByPlace(meshId, DBRecType.LocalStartedSynchState);
    }

    @Override
    public ArrayList<SceneItem2> getRemovedLocal() {
        return SceneDeviceDetailsDao.getInstance(context)
                .queryDeletedByPlace(meshId, DBRecType.LocalStartedSynchState);
    }

    @Override
    public ApiResult<Boolean> deleteOnServer(SceneItem2 updated) {
        // The server delete needs only the scene unique ID.
        return MeshWebService.deleteSceneItem(updated.uniId);
    }
}
