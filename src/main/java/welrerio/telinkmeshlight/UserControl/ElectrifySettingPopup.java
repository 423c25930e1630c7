/*
 * Shows a full-screen dimmed popup where the user picks one of four power-on behaviours for each
 * of up to four channels of a device, and hands the picks back through the abstract onConfirm. The
 * constructor inflates the layout and wires the views, hiding channel rows according to the item
 * count of the device type built from deviceId. applyStates preselects radio buttons from a
 * SparseArray keyed by channel number, show opens the window, and the confirm button reads each
 * RadioGroup back into a new SparseArray keyed 1 to 4. popupWindow stays null until show runs, so
 * dismissPopup called before show does nothing.
 */
package welrerio.telinkmeshlight.UserControl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.welrerio.telinkmeshlight.R;

import welrerio.telinkmeshlight.DeviceInfoDetailActivity;
import welrerio.telinkmeshlight.Devices.device.DeviceTypeFactory;
import welrerio.telinkmeshlight.Devices.device.traits.ItemProvider;

public abstract class ElectrifySettingPopup extends BasePopup {
    /**
     * Set by each call to show and read by dismissPopup; only the most recently created window is
     * held, so dismissPopup closes that one alone.
     */
    PopupWindow popupWindow;

    private RadioGroup channel1Group;
    private RadioGroup channel2Group;
    private RadioGroup channel3Group;
    private RadioGroup channel4Group;

    private LinearLayout channel2Layout;
    private LinearLayout channel3Layout;
    private LinearLayout channel4Layout;

    /**
     * Read by initViews to build the device type and count its channels, so it has to be assigned
     * before initViews runs, which the constructor does by setting it first.
     */
    int deviceId;

    public ElectrifySettingPopup(Context context, int deviceId) {
        super(context);
        this.deviceId = deviceId;
        // The layout must be inflated before initViews, because every findViewById there goes
        // through getView().
        this.inflateView(R.layout.pop_switch_electrify_setting);
        this.initViews();
    }

    private void initViews() {
        LinearLayout cahnnel1Layout = getView().findViewById(R.id.ll_channel1);
        channel2Layout = getView().findViewById(R.id.ll_channel2);
        channel3Layout = getView().findViewById(R.id.ll_channel3);
        channel4Layout = getView().findViewById(R.id.ll_channel4);

        channel1Group = getView().findViewById(R.id.rg_channel1);
        channel2Group = getView().findViewById(R.id.rg_channel2);
        channel3Group = getView().findViewById(R.id.rg_channel3);
        channel4Group = getView().findViewById(R.id.rg_channel4);

        // Hide the channels the device does not have
        ItemProvider itemProvider = (ItemProvider) DeviceTypeFactory.create(deviceId);
        // The cast on the line above requires the type created for deviceId to implement
        // ItemProvider; otherwise a ClassCastException is thrown while the popup is being built.
        int itemCount = itemProvider.getItemCount();
        // The two checks cannot both match. Example: a count of 2 hides rows 3 and 4, and a count
        // of 1 hides rows 2 to 4. Any other count leaves every row with the visibility the layout
        // gave it.
        if (itemCount == 2) {
            channel3Layout.setVisibility(View.GONE);
            channel4Layout.setVisibility(View.GONE);
        }
        if (itemCount == 1) {
            channel2Layout.setVisibility(View.GONE);
            channel3Layout.setVisibility(View.GONE);
            channel4Layout.setVisibility(View.GONE);
        }


        // Every channel is reported on confirm, hidden rows included, so the receiver always gets
        // the keys 1 to 4 whatever the device's channel count.
        getView().findViewById(R.id.pop_mode_seletor_rgb_btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unchecked channels fall back to these defaults
                DeviceInfoDetailActivity.ElectrifyState ch1State = DeviceInfoDetailActivity.ElectrifyState.STATE_ALWAYS_ON;
                // Channel 1 defaults to STATE_ALWAYS_ON while channels 2 to 4 default to
                // STATE_KEEP. A default survives only when its group has no checked button,
                // because getCheckedRadioButtonId then returns -1 and matches no case below.
                DeviceInfoDetailActivity.ElectrifyState ch2State = DeviceInfoDetailActivity.ElectrifyState.STATE_KEEP;
                DeviceInfoDetailActivity.ElectrifyState ch3State = DeviceInfoDetailActivity.ElectrifyState.STATE_KEEP;
                DeviceInfoDetailActivity.ElectrifyState ch4State = DeviceInfoDetailActivity.ElectrifyState.STATE_KEEP;

                // Each of the four switches maps one group's checked id to a state with the same
                // pairing applyStates uses, so a state preselected by applyStates reads back
                // unchanged here. The rb_*_off buttons map to STATE_KEEP_DOUBLE_ON.
                switch (channel1Group.getCheckedRadioButtonId()){
                    case R.id.rb_channel1_always_off:
                        ch1State = DeviceInfoDetailActivity.ElectrifyState.STATE_ALWAYS_OFF;
                    break;
                    case R.id.rb_channel1_keep:
                        ch1State = DeviceInfoDetailActivity.ElectrifyState.STATE_KEEP;
                    break;
                    case R.id.rb_channel1_off:
                        ch1State = DeviceInfoDetailActivity.ElectrifyState.STATE_KEEP_DOUBLE_ON;
                    break;
                    case R.id.rb_channel1_on:
                        ch1State = DeviceInfoDetailActivity.ElectrifyState.STATE_ALWAYS_ON;
                    break;
                }

                switch (channel2Group.getCheckedRadioButtonId()){
                    case R.id.rb_channel2_always_off:
                        ch2State = DeviceInfoDetailActivity.ElectrifyState.STATE_ALWAYS_OFF;
                        break;
                    case R.id.rb_channel2_keep:
                        ch2State = DeviceInfoDetailActivity.ElectrifyState.STATE_KEEP;
                        break;
                    case R.id.rb_channel2_off:
                        ch2State = DeviceInfoDetailActivity.ElectrifyState.STATE_KEEP_DOUBLE_ON;
                        break;
                    case R.id.rb_channel2_on:
                        ch2State = DeviceInfoDetailActivity.ElectrifyState.STATE_ALWAYS_ON;
                        break;
                }

                switch (channel3Group.getCheckedRadioButtonId()){
                    case R.id.rb_channel3_always_off:
                        ch3State = DeviceInfoDetailActivity.ElectrifyState.STATE_ALWAYS_OFF;
                        break;
                    case R.id.rb_channel3_keep:
                        ch3State = DeviceInfoDetailActivity.ElectrifyState.STATE_KEEP;
                        break;
                    case R.id.rb_channel3_off:
                        ch3State = DeviceInfoDetailActivity.ElectrifyState.STATE_KEEP_DOUBLE_ON;
                        break;
                    case R.id.rb_channel3_on:
                        ch3State = DeviceInfoDetailActivity.ElectrifyState.STATE_ALWAYS_ON;
                        break;
                }

                switch (channel4Group.getCheckedRadioButtonId()){
                    case R.id.rb_channel4_always_off:
                        ch4State = DeviceInfoDetailActivity.ElectrifyState.STATE_ALWAYS_OFF;
                        break;
                    case R.id.rb_channel4_keep:
                        ch4State = DeviceInfoDetailActivity.ElectrifyState.STATE_KEEP;
                        break;
                    case R.id.rb_channel4_off:
                        ch4State = DeviceInfoDetailActivity.ElectrifyState.STATE_KEEP_DOUBLE_ON;
                        break;
                    case R.id.rb_channel4_on:
                        ch4State = DeviceInfoDetailActivity.ElectrifyState.STATE_ALWAYS_ON;
                        break;
                }

                // Keys are channel numbers starting at 1, the same keys applyStates reads in its
                // loop.
                SparseArray<DeviceInfoDetailActivity.ElectrifyState> states = new SparseArray<>();
                states.put(1, ch1State);
                states.put(2, ch2State);
                states.put(3, ch3State);
                states.put(4, ch4State);
                // The window is closed before onConfirm runs, so the callback already sees the
                // popup dismissed.
                dismissPopup();
                onConfirm(states);
            }
        });
        // Cancel closes the window without calling onConfirm. The radio selections stay on the
        // reused content view and appear again on the next show.
        getView().findViewById(R.id.pop_mode_seletor_rgb_btnCancel).setOnClickListener(v->{
            dismissPopup();
        });
    }

    /**
     * Implemented by the caller to act on the picks. It runs from the confirm click handler on the
     * UI thread, right after the window is closed.
     */
    public abstract void onConfirm(SparseArray<DeviceInfoDetailActivity.ElectrifyState> states);

    public void dismissPopup() {
        if (popupWindow != null)
            popupWindow.dismiss();
    }

    /**
     * Expects the keys 1 to 4 that onConfirm produces. A missing key makes SparseArray.get return
     * null, which matches no branch, so that channel's buttons are left untouched. A null array
     * changes nothing. The views exist from the constructor onward, so this can run before show.
     */
    public void applyStates(SparseArray<DeviceInfoDetailActivity.ElectrifyState> states){
        if (states == null)
            return;

        // Each of the four tables maps channel numbers 1 to 4 to that channel's button id for one
        // state, so the loop below can look a button up by channel number.
        SparseIntArray onButtons = new SparseIntArray();
        onButtons.put(1, R.id.rb_channel1_on);
        onButtons.put(2, R.id.rb_channel2_on);
        onButtons.put(3, R.id.rb_channel3_on);
        onButtons.put(4, R.id.rb_channel4_on);

        // offButtons holds the "off" buttons, which stand for STATE_KEEP_DOUBLE_ON.
        SparseIntArray offButtons = new SparseIntArray();
        offButtons.put(1, R.id.rb_channel1_off);
        offButtons.put(2, R.id.rb_channel2_off);
        offButtons.put(3, R.id.rb_channel3_off);
        offButtons.put(4, R.id.rb_channel4_off);

        SparseIntArray keepButtons = new SparseIntArray();
        keepButtons.put(1, R.id.rb_channel1_keep);
        keepButtons.put(2, R.id.rb_channel2_keep);
        keepButtons.put(3, R.id.rb_channel3_keep);
        keepButtons.put(4, R.id.rb_channel4_keep);

        SparseIntArray alwaysOffButtons = new SparseIntArray();
        alwaysOffButtons.put(1, R.id.rb_channel1_always_off);
        alwaysOffButtons.put(2, R.id.rb_channel2_always_off);
        alwaysOffButtons.put(3, R.id.rb_channel3_always_off);
        alwaysOffButtons.put(4, R.id.rb_channel4_always_off);

        // i runs from 1 to 4, the channel keys onConfirm writes. Example: {1: STATE_KEEP, 3:
        // STATE_ALWAYS_OFF} checks rb_channel1_keep and rb_channel3_always_off and leaves channels
        // 2 and 4 as they were.
        for (int i = 1; i < 5; i++){
            DeviceInfoDetailActivity.ElectrifyState currentState = states.get(i);
            if (currentState == DeviceInfoDetailActivity.ElectrifyState.STATE_ALWAYS_ON) {
                ((RadioButton) this.getView().findViewById(onButtons.get(i))).setChecked(true);
            }
            if (currentState == DeviceInfoDetailActivity.ElectrifyState.STATE_KEEP_DOUBLE_ON) {
                ((RadioButton) this.getView().findViewById(offButtons.get(i))).setChecked(true);
            }
            if (currentState == DeviceInfoDetailActivity.ElectrifyState.STATE_KEEP) {
                ((RadioButton) this.getView().findViewById(keepButtons.get(i))).setChecked(true);
            }
            if (currentState == DeviceInfoDetailActivity.ElectrifyState.STATE_ALWAYS_OFF) {
                ((RadioButton) this.getView().findViewById(alwaysOffButtons.get(i))).setChecked(true);
            }
        }
    }

    /**
     * Color.argb(200, 0, 0, 0) is black at 200/255 opacity, about 78%, behind the full-screen
     * window.
     */
    public void show(View v) {
        // Each call wraps the same content view in a new window, so the radio choices from an
        // earlier showing carry over.
        this.popupWindow = new PopupWindow(this.getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Centred in the window of the anchor v. The anchor supplies the window token, so it must
        // already be attached to a window when this runs.
        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
    }
}
