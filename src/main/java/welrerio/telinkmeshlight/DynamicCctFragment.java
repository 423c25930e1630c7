/*
 * Shows a list of light modes with speed and brightness bars, and turns each user action into a
 * command sent through the tab activity. The writing type given to the constructor decides which
 * list bindViews loads. bindViews runs in onViewCreated, before any listener or status event uses
 * the views. Status events from the event bus arrive only between onStart and onStop, and
 * applyStatus copies them back into the bars and the list. The commandSent flag, set by sendMode,
 * widens which status events get applied.
 */
package welrerio.telinkmeshlight;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import welrerio.telinkmeshlight.COMM.SyncRequestClient;
import welrerio.telinkmeshlight.COMM.status.LightState;
import welrerio.telinkmeshlight.Devices.WritingControlType;
import welrerio.telinkmeshlight.adapter.SimpleTextAdapter;
import welrerio.telinkmeshlight.data.ModeDataFactory;
import welrerio.telinkmeshlight.model.ListValueItem;

public class DynamicCctFragment extends BaseTabFragment {
    private TextView speedValue;
    private TextView brightnessValue;
    private SeekBar speedSeekBar;
    private SeekBar brightnessSeekBar;
    private SimpleTextAdapter functionAdapter;
    private ArrayList<ListValueItem> functionItems;
    private WritingControlType writingType;
    /**
     * Stays false until sendMode first runs, and nothing here resets it, so after the first
     * command from this screen every status event is applied, whatever its mode.
     */
    private boolean commandSent = false;

    /**
     * The writing type must be set before the view is bound; it decides which list bindViews
     * loads. It goes in the arguments, which a fragment that the system recreates keeps.
     */
    public DynamicCctFragment(WritingControlType writingType) {
        // The key "writingType" must match the one bindViews reads back.
        Bundle arguments = new Bundle();
        arguments.putSerializable("writingType", writingType);
        setArguments(arguments);
    }

    /**
     * Used when the fragment is created without a writing type, as when the system recreates it;
     * bindViews then depends on the arguments the fragment still holds.
     */
    public DynamicCctFragment() {
    }

    /**
     * Copies a reported status into the controls. setProgress may reach the bar listeners, but
     * with fromUser false, so only the percentage labels change and no command is sent back to the
     * light.
     */
    private void applyStatus(LightState status) {
        brightnessSeekBar.setProgress(status.brightness);
        speedSeekBar.setProgress(status.speed);
        brightnessValue.setText(brightnessSeekBar.getProgress() + "%");
        speedValue.setText(speedSeekBar.getProgress() + "%");
        // Selects the item whose value equals the reported mode; if none matches, the previous
        // selection stays, and if several match, the last one wins.
        for (ListValueItem item : functionItems) {
            if (item.value == status.mode) {
                functionAdapter.setSelectedItem(item);
            }
        }
    }

    private void bindViews(View view) {
        // Reads back the type stored by the one-argument constructor; it picks the list below and
        // so which mode values the commands carry.
        writingType = (WritingControlType) getArguments().getSerializable("writingType");
        speedValue = (TextView) view.findViewById(R.id.f_dynamic_tvSpeedValue);
        brightnessValue = (TextView) view.findViewById(R.id.f_dynamic_tvBrightnessValue);
        ListView listViewFunction = (ListView) view.findViewById(R.id.f_dynamic_listViewFunction);
        speedSeekBar = (SeekBar) view.findViewById(R.id.f_dynamic_seekBarSpeed);
        brightnessSeekBar = (SeekBar) view.findViewById(R.id.f_dynamic_seekBarBrightness);
        // The CCT writing type gets the transition list; every other type gets the effect list.
        functionItems = writingType == WritingControlType.WritingControlType_CCT ? ModeDataFactory.getTransitionItems(activity) : ModeDataFactory.getEffectItems(activity);
        functionAdapter = new SimpleTextAdapter(activity, functionItems);
        listViewFunction.setAdapter(functionAdapter);
        // The item is selected first because sendMode reads the mode from the adapter's selection.
        listViewFunction.setOnItemClickListener((parent, view1, position, id) -> {
            functionAdapter.setSelectedItem(functionItems.get(position));
            sendMode();
        });
        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                speedValue.setText(String.valueOf(seekBar.getProgress()) + "%");
                // Progress set from code, as in applyStatus, only updates the label; only a drag
                // by the user sends a command.
                if (fromUser) {
                    // With nothing selected yet, the first list item is chosen so sendMode has a
                    // mode to send.
                    if (functionAdapter.getSelectedItem() == null) {
                        functionAdapter.setSelectedItem(functionItems.get(0));
                    }
                    sendMode();
                    getTabActivity().updatePowerIcon(brightnessSeekBar.getProgress() == 0 ? false : true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sends again when the drag ends so the light gets the speed the bar stops at.
                if (functionAdapter.getSelectedItem() == null) {
                    functionAdapter.setSelectedItem(functionItems.get(0));
                }
                sendMode();
            }
        });
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                brightnessValue.setText(String.valueOf(seekBar.getProgress()) + "%");
                // During a brightness drag only the brightness goes out, as a status command; the
                // mode, speed and brightness go out together through sendMode when the drag ends.
                if (fromUser) {
                    if (functionAdapter.getSelectedItem() != null) {
                        getTabActivity().sendStatusCommand(brightnessSeekBar.getProgress());
                        getTabActivity().updatePowerIcon(brightnessSeekBar.getProgress() == 0 ? false : true);
                    } else {
                        // Selecting the first item here gives the full command sent on release a
                        // mode to carry.
                        functionAdapter.setSelectedItem(functionItems.get(0));
                        getTabActivity().sendStatusCommand(brightnessSeekBar.getProgress());
                        getTabActivity().updatePowerIcon(brightnessSeekBar.getProgress() == 0 ? false : true);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                brightnessValue.setText(String.valueOf(seekBar.getProgress()) + "%");
                if (functionAdapter.getSelectedItem() == null) {
                    functionAdapter.setSelectedItem(functionItems.get(0));
                }
                sendMode();
            }
        });
    }

    // Sends the selected mode with the current speed and brightness
    private void sendMode() {
        // Marks that this screen has sent a mode, so OnGetModeEvent accepts status for any mode
        // from then on.
        commandSent = true;
        // The icon shows on for any brightness other than 0: 0 gives false, 35 gives true.
        getTabActivity().updatePowerIcon(brightnessSeekBar.getProgress() == 0 ? false : true);
        // Speed goes out as a fraction, so a bar at 50 becomes 0.5f and one at 100 becomes 1.0f;
        // brightness goes out as the raw progress.
        getTabActivity().sendModeCommand(functionAdapter.getSelectedItem().value, speedSeekBar.getProgress() / 100f, brightnessSeekBar.getProgress(), true);
    }

    // Status is applied only for built-in dynamic modes (1..20) or after a mode was sent from here
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnGetModeEvent(SyncRequestClient.DeviceStatusWrapper wrapper) {
        LightState status = wrapper.value;
        // Example: a status with mode 5 is applied at once, while one with mode 25 is applied only
        // after commandSent has become true.
        if ((status.mode >= 1 && status.mode <= 20) || commandSent) {
            applyStatus(status);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout parameters are not applied to the
        // layout's root.
        return inflater.inflate(R.layout.fragment_dynamic_cct, null);
    }

    @Override
    public void onStart() {

        super.onStart();
        // Registered only while started, so a stopped fragment gets no status events; onStop
        // unregisters before calling super.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fields that the listeners and event handlers use are set only from here on.
        bindViews(view);
    }
}
