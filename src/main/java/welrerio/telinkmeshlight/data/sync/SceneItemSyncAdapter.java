/*
 * Connects the generic DataSynchronizer to scene items by supplying the scene-specific loading,
 * matching and saving steps. Local records for one scene are listed from SceneItemDao by record
 * type, and the server list comes from MeshWebService.getScenes. Local and server records are
 * paired by masterUniID, ignoring case. Each mutating method writes its result back through
 * SceneItemDao straight away. When a server change touches the picture fields, an
 * ACTION_DOWNLOAD_PIC broadcast is sent, and createSyncPlan returns a SceneItemSyncSource for the
 * same sceneId.
 */
package welrerio.telinkmeshlight.data.sync;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import welrerio.telinkmeshlight.WebService.Result.ApiResult;
import welrerio.telinkmeshlight.WebService.models.SOSceneItem;
import welrerio.telinkmeshlight.data.DBRecType;
import welrerio.telinkmeshlight.data.SceneItemDao;
import welrerio.telinkmeshlight.data.model.SceneItem;
import welrerio.telinkmeshlight.net.MeshWebService;

public class SceneItemSyncAdapter extends DataSynchronizer<SceneItem, SOSceneItem> {
    /**
     * Set once in the constructor and used as the scope for loadRecords, fetchRemoteList and the
     * plan built by createSyncPlan; the findLocal and findRemote lookups ignore it.
     */
    private String sceneId;

    public SceneItemSyncAdapter(Context context, String sceneId) {
        super(context);
        this.sceneId = sceneId;
    }

    /**
     * Hides the record rather than removing it: isHidden takes the given flag and the row is saved
     * at once.
     */
    @Override
    public void markDeleted(SceneItem localcontact, boolean valueToSee) {
        localcontact.isHidden = valueToSee;
        SceneItemDao.getInstance().saveRecord(localcontact);
    }

    /**
     * Runs after a sync pass and leaves removal of rows flagged for deletion to the DAO's
     * deleteToDelete.
     */
    @Override
    public void onSyncComplete() {
        SceneItemDao.getInstance().deleteToDelete();
    }

    @Override
    public ArrayList<SceneItem> loadRecords(DBRecType lastSyncedServer) {
        return SceneItemDao.getInstance().listByPlaceAndType(sceneId, lastSyncedServer);
    }

    @Override
    public SyncPlan<SceneItem> createSyncPlan() {
        return new SceneItemSyncSource(context, sceneId);
    }

    @Override
    public ApiResult<List<SOSceneItem>> fetchRemoteList() {
        return MeshWebService.getScenes(sceneId);
    }

    /**
     * Linear scan that returns the first server item whose masterUniID equals the local one,
     * ignoring case, for example "AB12" and "ab12"; returns null when nothing matches or the list
     * is empty.
     */
    @Override
    public SOSceneItem findMatchingRemote(SceneItem current, List<SOSceneItem> serverList) {
        for (SOSceneItem server : serverList) {
            if (server.masterUniID.equalsIgnoreCase(current.masterUniID))
                return server;
        }

        return null;
    }

    /**
     * Both change checks delegate to SceneItem.differsFrom, which is overloaded to accept either a
     * local SceneItem or a server SOSceneItem.
     */
    @Override
    public boolean needsUpdate(SceneItem currentItem, SceneItem serverItem) {
        return currentItem.differsFrom(serverItem);
    }

    @Override
    public boolean isChangedFromRemote(SceneItem currentItem, SOSceneItem serverItem) {
        return currentItem.differsFrom(serverItem);
    }

    /**
     * Copies the nine content fields but leaves type, isEnabled, isHidden and isDirty untouched,
     * so the record keeps its sync state; it is saved immediately.
     */
    @Override
    public void updateRecord(SceneItem lastSynchedItem, SceneItem lastSyncedServer) {
        lastSynchedItem.masterUniID = lastSyncedServer.masterUniID;
        lastSynchedItem.sceneName = lastSyncedServer.sceneName;
        lastSynchedItem.createDate = lastSyncedServer.createDate;
        lastSynchedItem.defaultColor = lastSyncedServer.defaultColor;
        lastSynchedItem.fileMd5 = lastSyncedServer.fileMd5;
        lastSynchedItem.fileFormat = lastSyncedServer.fileFormat;
        lastSynchedItem.placeUniID = lastSyncedServer.placeUniID;
        lastSynchedItem.lastUpdateDate = lastSyncedServer.lastUpdateDate;
        lastSynchedItem.sceneAddress = lastSyncedServer.sceneAddress;
        SceneItemDao.getInstance().saveRecord(lastSynchedItem);
    }

    /**
     * Returns early when nothing differs, so an unchanged item causes neither a save nor a
     * download broadcast.
     */
    @Override
    public void updateFromServer(SOSceneItem current, SceneItem lastSynch) {
        if (!lastSynch.differsFrom(current))
            return;
        // Picture changed on the server: request a new download
        if ((!TextUtils.isEmpty(current.fileMd5) && !current.fileMd5.equalsIgnoreCase(lastSynch.fileMd5)) || (TextUtils.isEmpty(current.fileMd5) && !TextUtils.isEmpty(lastSynch.fileMd5))
                || (!TextUtils.isEmpty(current.fileFormat) && !current.fileFormat.equalsIgnoreCase(lastSynch.fileFormat)) || (TextUtils.isEmpty(current.fileFormat) && !TextUtils.isEmpty(lastSynch.fileFormat))) {
            // The broadcast item carries only masterUniID, fileMd5 and fileFormat. It is sent when
            // the server value is non-empty and differs ignoring case, or is empty while the local
            // one is not; if both sides are empty, no download is sent.
            SceneItem sceneItem = new SceneItem();
            sceneItem.masterUniID = current.masterUniID;
            sceneItem.fileMd5 = current.fileMd5;
            sceneItem.fileFormat = current.fileFormat;
            Intent intent = new Intent("ACTION_DOWNLOAD_PIC");
            intent.putExtra("SceneItem", sceneItem);
            context.sendBroadcast(intent);
        }
        // Same nine fields as updateRecord; the server object names the address field sAddress,
        // and it maps onto sceneAddress.
        lastSynch.masterUniID = current.masterUniID;
        lastSynch.sceneName = current.sceneName;
        lastSynch.createDate = current.createDate;
        lastSynch.defaultColor = current.defaultColor;
        lastSynch.fileMd5 = current.fileMd5;
        lastSynch.fileFormat = current.fileFormat;
        lastSynch.placeUniID = current.placeUniID;
        lastSynch.lastUpdateDate = current.lastUpdateDate;
        lastSynch.sceneAddress = current.sAddress;
        SceneItemDao.getInstance().saveRecord(lastSynch);
    }

    @Override
    public void createLocalRecord(SceneItem lastSyncedServer, DBRecType type, boolean updated) {
        // type and isEnabled (addedBeforeCurrentSync) are set on the copy before saving, so the
        // state is written to copyOf's result.
        SceneItem lastSynced = SceneItem.copyOf(lastSyncedServer);
        lastSynced.type = type.getValue();
        lastSynced.isEnabled = updated;
        SceneItemDao.getInstance().saveRecord(lastSynced);
    }

    /**
     * Builds a new local row from a server item, tagged with the given record type and with
     * isEnabled set from the flag; isHidden and isDirty keep their defaults.
     */
    @Override
    public void createRemoteRecord(SOSceneItem current, DBRecType type, boolean updated) {
        SceneItem lastSynch = new SceneItem();
        lastSynch.masterUniID = current.masterUniID;
        lastSynch.sceneName = current.sceneName;
        lastSynch.createDate = current.createDate;
        lastSynch.defaultColor = current.defaultColor;
        lastSynch.fileMd5 = current.fileMd5;
        lastSynch.fileFormat = current.fileFormat;
        lastSynch.placeUniID = current.placeUniID;
        lastSynch.lastUpdateDate = current.lastUpdateDate;
        lastSynch.type = type.getValue();
        lastSynch.isEnabled = updated;
        lastSynch.sceneAddress = current.sAddress;
        SceneItemDao.getInstance().saveRecord(lastSynch);
    }

    /**
     * Both lookups run the same DAO query on masterUniID plus record type; neither is limited to
     * sceneId.
     */
    @Override
    public SceneItem findLocal(SceneItem lastSyncedServer, DBRecType type) {
        return SceneItemDao.getInstance().findByMasterAndType(lastSyncedServer.masterUniID, type);
    }

    @Override
    public SceneItem findRemote(SOSceneItem serverItem, DBRecType type) {
        return SceneItemDao.getInstance().findByMasterAndType(serverItem.masterUniID, type);
    }

}
