/*
 * Builds the detail screen as a sectioned list: an info section, a channel section for devices
 * whose control provides items, and a settings section whose entries open the power-on and wiring
 * popups. The device is looked up by the first MAC in the "DEVICE_MAC_LIST" extra, so initView
 * needs that list non-empty and the device known to ConnectionManager. The version row is filled
 * in once the raw status read answers. The power-on popup is shown at once, while its channel
 * states are read on a worker thread and posted back to the UI thread.
 */
package welrerio.telinkmeshlight;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import io.reactivex.android.schedulers.AndroidSchedulers;

import com.welrerio.telinkmeshlight.R;

import java.util.Locale;

import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.COMM.MeshRequests;
import welrerio.telinkmeshlight.COMM.SyncRequestClient;
import welrerio.telinkmeshlight.COMM.status.DeviceStatus;
import welrerio.telinkmeshlight.Devices.BaseDevice;
import welrerio.telinkmeshlight.Devices.WiringConnectionType;
import welrerio.telinkmeshlight.Devices.WritingControlType;
import welrerio.telinkmeshlight.Devices.device.traits.ItemProvider;
import welrerio.telinkmeshlight.UserControl.ElectrifySettingPopup;
import welrerio.telinkmeshlight.UserControl.SymphonyWiringPopup;
import welrerio.telinkmeshlight.adapter.DeviceSection;
import welrerio.telinkmeshlight.model.ActionGroup;
import welrerio.telinkmeshlight.model.MenuItem2;
import welrerio.telinkmeshlight.view.SectionedRecyclerViewAdapter.SectionedAdapter;

/**
 * Details of one device: its name, address, version and type, its channels, the power-on state
 * and the wiring. A new wiring ends the screen with result 2 and the extra "NewWiringType".
 */
public class DeviceInfoDetailActivity extends ActivityCMDBase {
    Toolbar toolbar;
    RecyclerView recyclerView;
    LinearLayout mRootView;
    private BaseDevice device;

    /**
     * State a device takes when power returns, as sent with opcode 0xCD and read back.
     */
    public enum ElectrifyState {
        /**
         * The numbers are the bytes sent as the state; STATE_FAILED stands for any value the
         * device reports outside these.
         */
        STATE_ALWAYS_ON(0), STATE_KEEP(1), STATE_KEEP_DOUBLE_ON(2), STATE_ALWAYS_OFF(3), STATE_FAILED(-1);

        private final int value;

        ElectrifyState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Linear search over the constants: 2 gives STATE_KEEP_DOUBLE_ON, while 7 or -1 gives
         * STATE_FAILED.
         */
        public static ElectrifyState fromValue(int value) {
            for (ElectrifyState state : values()) {
                if (state.value == value) return state;
            }
            return STATE_FAILED;
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_device_info_detail);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());
        // Only the first MAC is used; an empty list throws here, before any view is filled.
        device = ConnectionManager.getInstance().findDeviceByMac(getIntent().getStringArrayListExtra("DEVICE_MAC_LIST").get(0));
        setTitle(device.getOrFillDisplayName());

        ActionGroup info = new ActionGroup(getString(R.string.str_device_info), "");
        info.addAction(0, getString(R.string.str_type), device.getModelName());
        info.addAction(0, "MAC", device.getAddress());
        info.addAction(0, "Mesh", String.valueOf(device.getNumber()));
        // the version and revision are read from the device's raw status
        MenuItem2 version = new MenuItem2(0, "Version", "", false, true);
        // The entry object is kept so the status callback below can set its detail and redraw the
        // list.
        info.addActionEntry(version);

        ActionGroup settings = new ActionGroup("", "");
        // Absent extra means offline; the flag goes to each settings entry as its last argument.
        boolean online = getIntent().getBooleanExtra("isOnLine", false);
        // the popup lists the channels, so only channel devices offer it
        if (device.getControl() instanceof ItemProvider) {
            // Ids 1 and 2 are what onItemClick dispatches on.
            settings.addActionFull(1, getString(R.string.str_set_electric), "", true, online);
        }
        if (device.hasChannels()) {
            settings.addActionFull(2, getString(R.string.str_set_wiring_sorting), "", true, online);
        }

        SectionedAdapter adapter = new SectionedAdapter();
        adapter.addSection(new DeviceSection(info));
        if (device.getControl() instanceof ItemProvider) {
            ActionGroup channels = new ActionGroup("", "");
            channels.addAllActions(((ItemProvider) device.getControl()).buildItems(device.getInfo()));
            adapter.addSection(new DeviceSection(channels));
        }
        DeviceSection settingSection = new DeviceSection(settings);
        // Only the settings section gets a click listener; the info and channel rows do not react
        // to taps.
        settingSection.setListener(this::onItemClick);
        adapter.addSection(settingSection);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Answers are handled on the main thread since they change an adapter row; a delay field
        // of 261 shows as the version followed by " / 0105". A failed read only leaves the detail
        // empty.
        MeshRequests.fetchRawData(device.getNumber(), device.getDeviceType()).observeOn(AndroidSchedulers.mainThread()).subscribe(bytes -> {
            DeviceStatus status = DeviceStatus.parse((byte[]) bytes, device);
            version.detail = status.version + " / " + String.format(Locale.getDefault(), "%04x", status.delay);
            adapter.notifyDataSetChanged();
        }, throwable -> {
            // an unanswered read leaves the version blank
        });
    }

    private void onItemClick(MenuItem2 item) {
        if (item.id == 1) {
            showElectrifySetting();
        } else if (item.id == 2) {
            // The popup opens with no wiring selected and colour sequence 0.
            new SymphonyWiringPopup(this, device.getDeviceType(), WiringConnectionType.WiringConnectionType_None, 0) {
                @Override
                public void onConfirm(WiringConnectionType type, int colorSequence) {
                    WritingControlType result = BaseDevice.toWritingControlType(colorSequence, type);
                    // Nothing is sent and the screen stays open when no wiring was picked or the
                    // pair maps to no WritingControlType.
                    if (type != WiringConnectionType.WiringConnectionType_None && result != null) {
                        sendFourIntCommand(device.getNumber(), device.getDeviceType(), type.getValue(), colorSequence);
                        // The caller receives the converted type's value, not the raw wiring
                        // number.
                        setResult(2, new Intent().putExtra("NewWiringType", result.getValue()));
                        finish();
                    }
                }
            }.show(mRootView);
        }
    }

    /**
     * Reads the states of the device's channels, shows them, and sends each confirmed channel's
     * state with opcode 0xCD (channel, state).
     */
    private void showElectrifySetting() {
        ElectrifySettingPopup popup = new ElectrifySettingPopup(this, device.getDeviceType()) {
            @Override
            public void onConfirm(SparseArray<ElectrifyState> states) {
                // Example: channel 1 confirmed as STATE_KEEP sends the bytes {1, 1}; each channel
                // is sent as its own command.
                for (int i = 0; i < states.size(); i++) {
                    ConnectionManager.getInstance().sendCommand((byte) 0xCD, device.getNumber(), new byte[]{(byte) states.keyAt(i), (byte) states.valueAt(i).getValue()});
                }
                dismissPopup();
            }
        };
        // The popup is visible before the states arrive; applyStates fills it in later.
        popup.show(mRootView);
        showLoading(getString(R.string.txt_Loading));
        // The synchronous client blocks, so the read runs off the UI thread; release runs in
        // finally even when the read throws.
        new Thread(() -> {
            SparseArray<ElectrifyState> states = null;
            SyncRequestClient client = null;
            try {
                client = new SyncRequestClient();
                states = client.getElectrifyStates(device.getNumber(), 0xFF);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (client != null) client.release();
            }
            // Copied into an effectively final local so the UI lambda can capture it; a failed
            // read leaves it null, and then only the loading indicator is closed.
            SparseArray<ElectrifyState> read = states;
            runOnUiThread(() -> {
                dismissLoading();
                if (read != null) popup.applyStates(read);
            });
        }).start();
    }
}
