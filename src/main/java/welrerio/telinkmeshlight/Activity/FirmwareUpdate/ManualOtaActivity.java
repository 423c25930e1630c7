/*
 * Lists the mesh devices whose stored OTA firmware version is newer than the version they are
 * running, or that report local support, and lets the user queue them for upgrade one at a time.
 * Tapping a row's state moves its item between NONE, WAIT and OTA. enqueueDevice starts the first
 * queued item at once, and the head of pendingQueue is the item whose AutoOtaTask is started. Each
 * result callback from the task drops that head, marks the row FAIL or removes it, releases the
 * task and starts the next head, so the queue drains in order. Auto-connect is switched off for as
 * long as the screen exists and is restored in onDestroy.
 */
package welrerio.telinkmeshlight.Activity.FirmwareUpdate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;
import java.util.Locale;

import welrerio.telinkmeshlight.ActivityBase;
import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.COMM.lib.AutoOtaTask;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.Common.handler.AppUtils;
import welrerio.telinkmeshlight.Devices.BaseDevice;
import welrerio.telinkmeshlight.adapter.OtaUpdateAdapter;
import welrerio.telinkmeshlight.data.MeshDeviceDao;
import welrerio.telinkmeshlight.data.model.DeviceRecord;

public class ManualOtaActivity extends ActivityBase implements AutoOtaTask.OtaCallback {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.lv_update)
    ListView listView;

    /**
     * Rows shown by the adapter. The same list object is handed to OtaUpdateAdapter, so removals
     * here change what it shows after refreshList.
     */
    private ArrayList<OtaDeviceItem> deviceList;
    /**
     * Items waiting for upgrade, in FIFO order. Index 0 is the item being upgraded, and
     * dequeueDevice relies on that when a task ends.
     */
    private ArrayList<OtaDeviceItem> pendingQueue;
    private OtaUpdateAdapter adapter;
    private Context context;
    private AutoOtaTask otaTask;
    /**
     * Row of the task in progress. Callbacks read it to update state and progress, and cancelOta
     * clears it, so each callback must use it before calling cancelOta.
     */
    private OtaDeviceItem currentDevice;

    // OTA 步骤状态
    public enum OTADeviceState {
        WAIT,   // 此设备已进入升级队列，等待开始升级
        NONE,   // 此设备还没准备开始
        OTA,     // 此设备正在升级中
        /**
         * Set when a task fails, times out or cannot parse. A tap on the state then does nothing;
         * retry goes through onErrorClick.
         */
        FAIL
    }

    /**
     * Row model pairing a device record with its upgrade state and last progress. progressBar is
     * written to directly in onProgress, so it must point to the row's bar before progress
     * arrives.
     */
    public class OtaDeviceItem {
        public DeviceRecord deviceInfo;
        public OTADeviceState state;
        public int progress = 0;
        public NumberProgressBar progressBar;

        public OtaDeviceItem(DeviceRecord record, OTADeviceState flag) {
            this.deviceInfo = record;
            this.state = flag;
        }
    }

    /**
     * Appends the item unless it is already queued. If the queue was empty, the item becomes the
     * head and its upgrade starts immediately; otherwise it waits until the running task's result
     * callback calls startNextOta.
     */
    private synchronized void enqueueDevice(OtaDeviceItem device) {
        if (pendingQueue.size() > 0) {
            if (!pendingQueue.contains(device)) {
                pendingQueue.add(device);
            }
        } else {
            pendingQueue.add(device);
            startNextOta();
        }
    }

    /**
     * Matches by placeUniId rather than by object identity, updates only the first match and
     * refreshes the list.
     */
    private void updateDeviceState(OtaDeviceItem device, OTADeviceState flag) {
        for (OtaDeviceItem item:deviceList) {
            if (device.deviceInfo.placeUniId.equals(item.deviceInfo.placeUniId)) {
                item.state = flag;
                refreshList();
                break;
            }
        }

    }

    /**
     * Adding 0.5 makes the int cast round to the nearest pixel instead of truncating: 8 dp at
     * density 1.75 is 14, plus 0.5 gives 14.5, which casts down to 14.
     */
    private int dpToPx(float dp) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Builds the row list from valid devices that have stored OTA info with a non-empty firmware
     * version. Each row starts in NONE.
     */
    private ArrayList<OtaDeviceItem> loadUpdatableDevices() {
        ArrayList<OtaDeviceItem> result = new ArrayList<>();
        for (BaseDevice device:ConnectionManager.getInstance().getSortedDevices()) {
            if (device.isStateValid()) {
                PrefsManager.OtaInfo otaInfo = PrefsManager.getOtaInfo((device.getMeshId()));
                if (otaInfo == null) {
                    continue;
                }
                String newFirmwareRevision = otaInfo.firmwareVersion;
                if (TextUtils.isEmpty(newFirmwareRevision)) {
                    continue;
                }

                // Only 4- or 6-character revisions are compared, and for 6 characters the first
                // two are skipped. For example, "120105" gives "0105" = 261 and a stored "0106" =
                // 262, so the device is listed. Any other length leaves this empty and the device
                // is skipped.
                String compareVersion = "";
                String currentFirmwareRevision = device.getInfo().firmwareRevision;
                if (currentFirmwareRevision.length() == 4)
                {
                    compareVersion = currentFirmwareRevision.substring(0, 4);
                }
                else if (currentFirmwareRevision.length() == 6)
                {
                    compareVersion = currentFirmwareRevision.substring(2, 6);
                }

                if (!TextUtils.isEmpty(compareVersion))
                {
                    // Both strings are read as hex, and text that is not hex makes parseInt throw
                    // NumberFormatException.
                    int currentFirmVer = Integer.parseInt(compareVersion, 16);
                    int newFirmVer = Integer.parseInt(newFirmwareRevision, 16);
                    // Devices that report local support are listed even when their version is not
                    // lower than the stored one.
                    if (currentFirmVer < newFirmVer || device.isSupportedLocally())
                    {
                        result.add(new OtaDeviceItem(device.getInfo(), OTADeviceState.NONE));
                    }
                }
            }
        }
        return result;
    }

    /**
     * Posts the refresh through the AppUtils handler instead of calling the adapter directly, so
     * state changes made in task callbacks reach the list on that handler's thread.
     */
    private void refreshList() {
        AppUtils.getHandler().post(() -> adapter.notifyDataSetChanged());
    }


    /**
     * Removes the head, which is the item whose task just ended or was stopped. Does nothing on an
     * empty queue.
     */
    private synchronized void dequeueDevice() {
        if (pendingQueue.size() > 0) {
            pendingQueue.remove(0);
        }
    }

    /**
     * Used to take a WAIT item out of the queue. Unlike dequeueDevice, it does not start another
     * upgrade.
     */
    private synchronized void removeFromQueue(OtaDeviceItem device) {
        if (pendingQueue.size() > 0 && pendingQueue.contains(device)) {
            pendingQueue.remove(device);
        }
    }

    /**
     * Drops the first row with the same placeUniId. It is used once a device needs no further
     * upgrade.
     */
    private synchronized void removeDevice(DeviceRecord deviceRecord) {
        for (int i = 0; i < deviceList.size(); i++) {
            if (deviceList.get(i).deviceInfo.placeUniId.equals(deviceRecord.placeUniId)) {
                deviceList.remove(i);
                refreshList();
                break;
            }
        }
    }

    /**
     * Releases and forgets the running task and clears currentDevice. It does not touch the queue,
     * so callers dequeue first and call startNextOta afterwards.
     */
    private void cancelOta(){
        if (otaTask != null)
        {
            otaTask.release();
            otaTask = null;
        }
        if (currentDevice != null)
        {
            currentDevice = null;
        }

    }

    /**
     * Makes deviceInfo the current item and starts a task for it. The firmware file name is the
     * mesh id as two upper-case hex digits, an underscore, the stored version and ".bin": mesh id
     * 10 with version "0106" gives "0A_0106.bin". Without stored OTA info, the version part is
     * empty and bigVersion 0 is passed.
     */
    private void startOta(OtaDeviceItem deviceInfo){
        cancelOta();
        currentDevice = deviceInfo;
        BaseDevice device = ConnectionManager.getInstance().findDeviceByMac(deviceInfo.deviceInfo.placeUniId);
        PrefsManager.OtaInfo otaInfo = PrefsManager.getOtaInfo((device.getMeshId()));
        String newFileName = otaInfo == null ? "" : otaInfo.firmwareVersion;
        String meshId = String.format(Locale.getDefault(), "%02x", device.getMeshId()).toUpperCase();
        String fileName = meshId + "_" + newFileName + ".bin";
        device = ConnectionManager.getInstance().findDeviceByMac(deviceInfo.deviceInfo.placeUniId);
        otaTask = new AutoOtaTask(device, fileName, otaInfo != null ? otaInfo.bigVersion : 0) {
            @Override
            public BaseDevice findDeviceByAddress(String macAddress) {
                return null;
            }
        };
        // Results come back to this activity. The task is started only after the callback is set.
        otaTask.setCallback(this);
        otaTask.start();
    }

    /**
     * Starts the head without removing it. The head stays queued until a result callback or
     * stopOta dequeues it.
     */
    private void startNextOta(){
        if (pendingQueue.size() > 0) {
            OtaDeviceItem deviceInfo = pendingQueue.get(0);
            startOta(deviceInfo);
        }
    }

    /**
     * Acts only while a task exists. It drops the head, cancels the task and starts the next
     * queued item, with a loading indicator shown around these steps.
     */
    private synchronized void stopOta(OtaDeviceItem deviceInfo) {
        if (otaTask != null) {
            showLoading(getString(R.string.txt_Loading));
            Toast.makeText(context, deviceInfo.deviceInfo.displayName + " stop ota!", Toast.LENGTH_SHORT).show();
            dequeueDevice();
            cancelOta();
            startNextOta();
            dismissLoading();
        }
    }


    @SuppressLint({"WakelockTimeout", "InvalidWakeLockTag"})
    @Override
    public void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_firmware_upadate);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Keeps the screen on while upgrades run.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = this;
        // Auto-connect stays off until onDestroy turns it back on.
        ConnectionManager.getInstance().setAutoConnectDisabled(true);
        ButterKnife.bind(this);
        // The queue must exist before setupList runs, because a row tap enqueues into it.
        pendingQueue = new ArrayList<>();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());
        setupList();
    }

    public void setupList() {
        deviceList = loadUpdatableDevices();
        adapter = new OtaUpdateAdapter(deviceList, context, new OtaUpdateAdapter.OtaActionListener() {
            @Override
            public void onStateClick(OtaDeviceItem item) {
                // NONE queues the item, WAIT takes it out of the queue, and OTA stops the running
                // task. FAIL returns without a refresh, because retry is offered through
                // onErrorClick.
                switch (item.state) {
                    case NONE:
                        item.state = OTADeviceState.WAIT;
                        enqueueDevice(item);
                        break;
                    case WAIT:
                        item.state = OTADeviceState.NONE;
                        removeFromQueue(item);
                        break;
                    case OTA:
                        item.state = OTADeviceState.NONE;
                        stopOta(item);
                        break;
                    default:
                        return;
                }
                refreshList();
            }

            @Override
            public void onErrorClick(OtaDeviceItem item) {
                // On confirm, the failed item goes back to WAIT and is queued again. Cancel leaves
                // it in FAIL.
                showCustomConfirmDialog(AppUtils.getString2(R.string.str_tips), AppUtils.getString2(R.string.alert_ota_tips),
                        AppUtils.getString2(R.string.str_try_again), AppUtils.getString2(R.string.str_cancel), yes -> {
                            if (yes)
                            {
                                item.state = OTADeviceState.WAIT;
                                enqueueDevice(item);
                                refreshList();
                            }
                        });
            }
        });
        listView.setAdapter(adapter);
        // Adds white 14 sp hint text as a list footer, padded 16 dp on the sides and 8 dp top and
        // bottom.
        TextView label = new TextView(this);
        label.setText(getString(R.string.gateway_ota_tips1_1));
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        label.setTextColor(0xFFFFFFFF);
        int paddingHorizontal = dpToPx(16);  // 水平内边距
        int paddingVertical = dpToPx(8);     // 垂直内边距
        label.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        listView.addFooterView(label);
    }

    @Override
    public void onProgress(int progress) {
        // currentDevice is read now, so the posted update still targets this item even if
        // cancelOta clears the field before the update runs.
        OtaDeviceItem item = currentDevice;
        runOnUiThread(() -> {
            item.progress = progress;
            item.progressBar.setProgress(progress);
        });
    }

    @Override
    public void onOtaStart(DeviceRecord device) {
        // Marks the row as upgrading and resets its progress, so a later tap on it stops the task.
        currentDevice.state = OTADeviceState.OTA;
        currentDevice.progress = 0;
        refreshList();
    }

    @Override
    public void onOtaFail(DeviceRecord device) {
        // The "{%@}" placeholder in the message is replaced by the device name. The other result
        // callbacks use the same pattern.
        AppUtils.getHandler().post(() -> Toast.makeText(context, AppUtils.getString2(R.string.alert_ota_failed).replace("{%@}", device.displayName), Toast.LENGTH_SHORT).show());
        // Order matters here. The state is updated through currentDevice before cancelOta clears
        // it, and the next item starts only after the head is dropped.
        dequeueDevice();
        updateDeviceState(currentDevice, OTADeviceState.FAIL);
        cancelOta();
        startNextOta();
    }

    @Override
    public void onError() {
        // Parse errors take the failure path as well. The toast uses the parse-failure message,
        // without a device name.
        Log.e("ota", "onOtaParseError");
        AppUtils.getHandler().post(() -> Toast.makeText(context, AppUtils.getString2(R.string.alert_ota_fail_parse), Toast.LENGTH_SHORT).show());
        dequeueDevice();
        updateDeviceState(currentDevice, OTADeviceState.FAIL);
        cancelOta();
        startNextOta();
    }

    @Override
    public void onOtaSuccess(DeviceRecord device, int otaVersion, String firmwareRevision) {
        Log.e("ota", "success");
        // Saves the reported version on the record and persists it, then drops the row, since the
        // device is done.
        device.versionNum = otaVersion;
        device.firmwareRevision = firmwareRevision;
        MeshDeviceDao.getDefaultInstance().saveRecord(device);
        dequeueDevice();
        removeDevice(device);
        AppUtils.getHandler().post(() -> Toast.makeText(context, AppUtils.getString2(R.string.alert_ota_succeed).replace("{%@}", device.displayName), Toast.LENGTH_SHORT).show());
        cancelOta();
        startNextOta();
    }

    @Override
    public void onOtaLastVersion(DeviceRecord device, int otaVersion, String firmwareRevision) {
        // Handled like success: the version is saved, the row is removed and the next item starts.
        device.versionNum = otaVersion;
        device.firmwareRevision = firmwareRevision;
        MeshDeviceDao.getDefaultInstance().saveRecord(device);
        AppUtils.getHandler().post(() -> Toast.makeText(context, AppUtils.getString2(R.string.alert_ota_last_version).replace("{%@}", device.displayName), Toast.LENGTH_SHORT).show());
        dequeueDevice();
        removeDevice(device);
        cancelOta();
        startNextOta();
    }

    @Override
    public void onOtaTimeout(DeviceRecord device) {
        // Handled like a failure: the row is set to FAIL, the head is dropped and the next item
        // starts.
        AppUtils.getHandler().post(() -> Toast.makeText(context, AppUtils.getString2(R.string.alert_ota_timeout).replace("{%@}", device.displayName), Toast.LENGTH_SHORT).show());
        dequeueDevice();
        updateDeviceState(currentDevice, OTADeviceState.FAIL);
        cancelOta();
        startNextOta();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Restores the auto-connect setting that setupContent turned off.
        ConnectionManager.getInstance().setAutoConnectDisabled(false);
        if (otaTask != null) {
            otaTask.release();
            cancelOta();
        }
    }
}
