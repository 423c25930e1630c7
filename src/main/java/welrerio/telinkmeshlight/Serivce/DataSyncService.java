/*
 * Keeps the local mesh data in step with the server in the background. Broadcasts and a repeating
 * timer request a sync, and a small state machine decides whether to start now, wait five seconds
 * or queue the request. A worker thread then runs the place, device, group and scene synchronizers
 * in that order. The state and pending flags are guarded by the service's own monitor, and user
 * and place ids are read under placeLock so the worker sees a consistent pair. When the worker
 * finishes, afterSyncRunnable is posted to the main thread to reset the state and replay any
 * request that arrived during the run.
 */
package welrerio.telinkmeshlight.Serivce;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.Timer;
import java.util.TimerTask;

import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.Common.WelrerioLog;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.WebService.Result.RequestErrorException;
import welrerio.telinkmeshlight.WebService.Result.RequestErrorHandler;
import welrerio.telinkmeshlight.WebService.models.SOGroupInfo;
import welrerio.telinkmeshlight.WebService.models.SOMeshDevice;
import welrerio.telinkmeshlight.WebService.models.SOMeshPlace;
import welrerio.telinkmeshlight.WebService.models.SOSceneDetailItem;
import welrerio.telinkmeshlight.WebService.models.SOSceneItem;
import welrerio.telinkmeshlight.data.model.DeviceRecord;
import welrerio.telinkmeshlight.data.model.MeshGroup;
import welrerio.telinkmeshlight.data.model.MeshPlace;
import welrerio.telinkmeshlight.data.model.SceneItem;
import welrerio.telinkmeshlight.data.model.SceneItem2;
import welrerio.telinkmeshlight.data.sync.DataSynchronizer;
import welrerio.telinkmeshlight.data.sync.DeviceSynchronizer;
import welrerio.telinkmeshlight.data.sync.GroupSynchronizer;
import welrerio.telinkmeshlight.data.sync.PlaceSyncManager;
import welrerio.telinkmeshlight.data.sync.SceneItemSyncAdapter;
import welrerio.telinkmeshlight.data.sync.SceneSyncManager;
import welrerio.telinkmeshlight.net.IconLoader;
import welrerio.telinkmeshlight.net.service.RetrofitFactory;

public class DataSyncService extends Service {
    /**
     * NORMAL means idle, READY means a delayed start message is queued on syncHandler, and SYNC
     * means the worker thread is running; only NORMAL and READY let a handler message start a new
     * run.
     */
    private enum SyncState{
        NORMAL,
        SYNC,
        READY
    }
    private SyncState state = SyncState.NORMAL;

    private Context context;
    private String userId, placeId;
    /**
     * syncLock serialises whole sync runs so two worker threads never run the synchronizers at
     * once; placeLock guards userId, placeId and hasUserAndPlace.
     */
    private final Object syncLock = new Object();
    private final Object placeLock = new Object();
    private boolean hasUserAndPlace = false;
    /**
     * Set when a request arrives during SYNC and consumed by afterSyncRunnable, where
     * immediateSyncPending takes priority over delayedSyncPending.
     */
    private boolean delayedSyncPending = false;
    private boolean immediateSyncPending = false;

    /**
     * Runs on the main looper and treats every message the same, whatever its what value: it
     * starts a worker thread only if no sync is running, so a message handled during SYNC is
     * dropped.
     */
    private Handler syncHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            synchronized (DataSyncService.this) {
                if(syncHandler != null && (state == SyncState.NORMAL || state == SyncState.READY)) {
                    state = SyncState.SYNC;
                    // The state becomes SYNC before the thread starts, so a second message handled
                    // right after cannot start another run.
                    new Thread(syncRunnable).start();
                }
            }
        }
    };

    /**
     * Posted to the main thread when a run ends, including after an error; it returns the state to
     * NORMAL, then replays at most one queued request. Example: a delayed request and then an
     * immediate request during one run leave both flags true, and only one immediate restart
     * follows, with both flags cleared.
     */
    private final Runnable afterSyncRunnable = () -> {
        synchronized (DataSyncService.this) {
            WelrerioLog.logDebug("AfterSyncRunnable,check");
            state = SyncState.NORMAL;
            if(immediateSyncPending) {
                WelrerioLog.logDebug("AfterSyncRunnable,立即再同步！");
                immediateSyncPending = false;
                delayedSyncPending = false;
                if (syncHandler != null) {
                    syncHandler.sendEmptyMessage(0);
                }
            }
            else if(delayedSyncPending){
                WelrerioLog.logDebug("AfterSyncRunnable,5s后同步！");
                delayedSyncPending = false;
                // READY is restored so that later requests reschedule this pending message instead
                // of adding a second one.
                state = SyncState.READY;
                if (syncHandler != null) {
                    syncHandler.sendEmptyMessageDelayed(0, 5 * 1000);
                }
            }
        }
    };

    /**
     * Dispatches the four actions registered in onCreate; ACTION_SET_DATA with both extras missing
     * or empty makes updateAccount fall back to the stored preferences.
     */
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("DataSyncService","action = "+intent.getAction());
            if(intent.getAction() == null) {
                return;
            }
            switch (intent.getAction()) {
                case "ACTION_SET_DATA":
                    String id = intent.getStringExtra("AccountUserID");
                    String place = intent.getStringExtra("CurrentPlaceUniID");
                    updateAccount(id,place);
                    break;
                case "ACTION_DELAY":
                    delayStartSynchronize();
                    break;
                case "ACTION_IMMEDIATELY":
                    immediateSynchronize();
                    break;
                case "ACTION_DOWNLOAD_PIC":
                    SceneItem item = (SceneItem) intent.getSerializableExtra("SceneItem");
                    // A missing SceneItem extra is ignored.
                    if(item != null) uploadScenePic(item);
                    break;
            }
        }
    };

    private Timer timer;

    /**
     * Fired every three minutes on the Timer's own thread; because immediateSynchronize is
     * synchronized, these calls interleave safely with requests from the main thread.
     */
    private TimerTask refreshTimerTask = new TimerTask() {
        @Override
        public void run() {
            WelrerioLog.logDebug("TimerTask");
            immediateSynchronize();
        }
    };

    /**
     * Requests a sync five seconds out and debounces bursts: each call while READY clears the
     * queued messages and restarts the five-second wait, so the sync runs only after five seconds
     * without new requests. Nothing happens without a user and place, or while
     * PrefsManager.enabled is true.
     */
    private synchronized void delayStartSynchronize(){
        if(!hasUserAndPlace) return;

        if(PrefsManager.enabled) {
            return;
        }
        switch (state) {
            case NORMAL:
                WelrerioLog.logDebug("delayStartSynchronize,NORMAL,5s后开始同步");
                state = SyncState.READY;
                if (syncHandler != null) {
                    syncHandler.sendEmptyMessageDelayed(0, 5 * 1000);
                }
                break;
            case SYNC:
                WelrerioLog.logDebug("delayStartSynchronize,SYNC，正在同步中");
                delayedSyncPending = true;
                break;
            case READY:
                WelrerioLog.logDebug("delayStartSynchronize,READY，中断，延迟5秒");
                if (syncHandler != null) {
                    // Passing null removes every pending message and callback on syncHandler
                    // before the new delayed message is queued.
                    syncHandler.removeCallbacksAndMessages(null);
                    syncHandler.sendEmptyMessageDelayed(0, 5 * 1000);
                }
                break;
        }
    }

    /**
     * Requests a sync as soon as possible. It starts one at once when idle, cuts short the
     * five-second wait when READY, or sets a flag during a run so that afterSyncRunnable restarts
     * right after it.
     */
    private synchronized void immediateSynchronize(){
        if(!hasUserAndPlace) return;

        if(PrefsManager.enabled) {
            return;
        }
        switch (state) {
            case NORMAL:
                WelrerioLog.logDebug("immediateSynchronize,NORMAL，立即同步");
                if (syncHandler != null) {
                    syncHandler.sendEmptyMessage(0);
                }
                break;
            case SYNC:
                immediateSyncPending = true;
                break;
            case READY:
                WelrerioLog.logDebug("immediateSynchronize,READY，取消等待立即同步");
                if (syncHandler != null) {
                    syncHandler.removeCallbacksAndMessages(null);
                    syncHandler.sendEmptyMessage(0);
                }
                break;
        }
    }

    /**
     * Body of the worker thread. It copies the ids and the flag under placeLock, so updateAccount
     * can change them mid-run without mixing one account's user with another's place. It returns
     * early if any value or the base URL is empty, and the finally block still posts
     * afterSyncRunnable so the state leaves SYNC.
     */
    private final Runnable syncRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (syncLock) {
                String baseUrl = RetrofitFactory.getBaseUrl();
                String userID;
                String placeUniID;
                boolean flag;
                synchronized (placeLock) {
                    userID = DataSyncService.this.userId;
                    placeUniID = DataSyncService.this.placeId;
                    flag = DataSyncService.this.hasUserAndPlace;
                }
                try {
                    WelrerioLog.logDebug("==================================SyncRunnable,syncing");
                    WelrerioLog.logDebug("userID:" + userID + ",placeUniID=" + placeUniID + ",hasData=" + flag + ",url:" + baseUrl);

                    if (userID == null || userID.isEmpty() || placeUniID == null || placeUniID.isEmpty() || flag == false || baseUrl == null || baseUrl.isEmpty())
                        return;

                    //同步灯光信息
                    DataSynchronizer<MeshPlace,SOMeshPlace> placeSynchronizer = new PlaceSyncManager(context,userID);
                    // Places sync with only the user id, while devices, groups and scenes use the
                    // copied placeUniID; an exception from any synchronizer skips the rest and the
                    // refresh step below.
                    placeSynchronizer.sync();

                    DataSynchronizer<DeviceRecord,SOMeshDevice> deviceSynchronizer = new DeviceSynchronizer(context,userID,placeUniID);
                    deviceSynchronizer.sync();

                    DataSynchronizer<MeshGroup,SOGroupInfo> groupSynchronizer = new GroupSynchronizer(context,userID,placeUniID);
                    groupSynchronizer.sync();

                    DataSynchronizer<SceneItem, SOSceneItem> sceneItemSynchronizer = new SceneItemSyncAdapter(context,placeUniID);
                    sceneItemSynchronizer.sync();

                    DataSynchronizer<SceneItem2, SOSceneDetailItem> sceneSynchronizer = new SceneSyncManager(context,placeUniID);
                    sceneSynchronizer.sync();

                    // ConnectionManager reloads only the parts whose synchronizer reports
                    // isSynced(), and either scene synchronizer triggers the single reloadScenes
                    // call; these calls run on the worker thread.
                    if(ConnectionManager.getInstance() != null){
                        if (groupSynchronizer.isSynced()) {
                            WelrerioLog.logDebug("Group change");
                            ConnectionManager.getInstance().reloadGroups();
                        }

                        if (deviceSynchronizer.isSynced()) {
                            WelrerioLog.logDebug("Device change");
                            ConnectionManager.getInstance().refreshDevices();
                        }

                        if (placeSynchronizer.isSynced()) {
                            WelrerioLog.logDebug("Place change");
                            ConnectionManager.getInstance().refreshMeshPlace();
                        }

                        if (sceneItemSynchronizer.isSynced() || sceneSynchronizer.isSynced()) {
                            WelrerioLog.logDebug("Scene change");
                            ConnectionManager.getInstance().reloadScenes();
                        }
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                    WelrerioLog.logDebug("===================================SyncRunnable,error:"+e.getMessage());
                }
                finally {

                    WelrerioLog.logDebug("===================================SyncRunnable,finish");
                    if(syncHandler != null) {
                        syncHandler.post(afterSyncRunnable);
                    }
                }
            }
        }
    };

    /**
     * Stores the account under placeLock. When both arguments are empty, as in onCreate's call
     * with two empty strings, it reads AccountUserID and CurrentPlaceUniID from default
     * preferences. Only a non-empty pair enables syncing and triggers an immediate sync; otherwise
     * hasUserAndPlace is cleared but the old ids are kept. Mixed input, such as an id with an
     * empty place, skips the preference lookup and disables syncing.
     */
    private void updateAccount(String id ,String place){
        synchronized (placeLock) {
            if (TextUtils.isEmpty(id) && TextUtils.isEmpty(place)) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                id = preferences.getString("AccountUserID", "");
                place = preferences.getString("CurrentPlaceUniID", "");
            }

            Log.e(getClass().getSimpleName(), "userId = " + id + ",placeId = " + place);

            if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(place)) {
                this.userId = id;
                this.placeId = place;
                this.hasUserAndPlace = true;
                immediateSynchronize();
            } else {
                this.hasUserAndPlace = false;
            }
        }
    }

    public DataSyncService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Registers the receiver as not exported, so broadcasts from other apps do not reach it. It
     * then loads the stored account, starts the timer with a three-minute first delay and period,
     * and marks ConnectionManager busy while the service exists.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        context = this;

        WelrerioLog.logDebug("===================================DataSyncService onCreate");

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_DELAY");
        intentFilter.addAction("ACTION_IMMEDIATELY");
        intentFilter.addAction("ACTION_SET_DATA");
        intentFilter.addAction("ACTION_DOWNLOAD_PIC");
        ContextCompat.registerReceiver(this, actionReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        updateAccount("","");

        timer = new Timer();
        timer.schedule(refreshTimerTask, 3 * 60 * 1000, 3 * 60 * 1000);

        if(ConnectionManager.getInstance() != null) {
            ConnectionManager.getInstance().busy = true;
        }
    }

    @Override
    public void onDestroy() {
        // Reverses onCreate by clearing busy, unregistering the receiver and cancelling the timer
        // task and timer; a run already on a worker thread is left to finish.
        if(ConnectionManager.getInstance() != null) {
            ConnectionManager.getInstance().busy = false;
        }

        unregisterReceiver(actionReceiver);
        refreshTimerTask.cancel();
        timer.cancel();
        WelrerioLog.logDebug("===================================DataSyncService onDestroy");
        super.onDestroy();
    }

    /**
     * Loads the scene's image through IconLoader by masterUniID and fileMd5. On success it posts a
     * SceneItemHolder for the item on ConnectionManager's event bus, passing on the item rather
     * than the bitmap; on failure it only logs.
     */
    public void uploadScenePic(SceneItem item) {
        IconLoader.loadBitmap(item.masterUniID, item.fileMd5)
                .subscribe(bitmap -> {
                    if(ConnectionManager.getInstance() != null) {
                        ConnectionManager.getInstance().getEventBus().post(new ConnectionManager.SceneItemHolder(item));
                    }
                }, new RequestErrorHandler() {
                    @Override
                    public void onError(RequestErrorException result) {
                        Log.e("uploadScenePic", "id = " + item.masterUniID + ",result = false");
                    }
                });
    }
}
