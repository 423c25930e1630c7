/*
 * Screen for editing a TransitionMode sensor configuration aimed at one device or group address.
 * setupContent binds the views, installs listeners, then loadDevices reads the intent extras,
 * resolves the devices, fetches the configuration from the first connected one and shows which
 * devices are linked. The configuration lives in pirConfig, and each handler that edits it does
 * nothing until the fetch succeeds. Each change mutates pirConfig and sends a command 204 payload,
 * built by LightCommands.buildFlags, to the address. updateViews copies pirConfig back into the
 * controls.
 */
package welrerio.telinkmeshlight.Activity.PirSensor;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welrerio.telinkmeshlight.R;

import util.ByteUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

import welrerio.telinkmeshlight.ActivityBase;
import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.COMM.MeshRequests;
import welrerio.telinkmeshlight.COMM.Protocol.LightCommands;
import welrerio.telinkmeshlight.COMM.status.TransitionMode;
import welrerio.telinkmeshlight.Common.handler.AppUtils;
import welrerio.telinkmeshlight.Common.WelrerioLog;
import welrerio.telinkmeshlight.Devices.BaseDevice;
import welrerio.telinkmeshlight.UserControl.ActionSheet;
import welrerio.telinkmeshlight.data.model.MeshGroup;
import welrerio.telinkmeshlight.model.ListValueItem;
import com.kyleduo.switchbutton.SwitchButton;

public class PirSensorActivity extends ActivityBase {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.pir_layout_root)
    LinearLayout mRootView;
    @BindView(R.id.f_infrared_sensor_switch)
    SwitchButton _switchButton;
    @BindView(R.id.f_infrared_sensor_tvEnable)
    TextView _tvEnable;
    @BindView(R.id.tv_ir_change_type)
    TextView tv_ir_change_type;
    @BindView(R.id.f_infrared_sensor_tvEndBrightness)
    TextView _tvEndBrightness;
    @BindView(R.id.f_infrared_sensor_seekBarEndBrightness)
    SeekBar _seekBarEndBrightness;
    @BindView(R.id.f_infrared_sensor_tvStartBrightness)
    TextView _tvStartBrightness;
    @BindView(R.id.f_infrared_sensor_seekBarStartBrightness)
    SeekBar _seekBarStartBrightness;
    @BindView(R.id.f_infrared_sensor_tvDuration)
    TextView _tvDuration;
    @BindView(R.id.f_infrared_sensor_seekBarDuration)
    SeekBar _seekBarDuration;
    @BindView(R.id.tv_pir)
    TextView tv_pir;
    private int deviceType;
    private int address;
    private ArrayList<BaseDevice> devices = new ArrayList<>();
    /**
     * Stays null until loadPirConfig receives a non-null result.
     */
    private TransitionMode pirConfig = null;

    /**
     * Lists the display names of flagged devices that share at least one group id with the control
     * device, plus devices that have no group ids at all. Example: control groups [1, 3]; a device
     * in [3] is listed, one in [2] is not, one in [] is. It returns "None" when the control is
     * unknown, no flagged devices exist or nothing matches.
     */
    private String describeLinkedDevices() {
        // Addresses above 255 refer to a group rather than a single device
        if (address > 255) {
            return describeLinkedGroup();
        }
        BaseDevice control = ConnectionManager.getInstance().findDeviceByAddress(address);
        ArrayList<BaseDevice> devices = ConnectionManager.getInstance().getDevicesWithFlag();
        List<BaseDevice> find = new ArrayList<>();
        if (control == null || devices.size() <= 0) {
            return "None";
        }
        List<Integer> groups = control.getInfo().getGroupIds();
        for (BaseDevice device : devices) {
            ArrayList<Integer> value = device.getInfo().getGroupIds();
            if (value.size() == 0) {
                // A device without groups falls through to the add step unless it is already
                // listed.
                if (find.contains(device)) continue;
            } else {
                boolean handled = false;
                for (int groupID : value) {
                    if (groups.contains(groupID)) {
                        handled = true;
                        break;
                    }
                }
                // No shared group, so the device is skipped.
                if (!handled) continue;
                if (find.contains(device)) {
                    continue;
                }
            }
            find.add(device);
        }

        int count = find.size();
        // Joins names with ", ", e.g. three matches give "A, B, C".
        if (count > 0) {
            String content = find.get(0).getOrFillDisplayName();
            for (int i = 1; i < count; i++) {
                content = content + ", " + find.get(i).getOrFillDisplayName();
            }
            return content;
        }
        return "None";
    }

    /**
     * Same rules as for a single device, but each device's group ids are compared with the groupID
     * of the group found for the address.
     */
    private String describeLinkedGroup() {
        MeshGroup control = ConnectionManager.getInstance().findGateway(address);
        ArrayList<BaseDevice> devices = ConnectionManager.getInstance().getDevicesWithFlag();
        List<BaseDevice> find = new ArrayList<>();
        if (control == null || devices.size() <= 0) {
            return "None";
        }

        for (BaseDevice device : devices) {
            ArrayList<Integer> value = device.getInfo().getGroupIds();
            if (value.size() == 0) {
                if (find.contains(device)) continue;
            } else {
                boolean handled = false;
                for (int groupID : value) {
                    if (groupID == control.groupID) {
                        handled = true;
                        break;
                    }
                }
                if (!handled) continue;
                if (find.contains(device)) {
                    continue;
                }
            }
            find.add(device);
        }

        int count = find.size();
        if (count > 0) {
            String content = find.get(0).getOrFillDisplayName();
            for (int i = 1; i < count; i++) {
                content = content + ", " + find.get(i).getOrFillDisplayName();
            }
            return content;
        }
        return "None";
    }

    private void setupViews() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> {
            finish();
        });
        toolbar.setTitle(AppUtils.getString2(R.string.ir_menu_title));
        _switchButton.setOnCheckedChangeListener((button, checked) -> {
            if (pirConfig == null) {
                return;
            }

            // Writes the flag, sends it, then updateViews refreshes the enable text and the other
            // fields from the config.
            pirConfig.enabled = checked;
            sendConfig(pirConfig);

            updateViews();
        });
        _seekBarStartBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (pirConfig == null) {
                    return;
                }
                // Seek bar runs 0..255, the config stores a percentage
                pirConfig.brightness = (int) ((progress / 255f) * 100 + 0.5f);
                // Example: progress 128 gives 50.2 + 0.5, truncated to 50%.
                _tvStartBrightness.setText(pirConfig.brightness + "%");
                sendConfig(pirConfig);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        _seekBarEndBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (pirConfig == null) {
                    return;
                }
                // Same 0..255 to percent conversion, applied to the speed field shown beside the
                // end-brightness controls; progress 255 gives 100.
                pirConfig.speed = (int) ((progress / 255f) * 100 + 0.5f);
                _tvEndBrightness.setText(pirConfig.speed + "%");
                sendConfig(pirConfig);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        _seekBarDuration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (pirConfig == null) {
                    return;
                }

                // Progress 0 maps to duration 1, e.g. progress 9 stores 10, which is scaled by 60
                // for display.
                pirConfig.duration = progress + 1;
                _tvDuration.setText(AppUtils.formatTimeDuration(pirConfig.duration * 60));
                sendConfig(pirConfig);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void loadPirConfig(int deviceNumber, int fv) {
        // Shows a loading indicator and handles the result on the main thread. A non-null result
        // becomes pirConfig and fills the views. A null result offers a retry that repeats the
        // same fetch; declining leaves pirConfig null, so later edits are ignored.
        showLoading(getString(R.string.txt_Loading));
        MeshRequests.fetchPayload(deviceNumber, fv).observeOn(AndroidSchedulers.mainThread()).subscribe(transitionMode -> {
            dismissLoading();
            if (transitionMode != null) {
                pirConfig = (TransitionMode) transitionMode;
                updateViews();
            } else {
                showConfirmDialog(AppUtils.getString2(R.string.alert_device_no_response), AppUtils.getString2(R.string.question_try_again), confirmed -> {
                    if (confirmed) {
                        loadPirConfig(deviceNumber, fv);
                    }
                });
            }
        });
    }

    private void sendConfig(TransitionMode config) {
        // A null config is ignored; otherwise the payload is logged as hex and sent to the device
        // or group address.
        if (config == null) {
            return;
        }
        // deviceType is set in loadDevices.
        byte[] commandData = LightCommands.buildFlags(deviceType, config);

        WelrerioLog.logVerbose("pir commandData:" + ByteUtils.toHexString(commandData));
        ConnectionManager.getInstance().sendCommand((byte) 204, address, commandData);
    }

    private void updateViews() {
        if (pirConfig == null) {
            return;
        }
        _switchButton.setChecked(pirConfig.enabled);
        _tvEnable.setText(AppUtils.getString2(pirConfig.enabled ? R.string.ir_enable : R.string.ir_disable));
        tv_ir_change_type.setText(pirConfig.getModeLabel());
        _tvStartBrightness.setText(pirConfig.brightness + "%");
        // Reverse of the seek bar conversion: 50% gives 127.5 + 0.5, truncated to 128.
        _seekBarStartBrightness.setProgress((int) (pirConfig.brightness / 100f * 255.0f + 0.5f));
        _tvEndBrightness.setText(pirConfig.speed + "%");
        _seekBarEndBrightness.setProgress((int) (pirConfig.speed / 100f * 255.0f + 0.5f));
        // A stored duration of 0 is shown as 1, which keeps the progress below from becoming -1.
        int duration = pirConfig.duration == 0 ? 1 : pirConfig.duration;
        _tvDuration.setText(AppUtils.formatTimeDuration(duration * 60));
        // The listeners are already installed, so these setProgress calls run the same
        // onProgressChanged handlers whenever the progress actually changes. Those handlers
        // rewrite the fields from the progress and call sendConfig.
        _seekBarDuration.setProgress(duration - 1);
    }

    @Override
    public void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pri_sensor);
        // Binding must come first, because setupViews and loadDevices both use the bound views.
        ButterKnife.bind(this);
        setupViews();
        loadDevices();
    }

    public void loadDevices() {
        // Defaults to 0 when the extra is absent; values above 255 are handled as group addresses.
        address = this.getIntent().getIntExtra("CONTROL_Address", 0);
        ArrayList<String> macList = this.getIntent().getStringArrayListExtra("DEVICE_MAC_LIST");
        for (String mac : macList) {
            BaseDevice device = ConnectionManager.getInstance().findDeviceByMac(mac);
            if (device == null) continue;
            devices.add(device);
            // deviceType ends up as the type of the last device in the list that resolved.
            deviceType = device.getDeviceType();
        }
        if (devices.size() == 0) {
            // finish() does not return from this method, so the code below still runs, here with
            // an empty list.
            finish();
        }
        // The configuration is read only from the first connected device; if none is connected, no
        // fetch starts and pirConfig stays null.
        for (BaseDevice device : devices) {
            if (device.isConnected()) {
                loadPirConfig(device.getNumber(), device.getDeviceType());
                break;
            }
        }
        tv_pir.setText(describeLinkedDevices());
    }

    @OnClick
    void onAdd() {
        // Steps the duration bar up by one, stopping at its maximum; the bar's listener then
        // updates and sends the config.
        int current = _seekBarDuration.getProgress();
        if (current == _seekBarDuration.getMax()) {
            return;
        }
        _seekBarDuration.setProgress(current+1);
    }

    @OnClick
    void onChangeType() {
        // Offers modes 1 and 2; the chosen item's value becomes pirConfig.mode, and the label is
        // refreshed and sent.
        ArrayList<ListValueItem> items = new ArrayList<>(2);
        items.add(new ListValueItem(1, TransitionMode.getModeName(1)));
        items.add(new ListValueItem(2, TransitionMode.getModeName(2)));
        ActionSheet sheet = new ActionSheet(this) {
            @Override
            public void onItemSelected(int position, ListValueItem item) {
                if (pirConfig == null) {
                    return;
                }
                pirConfig.mode = item.value;
                tv_ir_change_type.setText(pirConfig.getModeLabel());
                sendConfig(pirConfig);
            }
        };
        sheet.setItems(items);
        sheet.showWithTitle(mRootView, AppUtils.getString2(R.string.ir_secelt_change_type));
    }

    @OnClick
    void onMinus() {
        // Steps the duration bar down by one, stopping at progress 0, which is duration 1.
        int current = _seekBarDuration.getProgress();
        if (current == 0){
            return;
        }
        _seekBarDuration.setProgress(current-1);
    }
}
