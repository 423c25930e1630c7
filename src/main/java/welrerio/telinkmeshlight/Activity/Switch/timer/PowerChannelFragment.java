/*
 * Shows the on/off state of each channel of a switch device with 1, 2 or 4 channels, and toggles a
 * channel when its row is tapped. onCreateView takes the channel count from the device type and
 * picks a layout. onViewCreated then gets the device from the hosting ActivityTabForSwitch and
 * wires the rows. A tap sends the opposite of the cached flag through sendSegmentState but does
 * not change the UI itself. The flags and icons change only when updateViews reads a new
 * FlagsStateInfo, either at bind time or on a DevicesChangedEvent received between onStart and
 * onStop.
 */
package welrerio.telinkmeshlight.Activity.Switch.timer;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welrerio.telinkmeshlight.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import welrerio.telinkmeshlight.Activity.Switch.ActivityTabForSwitch;
import welrerio.telinkmeshlight.BaseTabFragment;
import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.Devices.BaseDevice;
import welrerio.telinkmeshlight.Devices.device.DeviceTypeFactory;
import welrerio.telinkmeshlight.Devices.device.traits.ItemProvider;
import welrerio.telinkmeshlight.Devices.state.FlagsStateInfo;

public class PowerChannelFragment extends BaseTabFragment {
    private BaseDevice device;
    /**
     * Last reported state of each channel, written only in updateViews; the tap handlers send the
     * negation of these values.
     */
    private boolean channel1On;
    private boolean channel2On;
    private boolean channel3On;
    private boolean channel4On;
    private TextView channel1Name;
    private ImageView channel1Icon;
    private TextView channel2Name;
    private TextView channel3Name;
    private TextView channel4Name;
    private ImageView channel2Icon;
    private ImageView channel3Icon;
    private ImageView channel4Icon;
    /**
     * Item count from the device type's ItemProvider, or 0 when the factory returns null; it picks
     * the layout and decides which channel views exist.
     */
    private int channelCount;
    private ActivityTabForSwitch switchActivity;

    private void updateViews() {
        // Any other state type leaves the views and cached flags unchanged.
        if (this.device.getActiveState() instanceof FlagsStateInfo) {
            FlagsStateInfo lightStateInfo = (FlagsStateInfo) this.device.getActiveState();
            // Channels map to bits in descending order: channel 1 is bit 8, 2 is bit 4, 3 is bit 2
            // and 4 is bit 1.
            this.channel1On = lightStateInfo.getBit8();
            this.channel1Name.setText(this.device.getInfo().value1);
            this.channel1Icon.setColorFilter(this.channel1On ? Color.WHITE : Color.GRAY);
            // These branches mirror bindViews, so the channel 2–4 views are touched only when
            // their layout was inflated and bound; with one channel they stay null.
            if (channelCount == 2) {
                this.channel2On = lightStateInfo.getBit4();
                this.channel2Name.setText(this.device.getInfo().value2);
                this.channel2Icon.setColorFilter(this.channel2On ? Color.WHITE : Color.GRAY);
            }
            if (channelCount == 4) {
                this.channel2On = lightStateInfo.getBit4();
                this.channel3On = lightStateInfo.getBit2();
                this.channel4On = lightStateInfo.getBit1();

                this.channel2Name.setText(this.device.getInfo().value2);
                this.channel3Name.setText(this.device.getInfo().value3);
                this.channel4Name.setText(this.device.getInfo().value4);

                this.channel2Icon.setColorFilter(this.channel2On ? Color.WHITE : Color.GRAY);
                this.channel3Icon.setColorFilter(this.channel3On ? Color.WHITE : Color.GRAY);
                this.channel4Icon.setColorFilter(this.channel4On ? Color.WHITE : Color.GRAY);
            }
        }
    }

    private void bindViews(View ac6View) {
        this.channel1Name = (TextView) ac6View.findViewById(R.id.tv_channel1);
        this.channel1Icon = (ImageView) ac6View.findViewById(R.id.iv_power1);
        // Sends the inverse of the cached state; if channel 1 was last reported on, the tap
        // requests off, and the icon changes only once the new state is reported back.
        ac6View.findViewById(R.id.rl_power1).setOnClickListener(v -> {
            this.setChannelPower(1, !channel1On);
        });
        if (channelCount == 2) {
            this.channel2Name = (TextView) ac6View.findViewById(R.id.tv_channel2);
            this.channel2Icon = (ImageView) ac6View.findViewById(R.id.iv_power2);
            ac6View.findViewById(R.id.rl_power2).setOnClickListener(v -> {
                this.setChannelPower(2, !channel2On);
            });
        }
        if (channelCount == 4) {

            this.channel2Name = (TextView) ac6View.findViewById(R.id.tv_channel2);
            this.channel3Name = (TextView) ac6View.findViewById(R.id.tv_channel3);
            this.channel4Name = (TextView) ac6View.findViewById(R.id.tv_channel4);
            this.channel2Icon = (ImageView) ac6View.findViewById(R.id.iv_power2);
            this.channel3Icon = (ImageView) ac6View.findViewById(R.id.iv_power3);
            this.channel4Icon = (ImageView) ac6View.findViewById(R.id.iv_power4);
            ac6View.findViewById(R.id.rl_power2).setOnClickListener(v -> {
                this.setChannelPower(2, !channel2On);
            });
            ac6View.findViewById(R.id.rl_power3).setOnClickListener(v -> {
                this.setChannelPower(3, !channel3On);
            });
            ac6View.findViewById(R.id.rl_power4).setOnClickListener(v -> {
                this.setChannelPower(4, !channel4On);
            });

        }
        // Paints the initial names and tints from the device's current state once the views are
        // bound.
        updateViews();
    }

    private void setChannelPower(int index, boolean isOn) {
        // The hosting activity builds and sends the segment command; index is the 1-based channel
        // number.
        switchActivity.sendSegmentState(device, index, isOn);
    }

    @Override
    public View onCreateView(LayoutInflater ai, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The host must be an ActivityTabForSwitch, or this cast throws.
        switchActivity = (ActivityTabForSwitch) this.getActivity();
        ItemProvider gr = (ItemProvider) DeviceTypeFactory.create(this.getTabActivity().getDeviceType());
        if(gr != null) {
            this.channelCount =gr.getItemCount();
        }

        // Only 1, 2 and 4 have layouts; for example a count of 3, or 0 from a null provider,
        // finishes the activity and still returns the one-channel layout so a view is always
        // returned.
        if (this.channelCount == 1) {
            return ai.inflate(R.layout.fragment_switch_power_1, null);
        } else if (this.channelCount == 2) {
            return ai.inflate(R.layout.fragment_switch_power_2, null);
        } else if (this.channelCount == 4) {
            return ai.inflate(R.layout.fragment_switch_power_4, null);
        }else {
            this.getTabActivity().finish();
            return ai.inflate(R.layout.fragment_switch_power_1, null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceStateChangedEvent(ConnectionManager.DevicesChangedEvent event) {
        // The event's fields are not used here; the device is read again from the activity before
        // repainting.
        this.device = this.switchActivity.getDevice();
        updateViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limits state updates to when the
        // fragment is started.
        ConnectionManager.getInstance().getEventBus().register(this);
    }

    @Override
    public void onStop() {
        ConnectionManager.getInstance().getEventBus().unregister(this);
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The device must be set before bindViews, because bindViews ends with updateViews, which
        // dereferences it.
        this.device = this.switchActivity.getDevice();
        bindViews(view);
    }
}
