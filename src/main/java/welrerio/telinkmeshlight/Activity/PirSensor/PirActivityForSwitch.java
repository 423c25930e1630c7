/*
 * Screen for editing a switch device's sensor settings, one expandable group per channel item.
 * init resolves the device and creates the loader and the adapter, then loadSettings fetches a
 * SparseArray of ChannelStatus on an IO thread and refreshes the list on the main thread. On
 * failure, a retry dialog either reloads or closes the screen. Each child row edits its
 * ChannelStatus in place and calls sendSettings at once, which packs all four statuses into a
 * single command 204 payload. The settings field is replaced by each load and read by the adapter
 * and sendSettings; onDestroy releases the loader.
 */
package welrerio.telinkmeshlight.Activity.PirSensor;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welrerio.telinkmeshlight.R;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import welrerio.telinkmeshlight.ActivityCMDBase;
import welrerio.telinkmeshlight.Activity.Switch.Model.ChannelStatus;
import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.COMM.SyncRequestClient;
import welrerio.telinkmeshlight.Common.handler.AppUtils;
import welrerio.telinkmeshlight.Devices.BaseDevice;
import welrerio.telinkmeshlight.Devices.device.traits.ItemProvider;
import welrerio.telinkmeshlight.UserControl.ActionSheet;
import welrerio.telinkmeshlight.model.ListValueItem;
import com.kyleduo.switchbutton.SwitchButton;

public class PirActivityForSwitch extends ActivityCMDBase {
    @BindView(R.id.lv_pir)
    ExpandableListView listView;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.pir_layout_root)
    View mRoot;
    private Context context;
    private BaseDevice device;
    /**
     * Starts empty so that getGroupCount reports 0 until the first load replaces it; keys 0 to 3
     * match group positions.
     */
    private SparseArray<ChannelStatus> settings = new SparseArray<>();
    private SyncRequestClient deviceLoader;
    private SwitchListAdapter adapter;

    private void loadSettings() {
        // The blocking getSparseSchedules call runs on the IO scheduler, and the adapter is
        // notified only after onNext is delivered on the main thread; any error from the fetch
        // goes to showRetryDialog.
        Flowable.create((FlowableOnSubscribe<Object>) emitter -> {
            settings = deviceLoader.getSparseSchedules(device.getNumber(), device.getDeviceType());
            emitter.onNext(Boolean.TRUE);
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                result -> {
                    adapter.notifyDataSetChanged();
                    // Opens the first group as soon as data is present; before the load there is
                    // no group 0 to expand.
                    listView.expandGroup(0);
                }, error -> showRetryDialog());
    }

    /**
     * Expects entries at keys 0 through 3; SparseArray.get returns null for an absent key, so
     * calling this before a load, or with fewer entries, throws on the first getter.
     */
    final void sendSettings() {
        ChannelStatus status1 = settings.get(0);
        ChannelStatus status2 = settings.get(1);
        ChannelStatus status3 = settings.get(2);
        ChannelStatus status4 = settings.get(3);
        // Each state takes two bits; the four channels are packed into one byte per state
        byte b1 = (byte) ((status1.getChannel1State() << 6) + (status2.getChannel1State() << 4) + (status3.getChannel1State() << 2) + status4.getChannel1State());
        byte b2 = (byte) ((status1.getChannel2State() << 6) + (status2.getChannel2State() << 4) + (status3.getChannel2State() << 2) + status4.getChannel2State());
        byte b3 = (byte) ((status1.getChannel3State() << 6) + (status2.getChannel3State() << 4) + (status3.getChannel3State() << 2) + status4.getChannel3State());
        // Layout: device type, the packed states for channels 1, 2 and 3, then the four durations.
        // The byte casts keep only the low eight bits of each int.
        byte[] prepareParams = new byte[]{
                (byte) getDeviceType(),
                b1,
                b2,
                b3,
                (byte) status1.value,
                (byte) status2.value,
                (byte) status3.value,
                (byte) status4.value,
        };
        ConnectionManager.getInstance().sendCommand((byte) 204, controlAddress, prepareParams);
        // Redraws the rows from the statuses just sent, so texts changed outside getChildView
        // catch up.
        adapter.notifyDataSetChanged();
    }

    private void showRetryDialog() {
        // Yes restarts loadSettings and No finishes the activity, so a failed load ends either in
        // a retry or in leaving the screen.
        showCustomConfirmDialog(AppUtils.getString2(R.string.alert_device_no_response),
                AppUtils.getString2(R.string.question_try_again),
                AppUtils.getString2(R.string.str_Yes),
                AppUtils.getString2(R.string.str_No),
                confirmed -> {
                    if (confirmed) {
                        loadSettings();
                    } else {
                        finish();
                    }
                });
    }

    public void init() {
        // Only the first MAC from the list is used, so the list must not be empty.
        device = ConnectionManager.getInstance().findDeviceByMac(getDeviceMacList().get(0));
        deviceLoader = new SyncRequestClient();
        adapter = new SwitchListAdapter();
        // The adapter is attached before loadSettings so the load callback always has an adapter
        // to notify.
        listView.setAdapter(adapter);

        loadSettings();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pir_for_switch);
        ButterKnife.bind(this);
        // Kept for inflating rows and reading colours inside the adapter.
        context = this;
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> {
            finish();
        });
        // Runs after ButterKnife.bind because init uses listView.
        init();
    }

    @Override
    protected void onDestroy() {
        // Assumes init ran; otherwise deviceLoader is null here.
        deviceLoader.release();
        deviceLoader = null;
        super.onDestroy();
    }

    /**
     * Exposes one group per item reported by the device's control, each with exactly one child.
     * Group and child both resolve to settings.get(groupPosition).
     */
    class SwitchListAdapter extends BaseExpandableListAdapter {
        final PirActivityForSwitch activity = PirActivityForSwitch.this;
        private SwitchListAdapter() {}

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // childPosition is not consulted because every group has a single child.
            return settings.get(groupPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = View.inflate(context, R.layout.list_item_pir_switch, null);
            }
            TextView tvEnable = convertView.findViewById(R.id.f_infrared_sensor_tvEnable);
            SwitchButton switchButton = convertView.findViewById(R.id.f_infrared_sensor_switch);
            LinearLayout ll_ir_from = convertView.findViewById(R.id.ll_ir_from);
            LinearLayout ll_ir_away = convertView.findViewById(R.id.ll_ir_away);
            TextView tv_ir_from = convertView.findViewById(R.id.tv_ir_from);
            TextView tv_ir_away = convertView.findViewById(R.id.tv_ir_away);
            TextView tvDuration = convertView.findViewById(R.id.f_infrared_sensor_tvDuration);
            Button btnDecrease = convertView.findViewById(R.id.f_infrared_sensor_btnDecrease);
            Button btnAugment = convertView.findViewById(R.id.f_infrared_sensor_btnAugment);
            SeekBar seekBarDuration = convertView.findViewById(R.id.f_infrared_sensor_seekBarDuration);
            ChannelStatus status = settings.get(groupPosition);
            // Listeners are cleared before the stored values are restored. Otherwise a recycled
            // row's old listeners would fire, write into the previous row's status and send a
            // command.
            switchButton.setOnCheckedChangeListener(null);
            seekBarDuration.setOnSeekBarChangeListener(null);
            tvEnable.setText(AppUtils.getString2(status.channel1On ? R.string.ir_enable : R.string.ir_disable));
            switchButton.setChecked(status.channel1On);
            tv_ir_from.setText(AppUtils.getString2(status.channel2On ? R.string.switch_on : R.string.switch_off));
            tv_ir_away.setText(AppUtils.getString2(status.channel3On ? R.string.switch_on : R.string.switch_off));
            // The stored value is scaled by 60 before formatting, e.g. 5 becomes 300.
            tvDuration.setText(AppUtils.formatTimeDuration(status.value * 60));
            // Progress is value minus one, so progress 0 stands for value 1, e.g. value 10 sets
            // progress 9.
            seekBarDuration.setProgress(status.value - 1);
            // Choice values 1 for on and 2 for off, shared by both pickers of this row.
            ArrayList<ListValueItem> items = new ArrayList<>(2);
            items.add(new ListValueItem(1, AppUtils.getString2(R.string.switch_on)));
            items.add(new ListValueItem(2, AppUtils.getString2(R.string.switch_off)));

            ll_ir_from.setOnClickListener(v -> {
                // Inside the lambda, this is the adapter; the picker also gets this row's status
                // object to edit.
                ActionSheet sheet = new Channel2Picker(this, context, status);
                sheet.setItems(items);
                sheet.show(mRoot);
            });
            ll_ir_away.setOnClickListener(v -> {
                ActionSheet sheet = new Channel3Picker(this, context, status);
                sheet.setItems(items);
                sheet.show(mRoot);
            });
            switchButton.setOnCheckedChangeListener((button, checked) -> {
                // Writes the enable flag into the shared status, then sends all four groups'
                // settings together.
                status.channel1On = checked;
                sendSettings();
            });
            seekBarDuration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // onProgressChanged also fires for programmatic setProgress calls, such as
                    // those from the minus and plus buttons, so those steps update the status and
                    // send as well.
                    status.value = progress + 1;
                    tvDuration.setText(AppUtils.formatTimeDuration(status.value * 60));
                    sendSettings();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            btnDecrease.setOnClickListener(v -> {
                int current = seekBarDuration.getProgress();
                // Stops at progress 0, which is value 1; the plus button stops at getMax the same
                // way.
                if (current == 0){
                    return;
                }
                seekBarDuration.setProgress(current-1);
            });

            btnAugment.setOnClickListener(v -> {
                int current = seekBarDuration.getProgress();
                if (current == seekBarDuration.getMax()) {
                    return;
                }
                seekBarDuration.setProgress(current+1);
            });
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return settings.get(groupPosition);
        }

        @Override
        public int getGroupCount() {

            // Returning 0 before the load keeps the list from asking for missing entries.
            if (settings.size() < 1) {
                return 0;
            }
            // After the load, the count comes from the control, which must implement ItemProvider;
            // a control reporting 2 items shows groups 0 and 1 only.
            return ((ItemProvider) device.getControl()).getItemCount();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.list_item_section_header, null);
            }
            TextView tvHeader = convertView.findViewById(R.id.tv_main_header);
            ImageView indicator = convertView.findViewById(R.id.header_indicator);
            // Positions 0 to 3 take their headers from value1 to value4; other positions get no
            // header text set.
            if (groupPosition == 0)
                tvHeader.setText(device.getInfo().value1);
            if (groupPosition == 1)
                tvHeader.setText(device.getInfo().value2);
            if (groupPosition == 2)
                tvHeader.setText(device.getInfo().value3);
            if (groupPosition == 3)
                tvHeader.setText(device.getInfo().value4);
            // An expanded header uses the title colour and hides the indicator; a collapsed one
            // shows it.
            tvHeader.setTextColor(context.getResources().getColor(isExpanded ? R.color.TitleTextColor : R.color.ContentTextColor2));
            indicator.setVisibility(isExpanded ? View.INVISIBLE : View.VISIBLE);
            return convertView;
        }

        @Override
        public boolean hasStableIds() {

            // Ids are plain positions, so they are not declared stable.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {

            return false;
        }
    }
}
