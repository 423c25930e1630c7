/*
 * Lists, adds, edits and deletes the timers of a switch device, and shows the device's reported
 * time. A load first asks the mesh for timers, which arrive as a stream into the shared timers
 * list. On error it falls back to the cloud when the network is up and the account is logged in,
 * otherwise to the local DAO. On completion it refreshes the list, requests a time sync and pushes
 * the list through MeshRequests.saveTimers. The timers list is the adapter's backing list and is
 * changed in place. The editor activity is opened with request code 1, and a RESULT_OK reply
 * triggers a reload. The first load runs 100 ms after the tab first becomes visible.
 */
package welrerio.telinkmeshlight.Activity.Switch.timer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;
import java.util.Calendar;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import welrerio.telinkmeshlight.Activity.Switch.ActivityCMDTimerEditorSwitch;
import welrerio.telinkmeshlight.Activity.Switch.ActivityTabForSwitch;
import welrerio.telinkmeshlight.BaseTabFragment;
import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.COMM.MeshRequests;
import welrerio.telinkmeshlight.COMM.SyncRequestClient;
import welrerio.telinkmeshlight.Common.WelrerioLightApplication;
import welrerio.telinkmeshlight.Common.handler.AppUtils;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.Devices.BaseDevice;
import welrerio.telinkmeshlight.UserControl.ActionSheet;
import welrerio.telinkmeshlight.UserControl.ProgressLoadingDialog;
import welrerio.telinkmeshlight.WebService.Result.ApiResult;
import welrerio.telinkmeshlight.adapter.TimerAdapter;
import welrerio.telinkmeshlight.data.TimerDetailDao;
import welrerio.telinkmeshlight.data.model.TimerItem;
import welrerio.telinkmeshlight.model.ListValueItem;

public class TimerListFragment extends BaseTabFragment
{
    private BaseDevice device;
    /**
     * The same list object is passed to TimerAdapter, so loads clear and refill it rather than
     * replacing it; notifyDataSetChanged then shows the changes.
     */
    private ArrayList<TimerItem> timers = new ArrayList<>();

    private TextView timeText;
    private Button   addButton;
    private ListView timerList;
    private TextView emptyText;
    private LinearLayout timeLayout;

    private SyncRequestClient timerManager;

    /**
     * Cleared by the delayed task in setUserVisibleHint, so the automatic load runs at most once
     * from that path.
     */
    private boolean firstLoad = true;

    private void reloadTimers(BaseDevice device) {
        loadTimers(device);
    }

    private void fetchTimers() {
        // Pushes the current list and the device MAC list to storage through saveTimers; the
        // loading indicator is dismissed on success or error.
        getTabActivity().showLoading(getString(R.string.txt_Loading));
        MeshRequests.saveTimers(timers, getTabActivity().getDeviceMacList())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    getTabActivity().dismissLoading();
                }, error -> {
                    getTabActivity().dismissLoading();
                });

        // Refreshes the visible list right away without waiting for the save result.
        updateTimerList(timers);
    }

    private void updateProgress(float progress) {
        if (progressDialog != null) {
            progressDialog.setProgress(progress);
        }
    }

    private void showItemMenu(int index) {
        TimerItem timer = timers.get(index);

        ArrayList<ListValueItem> itemList = new ArrayList<>();
        itemList.add(new ListValueItem(1, getString(R.string.TIMER_Item_Edit)));
        itemList.add(new ListValueItem(2, getString(R.string.TIMER_Item_Delete)));
        ActionSheet actionSheet = new ActionSheet(getTabActivity()) {
            @Override
            public void onItemSelected(int index, ListValueItem value) {
                if (value.value == 1) {
                    openTimerEditor(timer.getUniId());
                } else if (value.value == 2) {
                    // The timer is removed locally first, and the shortened list is then sent to
                    // the device as a whole.
                    timers.remove(timer);
                    switchActivity.showLoading(AppUtils.getString2(R.string.txt_Loading));
                    MeshRequests.sendTimerList(getTabActivity().controlAddress, device.getDeviceType(), timers)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(result -> {
                                switchActivity.dismissLoading();
                                // On success the new list is saved and the view refreshed; on
                                // error only the loading indicator is dismissed.
                                fetchTimers();
                            }, error -> {
                                switchActivity.dismissLoading();
                            });

                }
            }
        };
        actionSheet.setItems(itemList);
        actionSheet.show(getView());
    }

    private ProgressLoadingDialog progressDialog;

    private void showProgress(String message) {
        // Dismisses any dialog still open, so only one progress dialog is held at a time.
        hideProgress();
        progressDialog = new ProgressLoadingDialog(getActivity());
        if (!TextUtils.isEmpty(message)) {
            progressDialog.setMessage(message);
        }
        progressDialog.setCancelable(false);
        progressDialog.show();
        progressDialog.setCanceledOnTouchOutside(false);
    }

    private void updateTimerList(ArrayList<TimerItem> timers) {
        // An empty list hides the ListView and shows the empty text instead.
        if (timers.size() == 0) {
            timerList.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            timerList.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }
        // Eight timers is the cap for adding: with 8 or more the add button is hidden, and with 7
        // it shows.
        if (timers.size() >= 8) {
            addButton.setVisibility(View.GONE);
        } else {
            addButton.setVisibility(View.VISIBLE);
        }
        timerAdapter.notifyDataSetChanged();
    }

    private void loadTimersFromCloud(String macAddress) {
        if (getTabActivity().isUnavailable()) {
            return;
        }
        getTabActivity().showLoading(getString(R.string.txt_Loading));
        // Cleared before the request so the cloud data replaces the list rather than appending to
        // it.
        timers.clear();
        MeshRequests.syncTimersFromServer(macAddress)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(obj -> {
                    ApiResult result = (ApiResult) obj;
                    ArrayList<TimerItem> list = (ArrayList<TimerItem>) result.getData();
                    // A non-zero result code or missing data counts as a failure and falls back to
                    // the local store, as a network error does.
                    if (result.getCode() != 0 || list == null) {
                        getTabActivity().dismissLoading();
                        loadTimersLocally(macAddress);
                        return;
                    }
                    timers.addAll(list);
                    getTabActivity().dismissLoading();
                    updateTimerList(timers);
                }, error -> {
                    getTabActivity().dismissLoading();
                    loadTimersLocally(macAddress);
                });
    }

    private void loadTimersLocally(String macAddress) {
        if (getTabActivity().isUnavailable()) {
            return;
        }
        getTabActivity().showLoading(getString(R.string.txt_Loading));
        timers.clear();
        for (TimerItem timer : TimerDetailDao.getInstance().listByMacAddress(macAddress)) {
            boolean isValid = true;
            // One-shot timers whose time has passed are removed from the local store
            if (timer.getWeek() == 0) {
                Calendar now = Calendar.getInstance();
                Calendar triggerTime = Calendar.getInstance();
                // Calendar months are 0-based, so the stored month is reduced by one; seconds and
                // milliseconds remain those of the current time.
                triggerTime.set(timer.getYear(), timer.getMonth() - 1, timer.getDay(), timer.getHour(), timer.getMinute());
                int code = triggerTime.compareTo(now);
                // Calendar.compareTo yields 1 only when the trigger is after now; a one-shot timer
                // set an hour earlier today yields -1 and is dropped and deleted.
                if (code != 1) {
                    isValid = false;
                    TimerDetailDao.getInstance().deleteById(timer.getUniId());
                }
            }
            if (isValid) {
                timers.add(timer);
            }
        }
        getTabActivity().dismissLoading();
        updateTimerList(timers);
    }

    private void requestTimerSync() {
        // Sent through ConnectionManager to the device's mesh number; it also runs when the time
        // row is tapped and in onStart.
        ConnectionManager.getInstance().sendCommand((byte) 0xE8, device.getNumber(), new byte[]{0x10});
    }

    private float getProgress() {
        if (progressDialog != null) {
            return progressDialog.getProgress();
        } else {
            return 0;
        }
    }

    private void loadTimers(BaseDevice device) {
        // The dialog's progress is used as a counter of emitted items, starting at 0 from a new
        // dialog.
        showProgress(getString(R.string.txt_Loading));
        timers.clear();
        MeshRequests.fetchTimers(device.getNumber())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(obj -> {
                    if (obj instanceof TimerItem) {
                        TimerItem timerItem = (TimerItem) obj;
                        timers.add(timerItem);
                    }
                    // Every emitted object advances the counter by one, including objects that are
                    // not TimerItems.
                    updateProgress(getProgress() + 1);
                }, error -> {
                    hideProgress();
                    // The first MAC in the device list selects the timers to load from the
                    // fallback source.
                    if (WelrerioLightApplication.isNetworkAvailable() && PrefsManager.getInstance().isAccountLoggedIn()) {
                        loadTimersFromCloud(getTabActivity().getDeviceMacList().get(0));
                    } else {
                        loadTimersLocally(getTabActivity().getDeviceMacList().get(0));
                    }
                }, () -> {
                    hideProgress();
                    updateTimerList(timers);
                    // On success the list is shown, a time sync is requested, and the list is
                    // saved through fetchTimers, which refreshes the view again.
                    requestTimerSync();
                    fetchTimers();
                });
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Setting the field to null makes updateProgress a no-op and getProgress return 0
            // until a new dialog is shown.
            progressDialog = null;
        }
    }

    private TimerAdapter timerAdapter;

    private void bindViews(View view) {
        timeText = (TextView) view.findViewById(R.id.a_timer_list_tvTime);
        addButton = (Button) view.findViewById(R.id.a_timer_list_btnAddTimer);
        timerList = (ListView) view.findViewById(R.id.a_timer_list_listView);
        emptyText = (TextView) view.findViewById(R.id.a_timer_list_tvNoTimer);
        timeLayout = (LinearLayout) view.findViewById(R.id.a_timer_list_layTime);
        timeLayout.setOnClickListener(v -> requestTimerSync());
        timerList.setOnItemClickListener((parent, view1, position, id) -> showItemMenu(position));

        // The adapter callback sends the timer to the device through the activity, then saves and
        // refreshes the list.
        timerAdapter = new TimerAdapter(getTabActivity(), timers, device, timer -> {
            switchActivity.sendMeshCommand(
                    switchActivity.controlAddress,
                    switchActivity.getDeviceType(),
                    timer
            );
            fetchTimers();
        });
        timerList.setAdapter(timerAdapter);

        // An empty uniId opens the editor to create a new timer rather than edit an existing one.
        addButton.setOnClickListener(v -> openTimerEditor(""));
    }

    public void openTimerEditor(String uniId) {
        Intent intent = new Intent(getActivity(), ActivityCMDTimerEditorSwitch.class);
        intent.putExtra("meshAddress", device.getNumber());
        intent.putExtra("DEVICE_MAC_LIST", getTabActivity().getDeviceMacList());
        intent.putExtra("uniID", uniId);
        // Request code 1 is matched in onActivityResult, which reloads from the device when the
        // editor returns RESULT_OK.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            reloadTimers(device);
        }
    }

    @Override
    public View onCreateView(LayoutInflater ai, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return ai.inflate(R.layout.fragment_switch_timer, null);
    }

    @Override
    public void onDestroy() {
        // timerManager is created in onViewCreated before the device check, so it is set whenever
        // the view was created.
        timerManager.release();
        timerManager = null;
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetTimedEvent(SyncRequestClient.TimeEvent event) {
        // Runs on the main thread because it writes to a view.
        timeText.setText(event.time);
    }

    private ActivityTabForSwitch switchActivity;

    @Override
    public void onStart() {
        super.onStart();
        // This fragment uses the default EventBus, which delivers the TimeEvent handled above.
        EventBus.getDefault().register(this);
        // no device: onViewCreated closed the screen
        if (device != null) requestTimerSync();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // switchActivity must be assigned before bindViews, because the adapter callback and the delete
        // menu use it.
        switchActivity = (ActivityTabForSwitch) getActivity();
        // Created before the device check, so onDestroy can release it even when the screen closes
        // early.
        timerManager = new SyncRequestClient();
        device = switchActivity.getDevice();
        if (device == null) {
            getTabActivity().finish();
            return;
        }
        bindViews(view);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (firstLoad) {
                // The load is delayed 100 ms; the null check skips it when no device was set, and
                // firstLoad is cleared either way.
                AppUtils.getHandler().postDelayed(() -> {
                    if (device != null) reloadTimers(device);
                    firstLoad = false;
                }, 100);
            }
        }
    }
}
