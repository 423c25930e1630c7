/*
 * Shows and edits the timer list of the hosting tab activity's first device, and shows that
 * device's clock. initData wires the enable switch and the list adapter, sends a clock sync, then
 * loads timers. The load first tries the mesh. On error it uses the server when the network is up
 * and an account is logged in, otherwise the local store. A mesh load that completes then queries
 * the device time and saves the list. New and edited timers go through ActivityCMDTimerEditor and
 * reload on return; a delete renumbers the timers and resends the whole list.
 */
package welrerio.telinkmeshlight.Activity.PirSensor.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.welrerio.telinkmeshlight.R;

import util.ByteUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

import welrerio.telinkmeshlight.ActivityCMDTimerEditor;
import welrerio.telinkmeshlight.ActivityTabBase;
import welrerio.telinkmeshlight.ButterKnifeFragment;
import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.COMM.MeshRequests;
import welrerio.telinkmeshlight.COMM.Protocol.StatusPacket;
import welrerio.telinkmeshlight.COMM.SyncRequestClient;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.Common.WelrerioLightApplication;
import welrerio.telinkmeshlight.Common.WelrerioLog;
import welrerio.telinkmeshlight.Common.handler.AppUtils;
import welrerio.telinkmeshlight.Devices.BaseDevice;
import welrerio.telinkmeshlight.UserControl.ActionSheet;
import welrerio.telinkmeshlight.UserControl.ProgressLoadingDialog;
import welrerio.telinkmeshlight.WebService.Result.ApiResult;
import welrerio.telinkmeshlight.adapter.TimerListAdapter;
import welrerio.telinkmeshlight.data.TimerDetailDao;
import welrerio.telinkmeshlight.data.model.TimerItem;
import welrerio.telinkmeshlight.model.ListValueItem;
import com.kyleduo.switchbutton.SwitchButton;

public class PirTimerFragment extends ButterKnifeFragment {

    @BindView(R.id.a_infrared_sensor_tvEnable)
    TextView tv_enable;

    @BindView(R.id.a_infrared_sensor_switch)
    SwitchButton btn_switch;

    @BindView(R.id.a_timer_list_tvTime)
    TextView tv_time;

    @BindView(R.id.a_timer_list_listView)
    ListView lv_timer;

    @BindView(R.id.a_timer_list_tvNoTimer)
    TextView tv_no_timer;

    @BindView(R.id.a_timer_list_btnAddTimer)
    FloatingActionButton btn_add_timer;

    /**
     * Set in initData from the fragment's activity; every other method reads it, so initData must
     * run first.
     */
    private ActivityTabBase tabActivity;
    private int meshAddress;
    private int deviceId;
    private ArrayList<BaseDevice> devices = new ArrayList<>();
    /**
     * The same list instance is handed to the adapter, so every load clears and refills it in
     * place; assigning a new list would leave the adapter showing the old one.
     */
    private ArrayList<TimerItem> timers = new ArrayList<>();
    private TimerListAdapter timerAdapter;
    /**
     * The fragment's own progress dialog, null when none is shown. It is separate from
     * tabActivity.showLoading, which the server, local and save paths use.
     */
    private ProgressLoadingDialog loadingDialog;

    private void refreshTimers() {
        loadTimers(deviceId);
    }

    /**
     * Returns at once when the activity is unavailable. Otherwise the result arrives
     * asynchronously on the main thread: each emitted item feeds the list and progress, an error
     * switches to a fallback source, and completion refreshes the views and starts the time query.
     */
    private void loadTimers(int deviceId) {
        if (tabActivity.isUnavailable())
            return;
        showLoading(getString(R.string.txt_Loading));
        // Cleared before fetching so emitted items append to an empty list rather than to a
        // previous load.
        timers.clear();
        MeshRequests.fetchTimers(deviceId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(timer -> {
                    if (timer instanceof TimerItem) {
                        timers.add((TimerItem) timer);
                    }
                    // Every emission raises the progress by one, including any that are not
                    // TimerItem. For example, three emissions on a fresh dialog leave it at 3.
                    setLoadingProgress(getLoadingProgress() + 1);
                }, throwable -> {
                    dismissLoading();
                    // A fallback needs a MAC, taken from the first entry of the activity's MAC
                    // list.
                    if (WelrerioLightApplication.isNetworkAvailable() && (PrefsManager.getInstance().isAccountLoggedIn())) {
                        loadTimersFromWeb(tabActivity.getDeviceMacList().get(0));
                    } else {
                        loadTimersLocal(tabActivity.getDeviceMacList().get(0));
                    }
                }, () -> {
                    dismissLoading();
                    timerAdapter.notifyDataSetChanged();
                    // The add button hides once eight or more timers exist.
                    if (timers.size() >= 8) {
                        btn_add_timer.setVisibility(View.GONE);
                    } else {
                        btn_add_timer.setVisibility(View.VISIBLE);
                    }
                    if (timers.size() > 0) {
                        tv_no_timer.setVisibility(View.GONE);
                        lv_timer.setVisibility(View.VISIBLE);
                    } else {
                        tv_no_timer.setVisibility(View.VISIBLE);
                        lv_timer.setVisibility(View.GONE);
                    }
                    tv_time.setText(getString(R.string.txt_Loading));
                    //更新完列表再更新时间
                    sendTimerQuery(tabActivity.getDevices().get(0).getNumber());
                    tabActivity.showLoading(getString(R.string.txt_Loading));
                    // The list just read from the mesh is saved against every MAC of the activity.
                    MeshRequests.saveTimers(timers, tabActivity.getDeviceMacList())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(result -> tabActivity.dismissLoading());
                });
    }

    /**
     * The query is sent to the given device number, not to meshAddress. Any pending timeout is
     * removed before a new 3000 ms one is posted, so repeated queries restart the window instead
     * of stacking.
     */
    private void sendTimerQuery(int deviceId) {
        byte command = (byte) 232;
        ConnectionManager.getInstance().sendCommand(command, deviceId, new byte[]{(byte) 16});
        //如果3S内无响应，就显示失败
        AppUtils.getHandler().removeCallbacks(timeoutTask);
        AppUtils.getHandler().postDelayed(timeoutTask, 3000);
    }

    /**
     * Shows the failure text when no TimeEvent cancels it first; onGetTimedEvent and onStop both
     * remove it.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            tv_time.setText(getString(R.string.electrify_state_failed));
        }
    };

    @OnClick(R.id.a_timer_list_btnAddTimer)
    void addTimer() {
        // An empty uniID opens the editor for a new timer.
        openTimerEditor("");
    }

    /**
     * Sends the device type byte followed by 1 to enable or 2 to disable, addressed to
     * meshAddress.
     */
    private void sendEnableCommand(boolean enable) {
        byte command = (byte) 0xce;
        byte[] params = new byte[]{(byte) tabActivity.getDeviceType(), (byte) (enable ? 1 : 2)};
        ConnectionManager.getInstance().sendCommand(command, meshAddress, params);
    }

    @Override
    public void initData() {
        // Requires the activity to be an ActivityTabBase with at least one device, because get(0)
        // is read unchecked.
        tabActivity = (ActivityTabBase) activity;
        meshAddress = tabActivity.controlAddress;
        devices = tabActivity.getDevices();
        deviceId = devices.get(0).getNumber();
        BaseDevice device = devices.get(0);
        // The initial state is set before the listener is attached, so showing the stored state
        // sends no command.
        btn_switch.setChecked(device.isReady());
        btn_switch.setOnCheckedChangeListener((buttonView, isChecked) -> sendEnableCommand(isChecked));
        timerAdapter = new TimerListAdapter(timers, tabActivity, 0xFF, new TimerListAdapter.TimerItemListener() {
            @Override
            public void onItemClick(TimerItem item) {
                showTimerMenu(item);
            }

            @Override
            public void onSwitchChanged(TimerItem item) {
                // Only the toggled timer is sent to the device, but the whole list is saved.
                sendTimerCommand(meshAddress, tabActivity.getDeviceType(), item);
                saveTimers(timers, tabActivity.getDeviceMacList());
                timerAdapter.notifyDataSetChanged();
            }
        });
        lv_timer.setAdapter(timerAdapter);
        //发送时间校准指令
        sendCommandForTimeCorrect();
        // Runs after the time-correction call, whose own time query is posted 50 ms later.
        refreshTimers();
    }

    /**
     * Delivered on the main thread while the fragment is registered between onStart and onStop; it
     * cancels the failure timeout and shows the reported time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetTimedEvent(SyncRequestClient.TimeEvent event) {
        AppUtils.getHandler().removeCallbacks(timeoutTask);
        tv_time.setText(event.time);
    }

    /**
     * Request code 0 is the value onActivityResult checks before reloading.
     */
    private void openTimerEditor(String uniID) {
        Intent intent = new Intent(tabActivity, ActivityCMDTimerEditor.class);
        intent.putExtra("uniID", uniID);
        intent.putExtra("meshAddress", meshAddress);
        intent.putExtra("WIRING_TYPE", tabActivity.getWritingType().getValue());
        intent.putExtra("DEVICE_MAC_LIST", tabActivity.getDeviceMacList());
        intent.putExtra("deviceType", tabActivity.getDeviceType());
        startActivityForResult(intent, 0);
    }

    /**
     * The action sheet values decide the action: 1 opens the editor for this timer, 2 deletes it.
     */
    private void showTimerMenu(TimerItem timer) {
        ArrayList<ListValueItem> items = new ArrayList<>(2);
        items.add(new ListValueItem(1, AppUtils.getString2(R.string.TIMER_Item_Edit)));
        items.add(new ListValueItem(2, AppUtils.getString2(R.string.TIMER_Item_Delete)));
        ActionSheet popup = new ActionSheet(tabActivity) {
            @Override
            public void onItemSelected(int index, ListValueItem item) {
                int val = item.value;
                if (val == 1) {
                    openTimerEditor(timer.getUniId());
                } else if (val == 2) {
                    // Remaining timers are renumbered before the full list is sent, so numbers
                    // stay contiguous. For example, removing item 1 of items 0, 1, 2 leaves items
                    // 0 and 1.
                    timers.remove(timer);
                    renumberTimers(timers);
                    tabActivity.showLoading(PirTimerFragment.this.getString(R.string.txt_Loading));
                    MeshRequests.sendTimerList(meshAddress, tabActivity.getDeviceType(), timers)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(result -> {
                                // Local and server copies are saved only after the mesh send emits
                                // a result.
                                saveTimers(timers, tabActivity.getDeviceMacList());
                                tabActivity.dismissLoading();
                                //更新数据
                                timerAdapter.notifyDataSetChanged();
                                tv_no_timer.setVisibility(timers.size() > 0 ? View.GONE : View.VISIBLE);
                                lv_timer.setVisibility(timers.size() > 0 ? View.VISIBLE : View.GONE);
                                if (timers.size() >= 8) {
                                    btn_add_timer.setVisibility(View.GONE);
                                } else {
                                    btn_add_timer.setVisibility(View.VISIBLE);
                                }
                            });
                }
            }
        };
        popup.setItems(items);
        popup.show(getView());
    }

    //给定时器重新编号
    private void renumberTimers(ArrayList<TimerItem> timers) {
        // Assigns itemNo 0 through n-1 in list order and refills the same list with the same
        // items, so callers holding the list, such as the adapter, see the new numbers.
        ArrayList<TimerItem> renumbered = new ArrayList<>();
        int index = 0;
        for (TimerItem item : timers) {
            item.setItemNo(index);
            renumbered.add(item);
            index++;
        }
        timers.clear();
        timers.addAll(renumbered);
    }

    private void showLoading(String txt) {
        // Dismissing first means only one fragment dialog is held, and calling this again replaces
        // the message.
        dismissLoading();
        loadingDialog = new ProgressLoadingDialog(getActivity());
        if (!TextUtils.isEmpty(txt)) {
            loadingDialog.setMessage(txt);
        }
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Returns 0 when no dialog is shown, and setLoadingProgress ignores calls then, so late
     * emissions after a dismiss are harmless.
     */
    private float getLoadingProgress() {
        return loadingDialog != null ? loadingDialog.getProgress() : 0;
    }

    private void setLoadingProgress(float progress) {
        if (loadingDialog != null) {
            loadingDialog.setProgress(progress);
        }
    }

    /**
     * The cast result must be an ApiResult whose data is a list of TimerItem. Code 0 with non-null
     * data replaces the list; anything else falls back to the local store for the same MAC.
     */
    private void loadTimersFromWeb(String deviceNo) {
        if (tabActivity.isUnavailable())
            return;
        tabActivity.showLoading(getString(R.string.txt_Loading));
        timers.clear();
        MeshRequests.syncTimersFromServer(deviceNo)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    ApiResult apiResult = (ApiResult) result;
                    ArrayList<TimerItem> loaded = (ArrayList<TimerItem>) apiResult.getData();
                    if (apiResult.getCode() == 0 && loaded != null) {
                        timers.addAll(loaded);
                        if (timers.size() >= 8) {
                            btn_add_timer.setVisibility(View.GONE);
                        } else {
                            btn_add_timer.setVisibility(View.VISIBLE);
                        }

                        timerAdapter.notifyDataSetChanged();
                        tv_no_timer.setVisibility(timers.size() > 0 ? View.GONE : View.VISIBLE);
                        lv_timer.setVisibility(timers.size() > 0 ? View.VISIBLE : View.GONE);
                        tabActivity.dismissLoading();
                    } else {
                        tabActivity.dismissLoading();
                        loadTimersLocal(deviceNo);
                    }
                });
    }

    /**
     * Reads synchronously from the local store and removes expired one-time timers there while
     * filtering.
     */
    private void loadTimersLocal(String macAddress) {
        if (tabActivity.isUnavailable())
            return;
        tabActivity.showLoading(getString(R.string.txt_Loading));
        timers.clear();
        List<TimerItem> timersList = TimerDetailDao.getInstance().listByMacAddress(macAddress);
        for (TimerItem t : timersList) {
            // A week value of 0 marks a one-time timer; any other value repeats and is always
            // kept.
            if (t.getWeek() == 0) {
                //单次执行的，验证是否过期
                Calendar now = Calendar.getInstance();
                Calendar alarmTime = Calendar.getInstance();
                // The stored month is 1-based while Calendar months are 0-based. Seconds and
                // milliseconds are not set, so they keep the current time's values.
                alarmTime.set(t.getYear(), t.getMonth() - 1, t.getDay(), t.getHour(), t.getMinute());
                // compareTo returns 1 only when the alarm is after now. An alarm equal to or
                // before now is deleted from the store and left out of the list.
                if (alarmTime.compareTo(now) == 1) {
                    timers.add(t);
                } else {
                    //删除过期的
                    TimerDetailDao.getInstance().deleteById(t.getUniId());
                }
            } else {
                //循环执行的
                timers.add(t);
            }
        }
        if (timers.size() >= 8) {
            btn_add_timer.setVisibility(View.GONE);
        } else {
            btn_add_timer.setVisibility(View.VISIBLE);
        }

        timerAdapter.notifyDataSetChanged();
        tv_no_timer.setVisibility(timers.size() > 0 ? View.GONE : View.VISIBLE);
        lv_timer.setVisibility(timers.size() > 0 ? View.VISIBLE : View.GONE);
        tabActivity.dismissLoading();
    }

    /**
     * Saving is asynchronous; the activity's loading indicator stays up until the save emits a
     * result.
     */
    protected void saveTimers(ArrayList<TimerItem> timerList, ArrayList<String> deviceMacList) {
        if (tabActivity.isUnavailable())
            return;
        tabActivity.showLoading(getString(R.string.txt_Loading));
        MeshRequests.saveTimers(timerList, deviceMacList)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> tabActivity.dismissLoading());
    }

    /**
     * StatusPacket builds the opcode, target id and payload from the timer. The same values are
     * logged as hex and then sent without waiting for a reply.
     */
    protected void sendTimerCommand(int meshAddress, int deviceType, TimerItem timer) {
        StatusPacket packet = new StatusPacket(meshAddress, deviceType, timer);
        WelrerioLog.logVerbose("sendCommandNoResponse,opcode=" + ByteUtils.toHexString(new byte[]{packet.opcode}) + ",address=" + packet.deviceId + ",commandData:" + ByteUtils.toHexString(packet.payload) + ");");
        ConnectionManager.getInstance().sendCommand(packet.opcode, packet.deviceId, packet.payload);
    }

    @Override
    public View createContentView() {
        return View.inflate(activity, R.layout.fragment_pir_timer, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            refreshTimers();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here and unregistration in onStop limit TimeEvent delivery to the visible
        // period.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        // The null token clears every pending callback on the shared handler, including the
        // failure timeout and the delayed time query.
        AppUtils.getHandler().removeCallbacksAndMessages(null);
    }

    /**
     * Runs both from initData and from the btn_time_correct click, always with the phone's current
     * local time.
     */
    @OnClick(R.id.btn_time_correct)
    void sendCommandForTimeCorrect() {
        //发送时间校准指令
        Calendar calendar = Calendar.getInstance();
        byte[] year = ByteUtils.intToBytes(calendar.get(Calendar.YEAR));
        //命令参数 包括 2byte年，1byte月，1byte日，1byte时，1byte分，1byte秒，最后1byte为0
        byte[] data = new byte[8];
        // The year goes in the first two bytes that ByteUtils.intToBytes returns for it.
        data[0] = year[0];
        data[1] = year[1];
        //月要加1
        data[2] = (byte) (calendar.get(Calendar.MONTH) + 1);
        data[3] = (byte) calendar.get(Calendar.DAY_OF_MONTH);
        data[4] = (byte) calendar.get(Calendar.HOUR_OF_DAY);
        data[5] = (byte) calendar.get(Calendar.MINUTE);
        data[6] = (byte) calendar.get(Calendar.SECOND);
        data[7] = (byte) 0;
        // Sent to address -1 rather than to meshAddress or a device number.
        ConnectionManager.getInstance().sendCommand((byte) 0xe4, -1, data);
        tv_time.setText(getString(R.string.txt_Loading));
        // After 50 ms the time of the first device is queried, which starts the 3000 ms failure
        // window.
        AppUtils.getHandler().postDelayed(() -> {
            int deviceId = tabActivity.getDevices().get(0).getNumber();
            sendTimerQuery(deviceId);
        }, 50);
    }
}
