/*
 * Works out which scene items changed between syncs for one scene and carries those changes out.
 * It compares DAO snapshots tagged RemoteStartedSynchState or LocalStartedSynchState against
 * LastSynched baseline rows matched by masterUniID. Creates and deletes are pushed to
 * MeshWebService. Every setter-style method saves its record through SceneItemDao before
 * returning.
 */
package welrerio.telinkmeshlight.data.sync;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import welrerio.telinkmeshlight.WebService.Result.ApiResult;
import welrerio.telinkmeshlight.WebService.models.SOSceneItem;
import welrerio.telinkmeshlight.data.DBRecType;
import welrerio.telinkmeshlight.data.SceneItemDao;
import welrerio.telinkmeshlight.data.model.SceneItem;
import welrerio.telinkmeshlight.net.MeshWebService;

public class SceneItemSyncSource extends SyncPlan<SceneItem> {
    /**
     * Scopes only the list queries; findRecord and the server calls go by masterUniID.
     */
    String sceneId;
    public SceneItemSyncSource(Context context, String sceneId) {
        super(context);
        this.sceneId = sceneId;
    }

    /**
     * Converts the local item to the server model before the add request; the ApiResult reports
     * success.
     */
    @Override
    public ApiResult<Boolean> createOnServer(SceneItem item) {
        return MeshWebService.addScene(SOSceneItem.createSOSceneItemBySceneItem(item));
    }

    /**
     * Copies the nine content fields from source into dest and saves dest; type and status flags
     * on dest are kept.
     */
    @Override
    public void updateFields(SceneItem dest, SceneItem source) {
        dest.masterUniID = source.masterUniID;
        dest.sceneName = source.sceneName;
        dest.createDate = source.createDate;
        dest.defaultColor = source.defaultColor;
        dest.fileMd5 = source.fileMd5;
        dest.fileFormat = source.fileFormat;
        dest.placeUniID = source.placeUniID;
        dest.lastUpdateDate = source.lastUpdateDate;
        dest.sceneAddress = source.sceneAddress;
        SceneItemDao.getInstance().saveRecord(dest);
    }

    @Override
    public SceneItem copyRecord(SceneItem source) {
        return SceneItem.copyOf(source);
    }

    @Override
    public SceneItem findRecord(SceneItem lastSynced, DBRecType type) {
        return SceneItemDao.getInstance().findByMasterAndType(lastSynced.masterUniID, type);
    }

    @Override
    public void changeType(SceneItem lastSynched, DBRecType type) {
        lastSynched.type = type.getValue();
        SceneItemDao.getInstance().saveRecord(lastSynched);
    }

    /**
     * Saves first, then, only for LocalCurrent, broadcasts ACTION_DOWNLOAD_PIC with the whole
     * saved record.
     */
    @Override
    public void setStatusAndType(SceneItem resource, boolean updated, DBRecType s_to_synch) {
        resource.type = s_to_synch.getValue();
        resource.isEnabled = updated;
        SceneItemDao.getInstance().saveRecord(resource);
        if (s_to_synch == DBRecType.LocalCurrent) {
            Intent intent = new Intent("ACTION_DOWNLOAD_PIC");
            intent.putExtra("SceneItem", resource);
            context.sendBroadcast(intent);
        }
    }

    @Override
    public void setDirtyAndType(SceneItem resource, DBRecType marked, boolean updated) {
        resource.type = marked.getValue();
        resource.isDirty = updated;
        SceneItemDao.getInstance().saveRecord(resource);

    }

    /**
     * Each remote snapshot item takes one DAO lookup for its LastSynched baseline. An item is
     * reported only when a baseline exists and differsFrom finds a difference; items with no
     * baseline are left out here.
     */
    @Override
    public ArrayList<SceneItem> getUpdatedRemote() {
        ArrayList<SceneItem> modified = new ArrayList<>();
        ArrayList<SceneItem> server_contacts = SceneItemDao.getInstance().listByPlaceAndType(sceneId, DBRecType.RemoteStartedSynchState);
        for (SceneItem server : server_contacts) {
            SceneItem last_synched_contact = SceneItemDao.getInstance().findByMasterAndType(server.masterUniID, DBRecType.LastSynched);
            if (last_synched_contact != null && last_synched_contact.differsFrom(server))
                modified.add(server);
        }

        return modified;
    }

    @Override
    public ArrayList<SceneItem> getAddedRemote() {
        return SceneItemDao.getInstance().queryAddedByPlace(sceneId, DBRecType.RemoteStartedSynchState);
    }

    @Override
    public ArrayList<SceneItem> getRemovedRemote() {
        return SceneItemDao.getInstance().queryDeletedByPlace(sceneId, DBRecType.RemoteStartedSynchState);
    }

    /**
     * Mirrors getUpdatedRemote, but over the LocalStartedSynchState snapshot.
     */
    @Override
    public ArrayList<SceneItem> getUpdatedLocal() {
        ArrayList<SceneItem> modified = new ArrayList<>();
        ArrayList<SceneItem> server_contacts = SceneItemDao.getInstance().listByPlaceAndType(sceneId, DBRecType.LocalStartedSynchState);
        for (SceneItem server : server_contacts) {
            SceneItem last_synched_contact = SceneItemDao.getInstance().findByMasterAndType(server.masterUniID, DBRecType.LastSynched);
            if (last_synched_contact != null && last_synched_contact.differsFrom(server))
                modified.add(server);
        }

        return modified;
    }

    @Override
    public ArrayList<SceneItem> getAddedLocal() {
        return SceneItemDao.getInstance().queryAddedByPlace(sceneId, DBRecType.LocalStartedSynchState);
    }

    @Override
    public ArrayList<SceneItem> getRemovedLocal() {
        return SceneItemDao.getInstance().queryDeletedByPlace(sceneId, DBRecType.LocalStartedSynchState);
    }

    /**
     * Deletes on the server using only masterUniID.
     */
    @Override
    public ApiResult<Boolean> deleteOnServer(SceneItem lastSyncedServerDeleted) {
        return MeshWebService.deleteScene(lastSyncedServerDeleted.masterUniID);
    }


}
