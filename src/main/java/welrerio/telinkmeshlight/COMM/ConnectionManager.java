/*
 * Keeps one process-wide controller for the current mesh place that tracks its devices, groups and
 * scenes and routes commands over either the Bluetooth mesh service or an MQTT gateway. create
 * releases any earlier instance and runs init, which registers for mesh library events and network
 * broadcasts and then starts the gateway lookup, the device reload, the group and scene load and a
 * mesh reconnect. Status reports from the mesh and from the gateway both pass through
 * applyOnlineStatus, which caches a state per device address, updates the device objects and
 * refreshes home-screen widgets. Listeners learn of changes through the instance's own EventBus,
 * which also re-posts events that arrive on the gateway client's bus.
 */
package welrerio.telinkmeshlight.COMM;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.util.SparseArray;

import com.telink.bluetooth.light.DeviceInfo;
import com.telink.bluetooth.light.NotificationInfo;
import com.telink.bluetooth.light.LeScanParameters;
import com.telink.util.Event;
import com.welrerio.telinkmeshlight.R;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import util.ByteUtils;
import util.Debouncer;
import welrerio.telinkmeshlight.Activity.scene.effects.SceneGroupHelper;
import welrerio.telinkmeshlight.COMM.status.StateItem;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.Common.WelrerioLightApplication;
import welrerio.telinkmeshlight.Common.WelrerioLightService;
import welrerio.telinkmeshlight.Common.WelrerioLog;
import welrerio.telinkmeshlight.Common.handler.AppUtils;
import welrerio.telinkmeshlight.Devices.BaseDevice;
import welrerio.telinkmeshlight.Devices.DeviceFactory;
import welrerio.telinkmeshlight.Devices.state.OfflineStateInfo;
import welrerio.telinkmeshlight.Devices.state.StateData;
import welrerio.telinkmeshlight.Devices.state.StateFactory;
import welrerio.telinkmeshlight.Gateway.protocol.PacketCodec;
import welrerio.telinkmeshlight.Mqtt.model.MQTTConfig;
import welrerio.telinkmeshlight.WebService.Result.RequestErrorException;
import welrerio.telinkmeshlight.WebService.Result.RequestErrorHandler;
import welrerio.telinkmeshlight.WebService.models.MQTTInformation;
import welrerio.telinkmeshlight.data.DBRecType;
import welrerio.telinkmeshlight.data.GroupHelper;
import welrerio.telinkmeshlight.data.MeshDeviceDao;
import welrerio.telinkmeshlight.data.MeshPlaceDao;
import welrerio.telinkmeshlight.data.MeshPlaceHelper;
import welrerio.telinkmeshlight.data.SceneItemDao;
import welrerio.telinkmeshlight.data.WidgetConfigDao;
import welrerio.telinkmeshlight.data.model.DeviceRecord;
import welrerio.telinkmeshlight.data.model.MeshGroup;
import welrerio.telinkmeshlight.data.model.MeshPlace;
import welrerio.telinkmeshlight.data.model.SceneItem;
import welrerio.telinkmeshlight.data.model.SceneRecord;
import welrerio.telinkmeshlight.mqtt.MqttGatewayClient;
import welrerio.telinkmeshlight.net.MeshWebService;
import welrerio.telinkmeshlight.net.util.RxSchedulers;

public class ConnectionManager implements com.telink.util.EventListener<String> {
    private static ConnectionManager instance;

    private MeshPlace place;

    private WelrerioLightApplication application;
    /**
     * Low byte of the logged-in device's mesh address; onDeviceLogout sets it back to 0.
     */
    private int localAddress;

    private com.telink.bluetooth.light.LeAutoConnectParameters connectParams;
    private LeScanParameters meshParams;

    private ArrayList<MeshGroup> groups = new ArrayList<>();
    private ArrayList<SceneItem> scenes = new ArrayList<>();

    public boolean busy = false;
    /**
     * When true, reconnectIfEnabled skips connect, so events such as service connected or BLE on
     * do not start a scan.
     */
    private boolean autoConnectDisabled = false;

    /**
     * Hands the packet to the light service and returns false in every case, so sendCommand
     * reports true only when it takes a gateway path.
     */
    private boolean sendToMesh(byte opcode, int deviceAddress, byte[] para) {
        WelrerioLightService.getInstance().send(opcode, deviceAddress, para);
        return false;
    }

    /**
     * Guards the devices list for add, remove, copy and lookup; several iterations further down
     * read the list without it.
     */
    private final Object deviceLock = new Object();

    /**
     * Wraps the command with PacketCodec and publishes it to the gateway client if one exists; it
     * returns true even when no client exists and nothing is sent.
     */
    private boolean sendToGateway(byte opcode, int deviceAddress, byte[] para) {
        if (MqttGatewayClient.getInstance() != null) {
            MqttGatewayClient.getInstance().sendToDevice(PacketCodec.buildCommand(opcode, deviceAddress, para).getBytes());
        }
        return true;
    }

    /**
     * Order matters: place is stored before anything that calls getMeshPlace, and application is
     * set before listeners and the receiver are registered. connectGateway, refreshDevices and
     * loadAll all read the place.
     */
    private void init(MeshPlace place) {
        // Persists the selected place's id so the same place can be chosen again later.
        PrefsManager.getInstance().putString("CurrentPlaceUniID", place.getUniID());
        this.place = place;
        Log.i("ConnectionManager", "init: place name: " + place.getDisplayName());

        application = WelrerioLightApplication.getInstance();
        application.addEventListener("com.telink.bluetooth.light.EVENT_STATUS_CHANGED", this);
        application.addEventListener("com.telink.bluetooth.light.EVENT_ONLINE_STATUS", this);
        application.addEventListener("com.telink.bluetooth.light.EVENT_SERVICE_CONNECTED", this);
        application.addEventListener("com.telink.bluetooth.light.EVENT_OFFLINE", this);
        application.addEventListener("com.telink.bluetooth.light.EVENT_ERROR", this);
        application.addEventListener("com.telink.bluetooth.light.BLE_OFF", this);
        application.addEventListener("com.telink.bluetooth.light.BLE_ON", this);
        application.addEventListener("com.telink.bluetooth.light.EVENT_GET_GROUP", this);

        try {
            application.registerReceiver(networkReceiver, createNetworkFilter());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set even when registration threw, which is why release wraps unregisterReceiver in its
        // own try.
        receiverRegistered = true;

        // Auto-connect allows 2 retries with a 2000 ms timeout for each attempt; clearCachedStates
        // and connect both reuse this object.
        connectParams = com.telink.bluetooth.light.Parameters.createAutoConnectParameters();
        connectParams.setRetries(2);
        connectParams.setTimeoutMillis(2000);

        // A single scan with a 15 second timeout; connect fills in the device id and the offline
        // timeout before each scan.
        meshParams = com.telink.bluetooth.light.Parameters.createScanParameters();
        meshParams.setMeshName(this.place.getIcon());
        meshParams.setMeshPassword(this.place.getDescription());
        meshParams.setSingleScan(true);
        meshParams.setTimeoutSeconds(15);

        connectGateway();
        refreshDevices();
        loadAll();

        // Starts a mesh scan unless auto-connect was disabled, which cannot yet be the case on a
        // freshly created instance.
        reconnectIfEnabled();
    }

    private IntentFilter createNetworkFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

        return filter;
    }

    /**
     * Status 4 marks every device offline and status 0 shows connecting; both then refresh the
     * gateway state. Status 3 returns early because onDeviceLogined handles login itself, and any
     * other status is only logged.
     */
    private void onDeviceStatusChanged(com.telink.bluetooth.event.DeviceEvent event) {
        DeviceInfo deviceInfo = event.getArgs();

        switch (deviceInfo.status) {
            case 4:
                WelrerioLog.logDebug("ConnectionManager 0.断开蓝牙 STATUS_LOGOUT");
                onDeviceLogout();
                break;
            case 3:
                WelrerioLog.logDebug("ConnectionManager 2.Mesh Login成功 STATUS_LOGIN");
                onDeviceLogined();
                return;
            case 0:
                WelrerioLog.logDebug("ConnectionManager 1.蓝牙连接中... STATUS_CONNECTING");
                setMeshStatus(MeshConnectDetailStatus.MeshConnectDetailStatus_DeviceConnecting, MeshConnectStatus.MeshConnectStatus_Connecting);
                break;
            default:
                Log.i("ConnectionManager", " deviceInfo.status " + deviceInfo.status);
                return;
        }

        refreshGatewayState();
    }

    /**
     * Polls the gateway device list every 60 seconds while the gateway is online; once the state
     * leaves GwState_Online the runnable stops rescheduling itself and the loop ends.
     */
    private Runnable gatewayKeepAlive = () -> {
        if (MqttGatewayClient.getInstance() != null && this.gatewayState == GatewayState.GwState_Online) {
            MqttGatewayClient.getInstance().requestDeviceList();
            scheduleGatewayKeepAlive();
        }
    };

    private void scheduleGatewayKeepAlive() {
        // Removing the pending callback first keeps at most one keep-alive queued, so repeated
        // calls restart the 60 second wait instead of stacking polls.
        AppUtils.getHandler().removeCallbacks(gatewayKeepAlive);
        AppUtils.getHandler().postDelayed(gatewayKeepAlive, 60 * 1000);
    }

    public static class DevicesChangedEvent {
        public DevicesChangedEvent(BaseDevice baseDevice) {

        }
    }

    private void onGroupInfoNotify(com.telink.bluetooth.event.NotificationEvent event) {
        NotificationInfo notificationInfo = event.getArgs();
        // Only the low byte is kept, so a notification from address 0x0105 is looked up as 5.
        int address = notificationInfo.address & 0xFF;

        // Copies the parsed list so later changes to it cannot reach the saved record.
        ArrayList<Integer> groupIds = new ArrayList<>((List<Integer>) event.parse());

        WelrerioLog.logDebug("ConnectionManager onGetGroupInfoNotify meshAddress:" + address);
        updateGroupInfo(address, groupIds);
    }

    private void handleMqttGroups(MqttGatewayClient.AddressedIdList groups) {
        updateGroupInfo(groups.sourceAddress, groups.ids);
    }

    /**
     * Shared by the Bluetooth group notification and the MQTT group report. The record is saved,
     * the live device updated and a GroupChangeEvent posted only when joined or left is non-empty,
     * so a report that matches the stored groups causes no write.
     */
    private void updateGroupInfo(int address, ArrayList<Integer> groupIds) {
        MeshPlace place = getMeshPlace();
        DeviceRecord record = GroupHelper.findDeviceByAddress(address, application.getApplicationContext(), place.getOwnerUniID(), place.getUniID());
        if (record != null) {
            ArrayList<Integer> joined = record.groupIdsMissingFrom(groupIds);
            ArrayList<Integer> left = record.groupIdsExcept(groupIds);

            if (joined.size() > 0 || left.size() > 0) {
                record.setGroupIds(groupIds);
                MeshDeviceDao.getDefaultInstance().saveRecord(record);

                // Devices are matched on the record's placeUniId, the same key refreshDevices
                // uses.
                BaseDevice device = findDeviceByMac(record.placeUniId);
                if (device != null) {
                    device.setInfo(record);
                }

                eventBus.post(new GroupChangeEvent(record, joined, left));
            }
        }
    }

    /**
     * Runs on mesh login: it stores the local address, posts the connected status, queues a
     * debounced time sync over the mesh and checks for a connected light 3 seconds later.
     */
    private void onDeviceLogined() {
        localAddress = application.getConnectedDevice().meshAddress & 0xFF;
        setMeshStatus(MeshConnectDetailStatus.MeshConnectDetailStatus_DeviceLogined, MeshConnectStatus.MeshConnectStatus_Connected);

        sendTimeCorrectWithDebouncer(true);

        AppUtils.getHandler().postDelayed(() -> checkConnectedLight(), 3 * 1000);
    }

    private boolean hasConnectedLight() {
        for (BaseDevice device : getInstance().getSortedDevices()) {
            if (device.isConnected() && device.isConnectedLight()) {
                return true;
            }
        }
        return false;
    }

    private void checkConnectedLight() {
        // The emitter never emits or completes; the work runs only for its side effect on the
        // scheduler chosen by RxSchedulers.
        RxSchedulers.applySchedulers(io.reactivex.Observable.create(emitter -> {
            if (hasConnectedLight()) {
                eventBus.post(new ConnectedLightEvent());
            }
        })).subscribe();
    }

    /**
     * Synchronized on the class, the same lock as the network receiver, so a broadcast cannot run
     * while instances are being swapped. The old instance is released before the new one registers
     * its listeners.
     */
    public static void create(MeshPlace place) {
        Log.i("TAG", "createConnectionManager: ");
        synchronized (ConnectionManager.class) {
            if (instance != null) {
                instance.release();
            }

            instance = new ConnectionManager();
            instance.init(place);
        }
    }

    /**
     * Marks every device offline and returns the status to scanning; a RefreshEvent with mode 1
     * tells the device list to redraw.
     */
    private void onDeviceLogout() {
        localAddress = 0;

        synchronized (deviceLock) {
            for (BaseDevice device : devices) {
                device.setState(new OfflineStateInfo());
            }
        }

        setMeshStatus(MeshConnectDetailStatus.MeshConnectDetailStatus_Scanning, MeshConnectStatus.MeshConnectStatus_Connecting);

        eventBus.post(new RefreshEvent(1));
    }

    /**
     * The constructor's first argument is the detail status and its second the overall status, the
     * reverse of the field order.
     */
    public static class MeshStatusEvent {
        public MeshConnectStatus status;
        public MeshConnectDetailStatus detailStatus;

        public MeshStatusEvent(MeshConnectDetailStatus status, MeshConnectStatus dstatus) {
            detailStatus = status;
            this.status = dstatus;
        }
    }

    private void onScanFailed(com.telink.bluetooth.event.MeshEvent event) {
        setMeshStatus(MeshConnectDetailStatus.MeshConnectDetailStatus_ScanFailed, MeshConnectStatus.MeshConnectStatus_ConnectFailed);
    }

    private void onOnlineStatusNotify(com.telink.bluetooth.event.NotificationEvent event) {
        ArrayList<StateData> statusNotificationInfo = (ArrayList<StateData>) event.parse();

        applyOnlineStatus(statusNotificationInfo, true);
    }

    /**
     * The bleChannel flag picks where each state goes: true writes the online cache and the
     * device's main state, false writes the offline cache and its temp state. The work runs on the
     * io scheduler, so the caller returns before devices change. Entries whose address matches no
     * device are skipped, and a DevicesChangedEvent is posted once per updated device.
     */
    private void applyOnlineStatus(ArrayList<StateData> statusNotificationInfo, boolean bleChannel) {
        if (statusNotificationInfo == null) return;

        io.reactivex.Observable.create(e -> {
            ArrayList<BaseDevice> changedDevices = new ArrayList<>();

            for (StateData ot : statusNotificationInfo) {
                WelrerioLog.logDebug("ConnectionManager onOnlineStatusNotify:" + ot.status + " isOnline: " + ot.getOnline());
                BaseDevice deviceInfo = getInstance().findDeviceByAddress(ot.status);
                if (deviceInfo == null) continue;

                StateItem state = StateFactory.createState(ot, deviceInfo);
                if (state != null) {
                    MeshPlace place = getMeshPlace();
                    // Passes the reported address so the place's next node id can move past
                    // addresses already in use.
                    MeshPlaceHelper.raiseNextNodeId(place, ot.status, null);

                    if (bleChannel) {
                        synchronized (cacheLock) {
                            onlineStates.put(ot.status, state);
                        }
                    } else {
                        synchronized (offlineLock) {
                            offlineStates.put(ot.status, state);
                        }
                    }

                    BaseDevice device = findDeviceByAddress(ot.status);
                    if (device != null) {
                        if (bleChannel) {
                            device.setState(state);
                        } else {
                            device.setTempState(state);
                        }

                        changedDevices.add(device);
                        eventBus.post(new DevicesChangedEvent(null));
                    }
                }
            }

            // Runs once after the loop with every device updated in this batch; an empty batch
            // causes no widget record changes.
            refreshWidgets(changedDevices);
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    private void applyMqttDeviceInfo(MqttGatewayClient.DeviceStateList deviceStateList) {
        applyOnlineStatus(deviceStateList.getDevices(), false);
    }

    private void onServiceConnected(com.telink.bluetooth.event.ServiceEvent event) {
        reconnectIfEnabled();
    }

    /**
     * Runs only while the light service exists; it empties the Bluetooth state cache before
     * reconnecting so that stale states are not given to devices built during the reconnect.
     */
    private void clearCachedStates() {
        if (WelrerioLightService.getInstance() != null) {
            synchronized (cacheLock) {
                onlineStates.clear();
            }

            WelrerioLightService.getInstance().connect(connectParams);
        }
    }

    /**
     * Does nothing unless a gateway client exists and is online; it then drops the gateway-sourced
     * states, requests fresh status and the device list, and restarts the keep-alive timer.
     */
    private void refreshGatewayState() {
        if (MqttGatewayClient.getInstance() != null && gatewayState == GatewayState.GwState_Online) {
            synchronized (offlineLock) {
                offlineStates.clear();
            }

            MqttGatewayClient.getInstance().requestStatus();
            MqttGatewayClient.getInstance().requestDeviceList();
            scheduleGatewayKeepAlive();
        }
    }

    /**
     * Returns early unless the mesh is connected or the gateway is online. Each widget record for
     * a changed device is saved only if its enabled, visible or level fields differ from the
     * device; its type is collected once as the widget id to notify. For example, two records of
     * type 7 that both change give one notify for widget 7.
     */
    private void refreshWidgets(ArrayList<BaseDevice> changedDevices) {
        if (getMeshStatus() != MeshConnectStatus.MeshConnectStatus_Connected && getGatewayState() != GatewayState.GwState_Online) {
            return;
        }

        List<SceneRecord> list = WidgetConfigDao.getInstance().findByPlaceId(place.getUniID());
        if (list.size() <= 0) {
            return;
        }

        ArrayList<Integer> widgetIdListNeedRefresh = new ArrayList<>();
        for (BaseDevice device : changedDevices) {
            List<SceneRecord> records = WidgetConfigDao.getInstance().findByChildId(device.getInfo().uniId);
            for (SceneRecord record : records) {
                if (record.enabled == device.isConnected() && record.visible == device.isReady() && record.level == device.getBrightness()) {
                    continue;
                }

                record.enabled = device.isConnected();
                record.visible = device.isReady();
                record.level = (int) device.getBrightness();
                WidgetConfigDao.getInstance().saveRecord(record);
                if (widgetIdListNeedRefresh.contains(record.type)) {
                    continue;
                }
                widgetIdListNeedRefresh.add(record.type);
            }
        }

        AppWidgetManager widgetMgr = AppWidgetManager.getInstance(application);
        for (int widgetId : widgetIdListNeedRefresh) {
            widgetMgr.notifyAppWidgetViewDataChanged(widgetId, R.id.gv);//最后为view的id
            Log.e("WidgetRefresh", "WidgetRefresh id = " + widgetId);
        }
    }

    /**
     * Works like refreshWidgets but for groups: it compares only the visible flag with
     * group.isReady and looks up records by group id, over every loaded group.
     */
    private void reloadWidgetGroup() {
        if (getMeshStatus() != MeshConnectStatus.MeshConnectStatus_Connected && getGatewayState() != GatewayState.GwState_Online) {
            return;
        }
        List<SceneRecord> list = WidgetConfigDao.getInstance().findByPlaceId(place.getUniID());
        if (list.size() <= 0) {
            return;
        }

        ArrayList<Integer> widgetIdListNeedRefresh = new ArrayList<>();
        for (MeshGroup group : groups) {
            List<SceneRecord> records = WidgetConfigDao.getInstance().findByChildId(group.getGroupId());
            for (SceneRecord record : records) {
                if (record.visible == group.isReady()) {
                    continue;
                }
                record.visible = group.isReady();
                WidgetConfigDao.getInstance().saveRecord(record);
                if (widgetIdListNeedRefresh.contains(record.type)) {
                    continue;
                }
                widgetIdListNeedRefresh.add(record.type);
            }
        }

        AppWidgetManager widgetMgr = AppWidgetManager.getInstance(application);
        for (int widgetId : widgetIdListNeedRefresh) {
            widgetMgr.notifyAppWidgetViewDataChanged(widgetId, R.id.gv);//最后为view的id
            Log.e("refreshWidgetGroup", "refreshWidgetGroup id = " + widgetId);

        }
    }

    /**
     * Builds an eight-byte payload: the first two bytes ByteUtils.intToBytes returns for the year,
     * then month, day, hour, minute and second, then 0. Calendar months start at 0, so March is
     * sent as 3. The payload goes with opcode 0xE4 to address 0xFFFF over the chosen path.
     */
    private void setTimeCorrectionEnabled(boolean mesh) {
        Calendar calendar = Calendar.getInstance();
        int y = calendar.get(Calendar.YEAR);
        byte[] dy = ByteUtils.intToBytes(y);
        byte[] content = new byte[]{dy[0],
                dy[1],
                (byte) (calendar.get(Calendar.MONTH) + 1),
                (byte) (calendar.get(Calendar.DAY_OF_MONTH)),
                (byte) (calendar.get(Calendar.HOUR_OF_DAY)),
                (byte) (calendar.get(Calendar.MINUTE)),
                (byte) (calendar.get(Calendar.SECOND)),
                0};

        if (mesh) {
            sendToMesh((byte) 0xE4, 0xFFFF, content);
        } else {
            sendToGateway((byte) 0xE4, 0xFFFF, content);
        }
    }

    private void sendTimeCorrectWithDebouncer(boolean mesh) {
        WelrerioLog.logInfo("sendCommandForTimeCorrectWithDebouncer:" + mesh);
        // The key includes the path, so mesh and gateway syncs are debounced apart; several calls
        // within 1000 ms on one path send a single sync.
        Debouncer.schedule("sendCommandForTime-" + mesh, new Runnable() {
            @Override
            public void run() {
                setTimeCorrectionEnabled(mesh);
            }
        }, 1000);

    }

    public static ConnectionManager getInstance() {
        return instance;
    }

    private final Object cacheLock = new Object();
    private final Object offlineLock = new Object();
    private ArrayList<BaseDevice> devices = new ArrayList<>();
    /**
     * Both caches are keyed by device address; the online one holds states reported over Bluetooth
     * and the offline one states reported by the gateway. refreshDevices seeds new devices from
     * them.
     */
    private SparseArray<StateItem> onlineStates = new SparseArray<>();
    private SparseArray<StateItem> offlineStates = new SparseArray<>();

    /**
     * Changed through setGatewayState so that each change is also posted as a sticky
     * GatewayStatusEvent.
     */
    private GatewayState gatewayState = GatewayState.GwState_None;

    /**
     * Each description is read from resources once, when the enum class is first initialised, so
     * it keeps the language in force at that moment.
     */
    public enum GatewayState {
        GwState_None(AppUtils.getString2(R.string.gateway_Unconfigured)),
        GwState_Online(AppUtils.getString2(R.string.gateway_online)),
        GwState_Offline(AppUtils.getString2(R.string.gateway_offline)),
        GwState_Loading(AppUtils.getString2(R.string.gateway_state_loading)),
        GwState_Loading_Fail(AppUtils.getString2(R.string.gateway_state_load_fail)),
        GwState_Connect_Fail(AppUtils.getString2(R.string.gateway_state_connect_fail));

        private String description;

        GatewayState(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    public enum MeshConnectDetailStatus {
        MeshConnectDetailStatus_ServicConnecting,
        MeshConnectDetailStatus_Scanning,
        MeshConnectDetailStatus_DeviceConnecting,
        MeshConnectDetailStatus_DeviceLogined,
        MeshConnectDetailStatus_ScanFailed
    }

    private MeshConnectDetailStatus meshDetailStatus = MeshConnectDetailStatus.MeshConnectDetailStatus_ServicConnecting;

    /**
     * Only stored and returned by this class; other classes set and read it.
     */
    private int timeCorrectionStep = 0;

    public enum MeshConnectStatus {
        MeshConnectStatus_Connecting,
        MeshConnectStatus_Connected,
        MeshConnectStatus_ConnectFailed
    }

    private MeshConnectStatus meshStatus = MeshConnectStatus.MeshConnectStatus_Connecting;

    private EventBus eventBus = new EventBus();

    private boolean receiverRegistered = false;

    /**
     * On connectivity or Bluetooth adapter broadcasts it retries the gateway when a network is
     * available, and releases the MQTT client otherwise. connectGateway itself returns early while
     * the gateway is loading or online.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            synchronized (ConnectionManager.class) {
                if (WelrerioLightApplication.isNetworkAvailable()) {
                    Log.e("ConnectionManager", "onReceive---无线网络开");

                    connectGateway();
                } else {
                    Log.e("ConnectionManager", "onReceive---无线网络关");
                    if (MqttGatewayClient.getInstance() != null) {
                        MqttGatewayClient.getInstance().release();
                    }
                }
            }
        }
    };

    /**
     * Set on the io thread when a reload starts and cleared by the subscriber once the reload
     * emits; while set, refreshDevices returns at once.
     */
    private boolean cacheLoading = false;
    private final Object sceneLock = new Object();

    public EventBus getEventBus() {
        return eventBus;
    }

    /**
     * Addresses above 256 are treated as groups: the packet goes over the mesh when the group has
     * an active device and also through the gateway when it has gateway members. Lower addresses
     * go to one device, over the mesh if isBusy is true and through the gateway if not. An unknown
     * group or device sends nothing and returns false.
     */
    public boolean sendCommand(byte opcode, int deviceAddress, byte[] para) {
        boolean result = false;

        // The address is masked for logging only, so group 0x8001 is logged as 1 while the full
        // value is still sent.
        Log.e("sendCommand", "opcode = " + com.telink.util.ByteConverter.toHexString(new byte[]{opcode}) + ", address = " + (deviceAddress & 0xFF) + ", data = " + com.telink.util.ByteConverter.toHexString(para));

        if (deviceAddress > 256) {
            MeshGroup group = findGateway(deviceAddress);

            if (group != null) {
                if (group.hasActiveDevice()) {
                    sendToMesh(opcode, deviceAddress, para);
                }
                if (group.hasGatewayMembers()) {
                    result = sendToGateway(opcode, deviceAddress, para);
                }
            }
        } else {
            BaseDevice device = findDeviceByAddress(deviceAddress);
            if (device != null) {
                if (device.isBusy()) {
                    result = sendToMesh(opcode, deviceAddress, para);
                } else {
                    result = sendToGateway(opcode, deviceAddress, para);
                }
            }
        }

        return result;
    }

    public void requestGatewayUpdate() {
        if (gatewayState == GatewayState.GwState_Online) {
            MqttGatewayClient.getInstance().requestWifiInfo();
            MqttGatewayClient.getInstance().requestMeshInfo();
        }
    }

    public ConnectionManager.GatewayState getGatewayState() {
        return gatewayState;
    }

    public void setTimeCorrectionStep(int step) {
        timeCorrectionStep = step;
    }

    /**
     * Despite its name it searches the loaded groups, including the all-devices group, for one
     * whose id equals the address.
     */
    public MeshGroup findGateway(int deviceAddress) {
        synchronized (groups) {
            for (MeshGroup group : groups) {
                if (group.getGroupID() == deviceAddress) {
                    return group;
                }
            }
        }

        return null;
    }

    /**
     * Sticky posting lets a subscriber that registers later still receive the latest gateway state
     * at once.
     */
    public void setGatewayState(ConnectionManager.GatewayState gatewayState) {
        this.gatewayState = gatewayState;
        eventBus.postSticky(new MqttGatewayClient.GatewayStatusEvent(gatewayState));
    }

    public MeshConnectDetailStatus getMeshDetailStatus() {
        return meshDetailStatus;
    }

    /**
     * Setting both fields before posting means a subscriber that reads getMeshStatus while
     * handling the event sees the new values.
     */
    public void setMeshStatus(MeshConnectDetailStatus detailStatus, MeshConnectStatus status) {
        meshDetailStatus = detailStatus;
        meshStatus = status;
        eventBus.post(new MeshStatusEvent(detailStatus, status));
    }

    public MeshConnectStatus getMeshStatus() {
        return meshStatus;
    }

    public void setAutoConnectDisabled(boolean autoConnectDisabled) {
        this.autoConnectDisabled = autoConnectDisabled;
    }

    /**
     * Null information means no gateway is configured; otherwise the MQTT client is set up from it
     * and this object subscribes to the client's bus.
     */
    public void onMqttInfo(MQTTInformation mqttInformation) {
        if (mqttInformation == null) {
            setGatewayState(GatewayState.GwState_None);
            return;
        }
        MqttGatewayClient.init(MQTTConfig.fromInformation(mqttInformation));
        registerMqttListener();
    }

    /**
     * Skips when a lookup is already loading or the gateway is online, and when the user has not
     * logged in recently. Without a network the state becomes GwState_Loading_Fail; otherwise it
     * stays GwState_Loading until the web service answers.
     */
    public void connectGateway() {
        if (gatewayState == GatewayState.GwState_Loading || gatewayState == GatewayState.GwState_Online) {
            return;
        }

        if (!PrefsManager.getInstance().isLoggedInRecently()) {
            return;
        }

        boolean connect = WelrerioLightApplication.isNetworkAvailable();

        if (!connect) {
            setGatewayState(GatewayState.GwState_Loading_Fail);
        } else {
            setGatewayState(GatewayState.GwState_Loading);
            MeshWebService.getMasterControlInfo(getMeshPlace().getUniID())
                    .subscribe(this::onMqttInfo, new RequestErrorHandler() {
                        @Override
                        public void onError(RequestErrorException exception) {
                            // Error code -99 is reported as no gateway configured; any other error
                            // becomes a load failure that a later network broadcast can retry.
                            setGatewayState(exception.getErrorCode() == -99 ? GatewayState.GwState_None : GatewayState.GwState_Loading_Fail);
                        }
                    });
        }
    }

    /**
     * Reconciles the in-memory devices with the stored records on the io thread. Records with no
     * matching device get a new device seeded from the two state caches, or an offline state when
     * none is cached, and existing devices get the fresh record. Devices whose number is not among
     * the records' mesh addresses are removed; records with addresses 1 and 2 against devices 1
     * and 3 create device 2 and drop device 3.
     */
    public void refreshDevices() {
        if (this.cacheLoading) return;

        Flowable.create(emitter -> {
            this.cacheLoading = true;
            MeshPlace place = getMeshPlace();
            ArrayList<DeviceRecord> list = MeshDeviceDao.getDefaultInstance().getDevices(place.getOwnerUniID(), place.getUniID(), DBRecType.LocalCurrent);

            ArrayList<Integer> adding = new ArrayList<>();
            boolean deviceListUpdated = false;

            for (DeviceRecord record : list) {
                BaseDevice device = findDeviceByMac(record.placeUniId);

                if (device == null) {
                    device = DeviceFactory.create(record);

                    synchronized (cacheLock) {
                        StateItem state = onlineStates.get(device.getNumber());
                        if (state == null) {
                            state = new OfflineStateInfo();
                        }
                        device.setState(state);
                    }

                    synchronized (offlineLock) {
                        StateItem state = offlineStates.get(device.getNumber());
                        if (state == null) {
                            state = new OfflineStateInfo();
                        }
                        device.setTempState(state);
                    }

                    synchronized (deviceLock) {
                        devices.add(device);
                    }
                } else {
                    device.setInfo(record);
                }

                // Set for every record, so any non-empty record list triggers the refresh event
                // and a group reload even when nothing changed.
                deviceListUpdated = true;
                adding.add(record.meshAddress);
            }

            ArrayList<BaseDevice> removing = new ArrayList<>();
            for (BaseDevice device : devices) {
                Integer number = device.getNumber();
                synchronized (deviceLock) {
                    if (!adding.contains(number)) {
                        removing.add(device);
                        deviceListUpdated = true;
                    }
                }
            }

            synchronized (deviceLock) {
                devices.removeAll(removing);
            }

            if (deviceListUpdated) {
                eventBus.post(new RefreshEvent(1));

                // Groups are rebuilt from the new device list, so group readiness follows device
                // changes.
                reloadGroups();
            }

            // Clears the Bluetooth cache, reconnects and re-polls the gateway so the devices
            // receive current states.
            refreshAll();
            emitter.onNext(true);
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).subscribe(s -> {
            this.cacheLoading = false;
        }, Throwable::printStackTrace);
    }

    /**
     * Adds the stored scenes to whatever loadRemoteScenes left in the list, then sorts by creation
     * time, oldest first. The add-scene placeholder is appended after sorting so it always ends
     * the list.
     */
    private void loadScenes() {
        MeshPlace place = getInstance().getMeshPlace();
        ArrayList<SceneItem> localScenes = SceneItemDao.getInstance().listByPlaceUniId(place.getUniID());
        scenes.addAll(localScenes);

        Collections.sort(scenes, (item, item1) -> Long.compare(item.createDate.getTime(), item1.createDate.getTime()));
        scenes.add(SceneItem.newAddSceneItem());

        eventBus.post(new RefreshEvent(3));
    }

    /**
     * Rebuilds the groups with the all-devices group first and the user groups after it, replacing
     * the list under its own lock so findGateway never sees it half filled.
     */
    private void loadGroups() {
        MeshPlace place = getInstance().getMeshPlace();
        ArrayList<MeshGroup> userGroups = GroupHelper.getGroups(application, place.getOwnerUniID(), place.getUniID(), getInstance().getSortedDevices());
        MeshGroup allGroup = GroupHelper.createAllGroup(application, getInstance().getSortedDevices());
        synchronized (groups) {
            groups.clear();
            groups.add(allGroup);
            groups.addAll(userGroups);
        }

        eventBus.post(new RefreshEvent(2));

        reloadWidgetGroup();
    }

    /**
     * On success the remote items are put into the list before the local ones are merged; on any
     * error the list is emptied and only local scenes are loaded.
     */
    private void loadRemoteScenes() {
        SceneGroupHelper.loadSceneItems().subscribe(records -> {
            scenes.clear();
            scenes.addAll(records);

            loadScenes();
        }, new RequestErrorHandler() {
            @Override
            public void onError(RequestErrorException exception) {
                scenes.clear();
                loadScenes();
            }
        });
    }

    /**
     * Groups are loaded under sceneLock and scenes under userLock, the same locks reloadGroups and
     * reloadScenes take, so each kind of load is serialised with its own reload.
     */
    public void loadAll() {
        io.reactivex.Observable.create(emitter -> {
            synchronized (sceneLock) {
                loadGroups();
            }

            synchronized (userLock) {
                loadRemoteScenes();
            }

        }).subscribeOn(Schedulers.io()).subscribe();
    }

    public void reloadGroups() {
        io.reactivex.Observable.create(emitter -> {
            synchronized (sceneLock) {
                loadGroups();
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    private final Object userLock = new Object();

    public void reloadScenes() {
        io.reactivex.Observable.create(emitter -> {
            synchronized (userLock) {
                loadRemoteScenes();
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * Dispatches mesh library events by type string; offline and error events are handled the same
     * way, as a scan failure, and differ only in the logged text.
     */
    @Override
    public void performed(Event<String> event) {
        String eventType = event.getType();
        switch (eventType) {
            case "com.telink.bluetooth.light.EVENT_STATUS_CHANGED":
                onDeviceStatusChanged((com.telink.bluetooth.event.DeviceEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_OFFLINE":
            case "com.telink.bluetooth.light.EVENT_ERROR":
                String str = "MeshEvent OFFLINE";
                if (eventType.equals("com.telink.bluetooth.light.EVENT_ERROR")) {
                    str = "MeshEvent error";
                } else {
                    WelrerioLog.logDebug("ConnectionManager -1.Mesh连接失败 MeshEvent OFFLINE");
                }
                Log.i("ConnectionManager", str);

                onScanFailed((com.telink.bluetooth.event.MeshEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_ONLINE_STATUS":
                onOnlineStatusNotify((com.telink.bluetooth.event.NotificationEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_SERVICE_CONNECTED":
                WelrerioLog.logDebug("ConnectionManager 0.服务连接成功 SERVICE_CONNECTED");
                onServiceConnected((com.telink.bluetooth.event.ServiceEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_SERVICE_DISCONNECTED":
                WelrerioLog.logDebug("ConnectionManager 0.服务断开 SERVICE_DISCONNECTED");
                break;
            case "com.telink.bluetooth.light.BLE_OFF":
                break;
            case "com.telink.bluetooth.light.BLE_ON":
                reconnectIfEnabled();
                break;
            case "com.telink.bluetooth.light.EVENT_GET_GROUP":
                onGroupInfoNotify((com.telink.bluetooth.event.NotificationEvent) event);
                break;
        }
    }

    /**
     * Passes a null device id, so the scan is not limited to one device.
     */
    public void reconnectIfEnabled() {
        boolean cancelReconnect = autoConnectDisabled;
        if (!cancelReconnect) {
            connect(null);
        }
    }

    /**
     * Undoes init: it disconnects the mesh, removes the event listener, unregisters the receiver
     * once, detaches from and releases the MQTT client, and cancels the keep-alive. It assumes the
     * light service instance exists.
     */
    public synchronized void release() {
        WelrerioLightService.getInstance().disconnect();
        WelrerioLightService.getInstance().setKeepAlive(true);
        application.removeEventListener(this);

        if (receiverRegistered) {
            receiverRegistered = false;
            try {
                application.unregisterReceiver(networkReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (MqttGatewayClient.getInstance() != null) {
            MqttGatewayClient.getInstance().getEventBus().unregister(this);
            MqttGatewayClient.getInstance().release();
        }

        AppUtils.getHandler().removeCallbacks(gatewayKeepAlive);
    }

    /**
     * When the service is running and its status is not 8, it prepares and starts a scan, shows
     * scanning, clears the Bluetooth state cache and connects. When the service does not exist
     * yet, it starts it and calls itself again after 200 ms, repeating until the instance is
     * available.
     */
    public void connect(String deviceUUID) {
        if (WelrerioLightService.getInstance() != null) {
            if (WelrerioLightService.getInstance().getStatus() != 8) {
                meshParams.setDeviceId(deviceUUID);
                meshParams.set("com.telink.bluetooth.light.PARAM_OFFLINE_TIMEOUT_SECONDS", 20);
                meshParams.setTimeoutSeconds(15);

                WelrerioLightService.getInstance().startScan(meshParams);
                setMeshStatus(MeshConnectDetailStatus.MeshConnectDetailStatus_Scanning, MeshConnectStatus.MeshConnectStatus_Connecting);

                synchronized (cacheLock) {
                    onlineStates.clear();
                }
                WelrerioLightService.getInstance().connect(connectParams);
            }
        } else {
            application.startService(WelrerioLightService.class);
            AppUtils.getHandler().postDelayed(() -> connect(deviceUUID), 200);
        }
    }

    public synchronized void stopScan() {
        WelrerioLightService.getInstance().setKeepAlive(true);
    }

    /**
     * Sorts a copy taken under the lock, so callers can walk the result without holding
     * deviceLock; the order is ascending device number.
     */
    public ArrayList<BaseDevice> getSortedDevices() {
        ArrayList<BaseDevice> sortedDeviceInfo;
        synchronized (deviceLock) {
            sortedDeviceInfo = new ArrayList<>(devices);
        }
        Collections.sort(sortedDeviceInfo, (item, item1) -> item.getNumber() - item1.getNumber());
        return sortedDeviceInfo;
    }

    /**
     * MQTT events are re-posted on this object's bus so screens need to subscribe to only one bus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGatewayMeshOtaEvent(MqttGatewayClient.VersionInfo event) {
        eventBus.post(event);
    }

    /**
     * Offline, connect-fail, load-fail and none states drop every gateway-sourced state and reset
     * each device's temp state to offline; going online queues a debounced time sync through the
     * gateway. refreshGatewayState afterwards acts only when the state is online.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGatewayOnlineEvent(MqttGatewayClient.GatewayStatusEvent event) {
        setGatewayState(event.getState());

        if (event.getState() == GatewayState.GwState_Offline
                || event.getState() == GatewayState.GwState_Connect_Fail
                || event.getState() == GatewayState.GwState_Loading_Fail
                || event.getState() == GatewayState.GwState_None) {

            synchronized (offlineLock) {
                offlineStates.clear();

                for (BaseDevice device : devices) {
                    device.setTempState(new OfflineStateInfo());
                }

                eventBus.post(new DevicesChangedEvent(null));
            }
        } else if (event.getState() == GatewayState.GwState_Online) {

            sendTimeCorrectWithDebouncer(false);
        }

        refreshGatewayState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGatewayOtaEvent(MqttGatewayClient.ProgressInfo event) {
        eventBus.post(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMQTTDeviceInfoEvent(MqttGatewayClient.DeviceStateList deviceStateList) {
        applyMqttDeviceInfo(deviceStateList);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMQTTGroupsInfoEvent(MqttGatewayClient.AddressedIdList groups) {
        handleMqttGroups(groups);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMQTTSignalEvent(MqttGatewayClient.WifiInfo2 event) {
        eventBus.post(event);
    }

    /**
     * Mode 1 follows device list changes, 2 group loads, 3 scene loads; refreshMeshPlace posts 0,
     * or -1 when the access type changed.
     */
    public static class RefreshEvent {
        public int mode;

        public RefreshEvent(int mode) {
            this.mode = mode;
        }
    }

    public static class GroupChangeEvent {
        public DeviceRecord group;

        /**
         * Only the record is kept; the joined and left lists are not stored.
         */
        public GroupChangeEvent(DeviceRecord group, ArrayList<Integer> joined, ArrayList<Integer> left) {
            this.group = group;
        }
    }


    /**
     * Returns the live list; callers that iterate it while loadGroups runs should hold its lock as
     * findGateway does.
     */
    public ArrayList<MeshGroup> getGroups() {
        return groups;
    }

    public MeshPlace getMeshPlace() {
        return place;
    }

    public static class ConnectedLightEvent {

    }

    /**
     * Selects devices whose control reports isTypeB, in the devices list's own order.
     */
    public ArrayList<BaseDevice> getDevicesWithFlag() {
        ArrayList<BaseDevice> array = new ArrayList<>();
        for (BaseDevice device : devices) {
            if (device.getControl().isTypeB()) {
                array.add(device);
            }
        }

        return array;
    }

    /**
     * Selects devices reporting isLocal and sorts them by ascending number; getOfflineDevices is
     * its complement.
     */
    public ArrayList<BaseDevice> getOnlineDevices() {
        ArrayList<BaseDevice> onlines = new ArrayList<>();

        for (BaseDevice device : devices) {
            if (device.isLocal()) {
                onlines.add(device);
            }
        }

        Collections.sort(onlines, (item, item1) -> {
            if (item.getNumber() < item1.getNumber()) {
                return -1;
            } else if (item.getNumber() > item1.getNumber()) {
                return 1;
            }
            return 0;
        });

        return onlines;
    }

    public ArrayList<BaseDevice> getOfflineDevices() {
        ArrayList<BaseDevice> offlines = new ArrayList<>();

        for (BaseDevice device : devices) {
            if (!device.isLocal()) {
                offlines.add(device);
            }
        }

        Collections.sort(offlines, (item, item1) -> {
            if (item.getNumber() < item1.getNumber()) {
                return -1;
            } else if (item.getNumber() > item1.getNumber()) {
                return 1;
            }
            return 0;
        });

        return offlines;
    }

    public void registerMqttListener() {
        if (MqttGatewayClient.getInstance() != null) {
            MqttGatewayClient.getInstance().getEventBus().register(this);
        }
    }

    /**
     * Keeps only devices whose isConnected is true, in ascending number order.
     */
    public ArrayList<BaseDevice> getActiveDevices() {
        ArrayList<BaseDevice> devices = getSortedDevices();
        ArrayList<BaseDevice> activated = new ArrayList<>();

        for (BaseDevice device : devices) {
            if (device.isConnected()) {
                activated.add(device);
            }
        }

        Collections.sort(activated, (item, item1) -> {
            if (item.getNumber() < item1.getNumber()) {
                return -1;
            } else if (item.getNumber() > item1.getNumber()) {
                return 1;
            }
            return 0;
        });

        return activated;
    }

    public void refreshAll() {
        clearCachedStates();
        refreshGatewayState();
    }

    /**
     * Keeps devices for which isAvailable is true, already in ascending number order from
     * getSortedDevices.
     */
    public ArrayList<BaseDevice> getDevicesInState() {
        ArrayList<BaseDevice> onlines = new ArrayList<>();
        ArrayList<BaseDevice> devices = getSortedDevices();

        for (BaseDevice device : devices) {
            if (!device.isAvailable()) {
                continue;
            }

            onlines.add(device);
        }

        return onlines;
    }

    public static class SceneItemHolder {
        public SceneItemHolder(SceneItem item) {

        }
    }

    public ArrayList<SceneItem> getScenes() {
        return scenes;
    }

    /**
     * Reloads the place from the database; the refresh event goes out with mode -1 if the access
     * type changed and 0 otherwise. It is posted before this.place is replaced, so a handler that
     * runs synchronously still sees the old place.
     */
    public void refreshMeshPlace() {
        MeshPlace place = MeshPlaceDao.getDefaultInstance().findPlace(this.place.getOwnerUniID(), this.place.getUniID(), DBRecType.LocalCurrent);

        int mode = 0;
        if (place.getAccessType() != this.place.getAccessType()) {
            mode = -1;
        }

        eventBus.post(new RefreshEvent(mode));

        this.place = place;

        Log.i("ConnectionManager", "refreshMeshPlace: name: "+place.getDisplayName());
    }

    /**
     * Matches on the record's placeUniId ignoring case; it returns the first match or null.
     */
    public BaseDevice findDeviceByMac(String mac) {
        synchronized (deviceLock) {
            for (BaseDevice d : devices) {
                if (d.getInfo().placeUniId.equalsIgnoreCase(mac)) {
                    return d;
                }
            }
        }
        return null;
    }

    /**
     * Compares the device number with the full address and returns the first match or null.
     */
    public BaseDevice findDeviceByAddress(int address) {
        synchronized (deviceLock) {
            for (BaseDevice d : devices) {
                if (d.getNumber() == address) {
                    return d;
                }
            }
        }
        return null;
    }

    public int getLocalAddress() {
        return localAddress;
    }

    public int getTimeCorrectionStep() {
        return timeCorrectionStep;
    }
}
