/*
 * Shows the schedules stored on a mesh light and lets the user add, edit, toggle or delete them,
 * while also showing the device's clock. initView binds the views and calls initData. initData
 * resolves devices from the intent's MAC list, builds the adapter over the shared timers list,
 * sends the phone's time and then loads the timers. Each change is first pushed to the mesh with
 * MeshRequests.sendTimerList or sendMeshCommand, then stored with saveTimers, and the editor
 * screen's RESULT_OK triggers a reload. The device time arrives as an EventBus TimeEvent, received
 * only between onStart and onStop, and a 3-second handler task shows a failure text if no reply
 * comes.
 */
package welrerio.telinkmeshlight;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;
import java.util.Calendar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import util.ByteUtils;

import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.COMM.MeshRequests;
import welrerio.telinkmeshlight.COMM.SyncRequestClient;
import welrerio.telinkmeshlight.Common.handler.AppUtils;
import welrerio.telinkmeshlight.Devices.BaseDevice;
import welrerio.telinkmeshlight.Devices.WritingControlType;
import welrerio.telinkmeshlight.UserControl.ActionSheet;
import welrerio.telinkmeshlight.UserControl.ProgressLoadingDialog;
import welrerio.telinkmeshlight.adapter.TimerListAdapter;
import welrerio.telinkmeshlight.data.model.TimerItem;
import welrerio.telinkmeshlight.model.ListValueItem;

public class CMDTimerListActivity extends ActivityCMDBase {

    @BindView(R.id.a_timer_list_tvTime)
    TextView tvDeviceTime;
    @BindView(R.id.a_timer_list_tvNoTimer)
    TextView tvNoTimer;
    @BindView(R.id.a_timer_list_listView)
    ListView listView;
    @BindView(R.id.root_layout)
    View layoutRoot;
    @BindView(R.id.a_timer_list_btnAddTimer)
    FloatingActionButton btnAddTimer;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Filled from the MAC list in initData. Element 0 supplies the device type and number
     * everywhere, so initData, reloadTimers and both editor launches need at least one resolved
     * device; get(0) throws IndexOutOfBoundsException on an empty list.
     */
    private ArrayList<BaseDevice> devices = new ArrayList<>();
    /**
     * The adapter is given this same list instance. It is therefore only ever mutated in place
     * (clear, add, remove, addAll) and followed by notifyDataSetChanged.
     */
    private ArrayList<TimerItem> timers = new ArrayList<>();

    /**
     * Target address for sendTimerList, sendMeshCommand and the editor, read from the
     * "CONTROL_Address" extra; it is 0 when the extra is absent.
     */
    protected int meshAddress = 0;

    private ArrayList<String> macList;
    private int wiringTypeValue = WritingControlType.WritingControlType_None.getValue();//int value
    private WritingControlType wiringType = WritingControlType.WritingControlType_None;

    /**
     * Null whenever no progress dialog is showing, which every helper below checks before touching
     * it.
     */
    private ProgressLoadingDialog progressDialog;

    private SyncRequestClient timeSync;
    private TimerListAdapter adapter;
    /**
     * Holds the fetch subscription so onDestroy can dispose it and stop late callbacks from
     * touching views of a destroyed screen.
     */
    private Disposable timersDisposable;

    /**
     * Returns 0 when no dialog exists, so loadTimers' increment still works if the dialog was
     * already dismissed.
     */
    private float getLoadingProgress() {
        if (progressDialog != null)
            return progressDialog.getProgress();
        return 0;
    }

    /**
     * Nulling the field makes a second call a no-op, which lets showProgressDialog call this
     * unconditionally first.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is ignored: add and edit both start the editor with code 0, and only a
        // successful result reloads from the device.
        if (resultCode == Activity.RESULT_OK) {
            reloadTimers();
        }
    }

    private void reloadTimers() {
        // Always reads the timers of the first resolved device, even when several MACs were
        // passed.
        BaseDevice device = devices.get(0);
        loadTimers(device.getNumber());
    }

    /**
     * Edits the local list first, then sends the whole remaining list to the mesh, then stores it.
     * For example, deleting the middle of three timers numbered 0, 1 and 2 sends two timers
     * numbered 0 and 1.
     */
    private void deleteTimer(TimerItem timer) {
        timers.remove(timer);
        reindexTimers(timers);

        showLoading(getString(R.string.txt_Loading));

        MeshRequests.sendTimerList(meshAddress, devices.get(0).getDeviceType(), timers)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseResult -> {
                    // Closes the send-step loading indicator before opening the one for the save
                    // step.
                    dismissLoading();
                    showLoading(getString(R.string.txt_Loading));

                    MeshRequests.saveTimers(timers, macList)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(saved -> {
                                dismissLoading();
                                adapter.notifyDataSetChanged();
                                // Eight timers is the cap: at eight or more the add button is
                                // hidden.
                                if (timers.size() >= 8) {
                                    btnAddTimer.setVisibility(View.GONE);
                                } else {
                                    btnAddTimer.setVisibility(View.VISIBLE);
                                }
                                if (timers.size() > 0) {
                                    tvNoTimer.setVisibility(View.GONE);
                                    listView.setVisibility(View.VISIBLE);
                                } else {
                                    tvNoTimer.setVisibility(View.VISIBLE);
                                    listView.setVisibility(View.GONE);
                                }
                            });
                }, throwable -> {
                    // On a send failure, the local removal is discarded by reloading the list from
                    // the device.
                    dismissLoading();
                    reloadTimers();
                });
    }

    /**
     * Streams items from fetchTimers into the cleared list. On completion it refreshes the UI,
     * asks the device for its time and stores the fetched list with saveTimers.
     */
    private void loadTimers(int deviceNo) {
        if (isUnavailable())
            return;

        showProgressDialog(getString(R.string.txt_Loading));
        // Cleared before subscribing so the list is rebuilt from scratch; the adapter is only
        // notified on completion.
        timers.clear();
        timersDisposable = MeshRequests.fetchTimers(deviceNo)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    if (o instanceof TimerItem) {
                        TimerItem item = (TimerItem) o;
                        timers.add(item);
                    }
                    // Every emission, whether or not it is a TimerItem, adds 1 to the progress the
                    // dialog currently reports.
                    setLoadingProgress(getLoadingProgress() + 1);
                }, throwable -> {
                    dismissProgressDialog();
                    // A failed load ends the screen: closing the OK dialog calls finish.
                    showOkDialog("", getString(R.string.TIMER_Load_timer_failed), dialog -> finish());
                }, () -> {
                    dismissProgressDialog();

                    adapter.notifyDataSetChanged();
                    if (timers.size() >= 8) {
                        btnAddTimer.setVisibility(View.GONE);
                    } else {
                        btnAddTimer.setVisibility(View.VISIBLE);
                    }
                    if (timers.size() > 0) {
                        tvNoTimer.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    } else {
                        tvNoTimer.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }

                    tvDeviceTime.setText(getString(R.string.txt_Loading));
                    // The reply comes back through onGetTimedEvent; without one, timeoutTask fires
                    // after 3000 ms.
                    requestTimerStatus(getDevices().get(0).getNumber());


                    showLoading(getString(R.string.txt_Loading));

                    MeshRequests.saveTimers(timers, macList)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(baseResult -> dismissLoading());
                });
    }


    @Override
    protected void onDestroy() {
        // Null if loadTimers returned early on isUnavailable before subscribing.
        if (timersDisposable != null) {
            timersDisposable.dispose();
        }
        // timeSync is created in initData, so initData has to have run before the activity is
        // destroyed.
        timeSync.release();
        timeSync = null;
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetTimedEvent(SyncRequestClient.TimeEvent timeEvent) {
        // A reply arrived, so the pending timeout is cancelled to keep it from overwriting the
        // shown time.
        AppUtils.getHandler().removeCallbacks(timeoutTask);
        tvDeviceTime.setText(timeEvent.time);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so time events update the label only while
        // the screen is started.
        EventBus.getDefault().register(this);
        // Clears only this screen's pending timeout on the shared handler.
        AppUtils.getHandler().removeCallbacks(timeoutTask);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void requestTimerStatus(int deviceNo) {
        // Removing before posting keeps at most one pending timeout, so repeated requests restart
        // the 3-second window instead of stacking several failure updates.
        ConnectionManager.getInstance().sendCommand((byte) 0xE8, deviceNo, new byte[]{0x10});
        AppUtils.getHandler().removeCallbacks(timeoutTask);
        AppUtils.getHandler().postDelayed(timeoutTask, 3000);
    }

    /**
     * Posted on the shared handler by requestTimerStatus and removed by onGetTimedEvent or
     * onStart; if it runs, it replaces the time label with the failure text.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            tvDeviceTime.setText(getString(R.string.electrify_state_failed));
        }
    };

    public void initData() {
        timeSync = new SyncRequestClient();
        Intent intent = getIntent();
        // May be null, in which case no device is resolved.
        macList = intent.getStringArrayListExtra("DEVICE_MAC_LIST");
        meshAddress = intent.getIntExtra("CONTROL_Address", 0);

        if (macList != null) {
            for (String mac : macList) {
                // The manager instance is checked inside the loop. A missing manager leaves
                // devices empty.
                if (ConnectionManager.getInstance() != null) {
                    BaseDevice device = ConnectionManager.getInstance().findDeviceByMac(mac);
                    if (device != null) {
                        devices.add(device);
                    }
                }
            }
        }

        wiringTypeValue = intent.getIntExtra("WIRING_TYPE", WritingControlType.WritingControlType_None.getValue());
        // Kept as an enum only to forward its value to the editor screen.
        wiringType = WritingControlType.fromValue(wiringTypeValue);

        // The adapter receives the same timers list plus the first device's type.
        adapter = new TimerListAdapter(timers, this, devices.get(0).getDeviceType(), new TimerListAdapter.TimerItemListener() {
            @Override
            public void onItemClick(TimerItem item) {
                showTimerOptions(item);
            }

            @Override
            public void onSwitchChanged(TimerItem item) {
                // The changed timer goes to the mesh and the whole list is then stored. The store
                // does not wait for the send, and both of its outcomes close the loading
                // indicator.
                sendMeshCommand(meshAddress, devices.get(0).getDeviceType(), item);

                showLoading(getString(R.string.txt_Loading));

                MeshRequests.saveTimers(timers, macList).observeOn(AndroidSchedulers.mainThread()).subscribe(baseResult -> dismissLoading(), throwable -> dismissLoading());

                adapter.notifyDataSetChanged();

            }
        });
        listView.setAdapter(adapter);

        // Sends the time sync first and then starts the timer fetch; the fetch's completion later
        // requests the device time again.
        sendCommandForTimeCorrect();
        reloadTimers();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_timer_list);
        // Binding must happen before initData, which uses listView and the other bound views.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());
        initData();
    }

    @OnClick(R.id.a_timer_list_btnAddTimer)
    void addTimer() {
        Intent intent = new Intent(this, ActivityCMDTimerEditor.class);
        // An empty uniID opens the editor for a new timer, whereas the edit option passes the
        // timer's own id.
        intent.putExtra("uniID", "");
        intent.putExtra("meshAddress", meshAddress);
        intent.putExtra("WIRING_TYPE", wiringType.getValue());
        intent.putExtra("DEVICE_MAC_LIST", macList);
        intent.putExtra("deviceType", devices.get(0).getDeviceType());
        startActivityForResult(intent, 0);
    }

    private void showTimerOptions(TimerItem timer) {
        // Options are matched by their value, 1 for edit and 2 for delete, not by position in the
        // sheet.
        ArrayList<ListValueItem> items = new ArrayList<>(2);
        items.add(new ListValueItem(1, getString(R.string.TIMER_Item_Edit)));
        items.add(new ListValueItem(2, getString(R.string.TIMER_Item_Delete)));

        ActionSheet dialog = new ActionSheet(this) {
            @Override
            public void onItemSelected(int index, ListValueItem item) {
                if (item.value == 1) {
                    Intent intent = new Intent(CMDTimerListActivity.this, ActivityCMDTimerEditor.class);
                    intent.putExtra("uniID", timer.getUniId());
                    intent.putExtra("meshAddress", meshAddress);
                    intent.putExtra("WIRING_TYPE", wiringType.getValue());
                    intent.putExtra("DEVICE_MAC_LIST", macList);
                    intent.putExtra("deviceType", devices.get(0).getDeviceType());
                    CMDTimerListActivity.this.startActivityForResult(intent, 0);
                } else if (item.value == 2) {
                    deleteTimer(timer);
                }
            }
        };
        dialog.setItems(items);
        dialog.show(layoutRoot);
    }

    private void showProgressDialog(String message) {
        // Any earlier dialog is closed first, so only one dialog is ever tracked.
        dismissProgressDialog();
        progressDialog = new ProgressLoadingDialog(this);
        if (!TextUtils.isEmpty(message)) {
            progressDialog.setMessage(message);
        }
        // Neither back nor an outside touch closes it; only dismissProgressDialog does, on
        // completion or error.
        progressDialog.setCancelable(false);
        progressDialog.show();
        progressDialog.setCanceledOnTouchOutside(false);
    }

    private void setLoadingProgress(float progress) {
        if (progressDialog != null)
            progressDialog.setProgress(progress);
    }

    /**
     * Keeps the list order and assigns itemNo 0 to n-1 by position; for example, timers numbered 0
     * and 2 become 0 and 1. The copy is refilled into the same list instance so the adapter's
     * reference stays valid.
     */
    private void reindexTimers(ArrayList<TimerItem> timers) {
        int i = 0;
        ArrayList<TimerItem> sorted = new ArrayList<>();

        for (TimerItem timer : timers) {
            timer.setItemNo(i++);
            sorted.add(timer);
        }

        timers.clear();
        timers.addAll(sorted);
    }

    @OnClick(R.id.ll_time_correct)
    void sendCommandForTimeCorrect() {
        Calendar calendar = Calendar.getInstance();

        byte[] year = ByteUtils.intToBytes(calendar.get(Calendar.YEAR));
        if (ConnectionManager.getInstance() != null) {
            ConnectionManager.getInstance().sendCommand((byte) 0xE4, -1, new byte[]{
                    year[0],
                    year[1],
                    (byte) (calendar.get(Calendar.MONTH) + 1),
                    (byte) calendar.get(Calendar.DAY_OF_MONTH),
                    (byte) calendar.get(Calendar.HOUR_OF_DAY),
                    (byte) calendar.get(Calendar.MINUTE),
                    (byte) calendar.get(Calendar.SECOND),
                    0});

            tvDeviceTime.setText(getString(R.string.txt_Loading));
            // After 50 ms on the shared handler, the first device is asked for its time. The same
            // path runs when the user taps the ll_time_correct row.
            AppUtils.getHandler().postDelayed(() -> {
                requestTimerStatus(getDevices().get(0).getNumber());
            }, 50);
        }
    }
}
