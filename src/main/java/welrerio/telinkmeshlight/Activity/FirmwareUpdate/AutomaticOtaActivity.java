/*
 * Runs an automatic firmware update over a user-chosen set of mesh devices of one type, then
 * checks each device's reported version and lists the outcome. initData resolves the passed MAC
 * addresses to devices and starts an AutoOtaTask, whose callbacks drive the screen. On success or
 * "already latest", startDeviceOta reconnects to that device and sends an update command. Progress
 * arrives as GET_DEVICE_STATE notifications in performed, and a progress of 100 triggers
 * verifyDevices. A 30-second timeout runnable, re-armed on every partial progress, and a monitor
 * shared between a background wait and the mesh-login event tie the asynchronous steps together.
 */
package welrerio.telinkmeshlight.Activity.FirmwareUpdate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.telink.bluetooth.event.NotificationEvent;
import com.telink.util.Event;
import com.telink.util.EventListener;
import com.welrerio.telinkmeshlight.R;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeoutException;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import welrerio.telinkmeshlight.ActivityBase;
import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.COMM.SyncRequestClient;
import welrerio.telinkmeshlight.COMM.lib.AutoOtaTask;
import welrerio.telinkmeshlight.COMM.parser.OtaParser;
import welrerio.telinkmeshlight.COMM.status.DeviceStatus;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.Common.WelrerioLightApplication;
import welrerio.telinkmeshlight.Common.WelrerioLightService;
import welrerio.telinkmeshlight.Common.handler.AppUtils;
import welrerio.telinkmeshlight.Devices.BaseDevice;
import welrerio.telinkmeshlight.Devices.DeviceFactory;
import welrerio.telinkmeshlight.data.MeshDeviceDao;
import welrerio.telinkmeshlight.data.model.DeviceRecord;
import welrerio.telinkmeshlight.net.util.RxSchedulers;

/**
 * Implements both the OTA task callbacks and the app event listener. The event listener is
 * registered in initData and removed in onDestroy, together with the ConnectionManager event bus.
 */
public class AutomaticOtaActivity extends ActivityBase implements AutoOtaTask.OtaCallback, EventListener<String> {

    private Context context;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_status)
    TextView tv_status;
    @BindView(R.id.pb)
    NumberProgressBar pb;
    @BindView(R.id.tv_errorMsg)
    TextView tv_errorMsg;
    @BindView(R.id.tv_step1)
    TextView tv_step1;
    @BindView(R.id.tv_step2)
    TextView tv_step2;
    @BindView(R.id.fl_result)
    FrameLayout fl_result;
    @BindView(R.id.lv_result)
    ListView lv_result;
    @BindView(R.id.btn_retry)
    Button btn_retry;
    private WelrerioLightApplication app = WelrerioLightApplication.getInstance();
    private AutoOtaTask otaTask;
    private String productId;
    private MenuItem menuNext;
    private int deviceType, targetVersion;
    private ArrayList<String> macList;
    private OtaResultAdapter resultAdapter;
    private DeviceRecord currentDevice;
    /**
     * Monitor shared by startDeviceOta's background wait and onConnectStatusChangedEvent, which
     * notifies it once the current device logs in.
     */
    private final Object lock = new Object();
    /**
     * Shown by OtaResultAdapter and cleared by startSearch. This list gets the first updated
     * device from the OTA callbacks plus the devices verifyDevices confirms.
     */
    private ArrayList<DeviceRecord> successDevices = new ArrayList<>();
    private ArrayList<DeviceRecord> failedDevices = new ArrayList<>();
    /**
     * Devices resolved from macList. startDeviceOta removes the device it handles, so
     * verifyDevices only queries the rest.
     */
    private ArrayList<BaseDevice> devices = new ArrayList<>();
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Fires when no progress notification arrives within 30 seconds. It is armed after the update
     * command is sent and re-armed on each progress below 100, and it shows the step-3 failure.
     */
    private Runnable timeoutRunnable = () -> showStep(3);

    @Override
    public void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_automatic_ota);
        context = this;
        // Keeps the screen on so the update is not interrupted by the display timing out.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        initData();
    }

    public void initData() {
        // Progress of the device-side update arrives as this event type and is handled in
        // performed.
        app.addEventListener("com.telink.bluetooth.light.GET_DEVICE_STATE", this);
        ConnectionManager.getInstance().getEventBus().register(this);
        ConnectionManager.getInstance().getMeshPlace();
        deviceType = getIntent().getIntExtra("deviceType", 0);
        macList = getIntent().getStringArrayListExtra("macList");
        // MAC addresses that ConnectionManager cannot resolve are dropped silently, so devices may
        // be shorter than macList.
        for (String mac : macList) {
            BaseDevice device = ConnectionManager.getInstance().findDeviceByMac(mac);
            if (device != null)
                devices.add(device);
        }
        // A missing deviceType extra reads as 0 and closes the screen before any UI or task is set
        // up.
        if (deviceType == 0) {
            finish();
            return;
        }
        resultAdapter = new OtaResultAdapter();
        lv_result.setAdapter(resultAdapter);
        btn_retry.setVisibility(View.GONE);
        startSearch();
    }

    @Override
    public void onProgress(int progress) {
        pb.setProgress(progress);
    }

    @Override
    public void onOtaStart(DeviceRecord device) {
        tv_status.setText(getString(R.string.gateway_detail_update) + " - " + device.displayName);
    }

    @Override
    public void onOtaFail(DeviceRecord device) {
        showStep(2);
    }

    @Override
    public void onError() {
        showStep(2);
    }

    @Override
    public void performed(Event<String> event) {
        // The event is cast to NotificationEvent and its parsed payload to OtaParser.OtaResult.
        // Its code is used directly as the progress-bar percentage.
        if (event.getType().equalsIgnoreCase("com.telink.bluetooth.light.GET_DEVICE_STATE")) {
            NotificationEvent stateEvent = (NotificationEvent) event;
            OtaParser.OtaResult result = (OtaParser.OtaResult) stateEvent.parse();
            runOnUiThread(() -> {
                // Each notification cancels the pending timeout. A code of 100 starts
                // verification; any other code re-arms the timeout for another 30 seconds. For
                // example, codes 40 then 70 keep the timer alive, while a silent gap of 30 seconds
                // shows step 3.
                handler.removeCallbacks(timeoutRunnable);
                pb.setProgress(result.code);
                if (result.code == 100) {
                    verifyDevices();
                } else {
                    handler.postDelayed(timeoutRunnable, 30 * 1000L);
                }
            });
        }
    }

    @Override
    public void onOtaSuccess(DeviceRecord device, int targetVersion, String productId) {
        // Stores the version reached, which verifyDevices later uses as the minimum version for
        // the remaining devices.
        this.targetVersion = targetVersion;
        device.versionNum = targetVersion;
        device.firmwareRevision = productId;
        MeshDeviceDao.getDefaultInstance().saveRecord(device);
        successDevices.add(device);
        // Clears the callback before release so the finished task can no longer drive this screen.
        // The field is set to null so onDestroy does not release it a second time.
        otaTask.setCallback(null);
        otaTask.release();
        otaTask = null;
        // Idle mode is entered after 500 ms, and the device step starts after 1000 ms, so the two
        // posted actions run in that order.
        AppUtils.getHandler().postDelayed(() -> {
            WelrerioLightService.getInstance().idleMode(true);
        }, 500);
        AppUtils.getHandler().postDelayed(() -> startDeviceOta(device, true), 1000);
    }

    /**
     * Same as onOtaSuccess apart from the status text.
     */
    @Override
    public void onOtaLastVersion(DeviceRecord device, int targetVersion, String productId) {
        tv_status.setText(device.displayName + getString(R.string.gateway_detail_not_update));
        this.targetVersion = targetVersion;
        device.versionNum = targetVersion;
        device.firmwareRevision = productId;
        MeshDeviceDao.getDefaultInstance().saveRecord(device);
        successDevices.add(device);
        otaTask.setCallback(null);
        otaTask.release();
        otaTask = null;
        AppUtils.getHandler().postDelayed(() -> {
            WelrerioLightService.getInstance().idleMode(true);
        }, 500);
        AppUtils.getHandler().postDelayed(() -> startDeviceOta(device, true), 1000);
    }

    @Override
    public void onOtaTimeout(DeviceRecord gateway) {
        showStep(1);
    }

    /**
     * Queries each remaining device's raw status and saves its version and firmware revision. The
     * device counts as verified only if its version is at least targetVersion and its delay value
     * is at least productId read as hex. Any exception thrown inside the create block, including a
     * productId that is not valid hex, reaches the error branch and shows step 3.
     */
    private void verifyDevices() {
        showLoading(getString(R.string.txt_Loading));
        ArrayList<DeviceRecord> verifiedSuccess = new ArrayList<>();
        ArrayList<DeviceRecord> verifiedFailed = new ArrayList<>();
        RxSchedulers.applySchedulers(io.reactivex.Observable.create(emitter -> {
            // For example, a productId of "0105" gives 261, so a device reporting delay 0x0104
            // (260) lands in verifiedFailed.
            int targetVer = Integer.parseInt(productId, 16);
            SyncRequestClient client = new SyncRequestClient();
            try {
                Thread.sleep(100);
                for (BaseDevice device : devices) {
                    // The status delay field is stored as four lowercase hex digits, for example
                    // 261 becomes "0105". This matches the hex form of productId used in the
                    // comparison below.
                    DeviceStatus status = DeviceStatus.parse(client.getRawStatus(device.getNumber(), deviceType), device);
                    device.getInfo().versionNum = status.version;
                    device.getInfo().firmwareRevision = String.format(Locale.getDefault(), "%04x", status.delay);
                    MeshDeviceDao.getDefaultInstance().saveRecord(device.getInfo());
                    (status.version >= targetVersion && status.delay >= targetVer ? verifiedSuccess : verifiedFailed).add(device.getInfo());
                }
            } finally {
                // The sync client is released even when a status request throws.
                client.release();
            }
            // A single value is emitted after all devices are queried, so the results are merged
            // in one step.
            emitter.onNext(true);
        })).subscribe(result -> {
            // The verified results are merged here rather than inside the loop. The counts and the
            // list therefore change only once, after every device has answered.
            successDevices.addAll(verifiedSuccess);
            failedDevices.addAll(verifiedFailed);
            dismissLoading();
            // Relies on onCreateOptionsMenu having already set menuNext. The "next" item is the
            // exit path once results are shown.
            menuNext.setVisible(true);
            tv_step2.setText(getString(R.string.str_done));
            // Fills the {success} and {fail} placeholders of the result string with the two list
            // sizes.
            tv_status.setText(getString(R.string.gateway_auto_result).replace("{success}", successDevices.size() + "").replace("{fail}", failedDevices.size() + ""));
            if (failedDevices.size() > 0) {
                tv_errorMsg.setText(getString(R.string.gateway_auto_fail_tip));
                tv_errorMsg.setVisibility(View.VISIBLE);
            }
            resultAdapter.notifyDataSetChanged();
            fl_result.setVisibility(View.VISIBLE);
            lv_result.setVisibility(View.VISIBLE);
        }, error -> {
            dismissLoading();
            showStep(3);
        });
    }

    /**
     * Step 1 marks the first stage as failed (OTA timeout). Step 2 marks an OTA failure or error.
     * Step 3 marks a failure during reconnect, progress wait or verification. Every step enables
     * the up arrow, which finishes the activity, and shows the retry button.
     */
    private void showStep(int step) {
        runOnUiThread(() -> {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(v -> finish());
            btn_retry.setVisibility(View.VISIBLE);
            if (step == 1) {
                tv_step2.setVisibility(View.INVISIBLE);
                tv_step1.setVisibility(View.VISIBLE);
                tv_step1.setText(getString(R.string.str_fail));
                tv_status.setText(getString(R.string.search_gateway_step1_fail));
            }
            if (step == 2) {
                btn_retry.setVisibility(View.VISIBLE);
                tv_step2.setVisibility(View.INVISIBLE);
                tv_step1.setVisibility(View.VISIBLE);
                tv_step1.setText(getString(R.string.str_fail));
                tv_status.setText(getString(R.string.fail_auto_ota));
            }
            if (step == 3) {
                btn_retry.setVisibility(View.VISIBLE);
                tv_step2.setVisibility(View.VISIBLE);
                tv_step2.setText(getString(R.string.str_fail));
                tv_status.setText(getString(R.string.fail_auto_ota));
            }
        });
    }

    @OnClick(R.id.btn_retry)
    void retry() {
        // Retry starts a fresh instance with the same extras and closes this one, so no state from
        // the failed run is reused.
        Intent intent = new Intent(this, AutomaticOtaActivity.class);
        intent.putExtra("deviceType", deviceType);
        intent.putExtra("macList", macList);
        startActivity(intent);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectStatusChangedEvent(ConnectionManager.MeshStatusEvent event) {
        // Ignored until startDeviceOta sets currentDevice. It wakes the waiting thread only when
        // the mesh reports a logged-in connection whose local address is that device's mesh
        // address.
        if (currentDevice == null) return;
        if (event.detailStatus == ConnectionManager.MeshConnectDetailStatus.MeshConnectDetailStatus_DeviceLogined && event.status == ConnectionManager.MeshConnectStatus.MeshConnectStatus_Connected) {
            if (ConnectionManager.getInstance().getLocalAddress() == currentDevice.meshAddress) {
                synchronized (lock) {
                    lock.notify();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_next, menu);
        menuNext = menu.findItem(R.id.menu_next);
        // Hidden until verifyDevices has finished and shown the results.
        menuNext.setVisible(false);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Detaches and releases a task that is still running, so its callbacks cannot touch this
        // destroyed activity.
        if (otaTask != null) {
            otaTask.setCallback(null);
            otaTask.release();
            otaTask = null;
        }
        app.removeEventListener(this);
        ConnectionManager.getInstance().getEventBus().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back presses skip the superclass, so the default back handling is not reached here.
            // The screen is left through the up arrow that showStep enables or through the next
            // menu item.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_next) {
            // Finishes the activity, then still passes the item to the superclass.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void startSearch() {
        // Resets the progress bar, step labels and result lists so each run starts from an empty
        // state.
        pb.setProgress(0);
        fl_result.setVisibility(View.INVISIBLE);
        btn_retry.setVisibility(View.GONE);
        tv_step1.setVisibility(View.VISIBLE);
        tv_step2.setVisibility(View.INVISIBLE);
        tv_errorMsg.setVisibility(View.GONE);
        tv_status.setText(getString(R.string.search_gateway_step1));
        tv_step1.setText(getString(R.string.gateway_auto_execute));
        successDevices.clear();
        failedDevices.clear();
        int ota_tag = DeviceFactory.getOtaFlag(deviceType);
        PrefsManager.OtaInfo otaInfo = PrefsManager.getOtaInfo(ota_tag);
        // Without saved OTA info, productId is empty and the big version is 0.
        productId = otaInfo == null ? "" : otaInfo.firmwareVersion;
        // The file name is the OTA flag as two uppercase hex digits, then "_", the firmware
        // version and ".bin". For example, flag 10 with version "0105" gives "0A_0105.bin".
        String fileName = String.format(Locale.getDefault(), "%02x", ota_tag).toUpperCase() + "_" + productId + ".bin";
        // The anonymous subclass lets the task look up devices only among the selected ones,
        // matching addresses case-insensitively.
        otaTask = new AutoOtaTask(null, fileName, otaInfo == null ? 0 : otaInfo.bigVersion) {
            @Override
            public BaseDevice findDeviceByAddress(String address) {
                for (BaseDevice device : devices) {
                    if (device.getAddress().equalsIgnoreCase(address))
                        return device;
                }
                return null;
            }
        };
        otaTask.setCallback(this);
        otaTask.start();
    }

    private void startDeviceOta(DeviceRecord device, boolean skipUpdate) {
        BaseDevice dev = null;
        for (BaseDevice d : devices) {
            // The record's placeUniId is matched against device addresses. The match is removed so
            // verifyDevices does not query the device handled here.
            if (d.getAddress().equalsIgnoreCase(device.placeUniId)) {
                dev = d;
                break;
            }
        }
        if (dev != null) {
            devices.remove(dev);
        }
        btn_retry.setVisibility(View.GONE);
        tv_status.setText(getString(R.string.gateway_auto_step2));
        tv_step1.setText(getString(R.string.str_done));
        tv_step1.setVisibility(View.VISIBLE);
        tv_step2.setVisibility(View.VISIBLE);
        tv_step2.setText(getString(R.string.gateway_auto_execute));
        pb.setProgress(0);
        currentDevice = device;
        // Both callers pass true, so idle mode is set again here and the login wait below is used.
        if (skipUpdate)
            WelrerioLightService.getInstance().idleMode(true);
        // Connects at once and again after 5 seconds. The background wait starts only after the
        // second connect call.
        ConnectionManager.getInstance().connect(currentDevice.placeUniId);
        AppUtils.getHandler().postDelayed(() -> {
            ConnectionManager.getInstance().connect(currentDevice.placeUniId);
            // waits until the device has logged in again before sending the command
            Flowable.create(emitter -> {
                if (skipUpdate) {
                    synchronized (lock) {
                        // Blocks an IO thread for up to 20 seconds or until the login event
                        // notifies. Being woken is not trusted on its own: the local address is
                        // checked again, and a mismatch reports a TimeoutException, which shows
                        // step 3.
                        lock.wait(20 * 1000);
                        if (ConnectionManager.getInstance().getLocalAddress() == currentDevice.meshAddress) {
                            emitter.onNext(true);
                        } else {
                            emitter.onError(new TimeoutException());
                        }
                    }
                } else {
                    emitter.onNext(true);
                }
            }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
                // After a further 2 seconds, the command is sent only if the mesh is still
                // connected to this device. If it is not, nothing is sent and no timeout is armed.
                AppUtils.getHandler().postDelayed(() -> {
                    if (ConnectionManager.getInstance().getLocalAddress() == currentDevice.meshAddress) {
                        WelrerioLightService.getInstance().sendCommandNoResponse((byte) 0xC6, 0, new byte[]{(byte) 0xFF, (byte) 0xFF});
                        Log.e("Ota", "已发送");
                        handler.postDelayed(timeoutRunnable, 30 * 1000L);
                    }
                }, 2000);
            }, error -> showStep(3));
        }, 5000);
    }

    /**
     * Lists failed devices first, then successful ones. With 2 failed and 3 successful devices,
     * positions 0-1 are failures and positions 2-4 are successes, so position 3 maps to
     * successDevices index 1.
     */
    private class OtaResultAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return successDevices.size() + failedDevices.size();
        }

        @Override
        public Object getItem(int position) {
            if (position > failedDevices.size() - 1) {
                return successDevices.get(position - failedDevices.size());
            } else {
                return failedDevices.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            // Returns the index within its own list, so a failed item and a successful item can
            // share the same id.
            if (position > failedDevices.size() - 1)
                return position - failedDevices.size();
            else
                return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so both text views are set on every call.
            if (convertView == null)
                convertView = View.inflate(context, R.layout.list_item_ota_result, null);
            TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            TextView tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            DeviceRecord device;
            if (position > failedDevices.size() - 1) {
                tv_status.setText(getString(R.string.str_success));
                device = successDevices.get(position - failedDevices.size());
            } else {
                tv_status.setText(getString(R.string.str_fail));
                device = failedDevices.get(position);
            }
            tv_name.setText(device.displayName);
            return convertView;
        }
    }
}
