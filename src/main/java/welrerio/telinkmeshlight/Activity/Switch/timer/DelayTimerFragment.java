/*
 * Lists a switch device's delay timers that are still in the future, lets the user add, edit or
 * delete them, and pushes changes to the device. The first visible hint loads timers from the
 * server through the host activity; pull-to-refresh and a confirmed editor result load them again.
 * refreshList refills the timers list, which is also handed to the DelayTimerAdapter, and hides
 * the add button at eight entries. Deleting, and any change the adapter reports, sends the current
 * list to the device through loadTimers.
 */
package welrerio.telinkmeshlight.Activity.Switch.timer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;
import java.util.Iterator;

import welrerio.telinkmeshlight.Activity.Switch.ActivityCMDTimerEditorDelay;
import welrerio.telinkmeshlight.Activity.Switch.ActivityTabForSwitch;
import welrerio.telinkmeshlight.Activity.Switch.Model.DelayTimer;
import welrerio.telinkmeshlight.BaseTabFragment;
import welrerio.telinkmeshlight.Common.handler.AppUtils;
import welrerio.telinkmeshlight.Devices.BaseDevice;
import welrerio.telinkmeshlight.Devices.device.traits.ItemProvider;
import welrerio.telinkmeshlight.UserControl.ActionSheet;
import welrerio.telinkmeshlight.WebService.Result.ApiResult;
import welrerio.telinkmeshlight.adapter.DelayTimerAdapter;
import welrerio.telinkmeshlight.model.ListValueItem;

public class DelayTimerFragment extends BaseTabFragment {
    private SwipeRefreshLayout refreshLayout;

    private ActivityTabForSwitch switchActivity;
    private BaseDevice device;

    private TextView emptyText;
    private ListView listView;
    private FloatingActionButton addButton;
    private DelayTimerAdapter adapter;
    /**
     * Passed to the adapter in initViews and refilled in place by refreshList, never reassigned.
     */
    private ArrayList<DelayTimer> timers = new ArrayList<>();
    private boolean needsLoad = true;

    /**
     * Sends the current timers to the device, then shows them again once the send completes. A
     * copy is taken because refreshList clears timers before iterating the list it is given;
     * passing timers itself would empty it first. The refresh also drops timers no longer in the
     * future.
     */
    private void loadTimers() {
        this.switchActivity.showLoading(getString(R.string.txt_Loading));
        ArrayList<DelayTimer> timerList = new ArrayList<>(this.timers);
        this.switchActivity.sendDelayTimers(timerList).subscribe(task -> {
            refreshList(timerList);
            this.switchActivity.dismissLoading();
        });
    }

    /**
     * Retry reloads from the server for the same device; declining closes the activity.
     */
    private void showLoadError(BaseDevice targetDevice) {
        this.switchActivity.showConfirmDialog(getString(R.string.TIMER_Load_delay_failed), getString(R.string.TIMER_Load_timer_failed_try_again), tryAgain -> {
            if (tryAgain) {
                loadTimersFromServer(targetDevice);
            } else {
                this.switchActivity.finish();
            }
        });
    }

    /**
     * The timer is looked up when the menu opens, so the sheet acts on that object. Value 1 opens
     * the editor on its uuid. Value 2 removes it, sends the shorter list and tells the adapter to
     * cancel it.
     */
    private void showTimerMenu(int index) {
        DelayTimer timer = this.timers.get(index);
        ArrayList<ListValueItem> items = new ArrayList<>();
        items.add(new ListValueItem(1, getString(R.string.TIMER_Item_Edit)));
        items.add(new ListValueItem(2, getString(R.string.TIMER_Item_Delete)));
        ActionSheet sheet = new ActionSheet(getTabActivity()) {
            @Override
            public void onItemSelected(int itemIndex, ListValueItem item) {
                int action = item.value;
                if (action == 1) {
                    DelayTimerFragment.this.openEditor(DelayTimerFragment.this.timers, timer.uuid);
                } else if (action == 2) {
                    DelayTimerFragment.this.timers.remove(timer);
                    loadTimers();
                    DelayTimerFragment.this.adapter.cancelTimer(timer);
                    DelayTimerFragment.this.adapter.notifyDataSetChanged();
                }
            }
        };
        sheet.setItems(items);
        sheet.show(getView());
    }

    /**
     * Only timers whose isInFuture is true are kept. An empty result shows the empty text instead
     * of the list. Eight or more timers hide the add button, the same limit its click listener
     * checks.
     */
    private void refreshList(ArrayList<DelayTimer> newTimers) {
        this.timers.clear();
        Iterator<DelayTimer> it = newTimers.iterator();
        while (it.hasNext()) {
            DelayTimer timer = it.next();
            if (timer.isInFuture()) {
                this.timers.add(timer);
            }
        }

        if (this.timers.size() == 0) {
            this.listView.setVisibility(View.GONE);
            this.emptyText.setVisibility(View.VISIBLE);
        } else {
            this.listView.setVisibility(View.VISIBLE);
            this.emptyText.setVisibility(View.GONE);
        }

        if (this.timers.size() >= 8) {
            this.addButton.setVisibility(View.GONE);
        } else {
            this.addButton.setVisibility(View.VISIBLE);
        }
        this.adapter.notifyDataSetChanged();
    }

    private void initViews(View root) {
        this.refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_refresh);
        this.refreshLayout.setDistanceToTriggerSync(200);
        this.refreshLayout.setSize(0);
        // The refresh spinner is stopped at once; the loading dialog from loadTimersFromServer
        // shows progress instead.
        this.refreshLayout.setOnRefreshListener(() -> {
            loadTimersFromServer(this.device);
            this.refreshLayout.setRefreshing(false);
        });
        this.listView = (ListView) root.findViewById(R.id.lv_switch_delay);
        this.addButton = (FloatingActionButton) root.findViewById(R.id.a_timer_list_btnAddTimer);
        this.emptyText = (TextView) root.findViewById(R.id.a_timer_list_tvNoTimer);

        ItemProvider itemProvider = (ItemProvider) this.device.getControl();
        // Whenever the adapter reports a timer change, the whole list is sent to the device.
        this.adapter = new DelayTimerAdapter(getTabActivity(), this.timers, itemProvider, timer -> loadTimers());
        this.listView.setAdapter(this.adapter);

        this.addButton.setOnClickListener(v -> {
            if (this.timers.size() < 8) {
                // An empty id opens the editor for a new timer rather than an existing one.
                openEditor(this.timers, "");
            }
        });
        this.listView.setOnItemLongClickListener((parent, view, position, id) -> {
            showTimerMenu(position);
            // Returning false leaves the long click unconsumed.
            return false;
        });
    }

    /**
     * Code 0 refreshes the list; any other code dismisses the loading dialog and offers a retry.
     */
    private void loadTimersFromServer(BaseDevice targetDevice) {
        this.switchActivity.showLoading(getString(R.string.txt_Loading));
        this.switchActivity.loadDelayTimers(targetDevice).subscribe(task -> {
            ApiResult result = (ApiResult) task;
            if (result.getCode() == 0) {
                refreshList((ArrayList) result.getData());
                this.switchActivity.dismissLoading();
            } else {
                this.switchActivity.dismissLoading();
                showLoadError(targetDevice);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is the one openEditor uses and -1 is Activity.RESULT_OK, so only a
        // confirmed edit triggers a server reload.
        if (requestCode == 2 && resultCode == -1) {
            loadTimersFromServer(this.device);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_switch_delay, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ActivityTabForSwitch activity = (ActivityTabForSwitch) getActivity();
        this.switchActivity = activity;
        BaseDevice device = activity.getDevice();

        // Without a device whose control is type E, the activity is closed and the views are not
        // built.
        if (device == null || !device.getControl().isTypeE()) {
            this.switchActivity.finish();
            return;
        }
        this.device = device;
        initViews(view);
    }

    /**
     * Passes the host's device details, the whole timer list and the id of the timer to edit. The
     * result comes back in onActivityResult with request code 2.
     */
    public void openEditor(ArrayList<DelayTimer> timerList, String timerId) {
        Intent intent = new Intent(getActivity(), ActivityCMDTimerEditorDelay.class);
        intent.putExtra("DEVICE_TITLE", getTabActivity().getDeviceTitle());
        intent.putExtra("DEVICE_MAC_LIST", getTabActivity().getDeviceMacList());
        intent.putExtra("WIRING_TYPE", getTabActivity().getWritingType().getValue());
        intent.putExtra("CONTROL_Address", this.switchActivity.controlAddress);
        intent.putExtra("TimerItems", timerList);
        intent.putExtra("EditUniID", timerId);
        startActivityForResult(intent, 2);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The first server load is posted 100 ms later on the shared handler; needsLoad is cleared
        // inside that task, so later hints do not reload.
        if (isVisibleToUser && this.needsLoad) {
            AppUtils.getHandler().postDelayed(() -> {
                loadTimersFromServer(this.device);
                this.needsLoad = false;
            }, 100);
        }
    }
}
