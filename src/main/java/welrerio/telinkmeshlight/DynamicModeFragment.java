/*
 * Controls a light's dynamic effects through two panels that a segmented group switches between.
 * One panel holds a list of built-in modes with speed and brightness bars; the other holds stored
 * custom scenes with their own brightness bar. Built-in modes go to the tab activity through
 * sendMode, scenes through sendSceneColor, and brightness on its own through sendStatusCommand.
 * Scenes are read from ModeDataFactory, edited in ActivityCustomMode under request code 10, and
 * reloaded when that screen returns OK. Status events, received between onStart and onStop, update
 * the built-in controls through applyStatus when the mode range or commandSent allows.
 */
package welrerio.telinkmeshlight;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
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
import welrerio.telinkmeshlight.UserControl.ActionSheet;
import welrerio.telinkmeshlight.adapter.CustomModeAdapter;
import welrerio.telinkmeshlight.adapter.SimpleTextAdapter;
import welrerio.telinkmeshlight.data.ModeDataFactory;
import welrerio.telinkmeshlight.data.model.ItemList;
import welrerio.telinkmeshlight.model.ListValueItem;
import info.hoang8f.android.segmented.SegmentedGroup;

public class DynamicModeFragment extends BaseTabFragment {
    private LinearLayout rootLayout;
    private TextView speedValue;
    private TextView brightnessValue;
    private TextView customBrightnessValue;
    private SegmentedGroup modeGroup;
    private LinearLayout functionLayout;
    private LinearLayout customLayout;
    private SeekBar speedSeekBar;
    private SeekBar brightnessSeekBar;
    private SeekBar customBrightnessSeekBar;
    private SimpleTextAdapter functionAdapter;
    private ArrayList<ListValueItem> functionItems;
    /**
     * One list object for the fragment's life: it is cleared and refilled in place rather than
     * replaced, with notifyDataSetChanged called after each change.
     */
    private ArrayList<ItemList> customModes = new ArrayList<ItemList>();
    private CustomModeAdapter customAdapter;
    /**
     * Set by sendMode and never cleared here; once true, every status event is applied.
     */
    private boolean commandSent = false;

    /**
     * setProgress may reach the bar listeners, but with fromUser false, so no command is sent
     * back; only the labels and the selection follow the reported status.
     */
    private void applyStatus(LightState status) {
        brightnessSeekBar.setProgress(status.brightness);
        speedSeekBar.setProgress(status.speed);
        brightnessValue.setText(brightnessSeekBar.getProgress() + "%");
        speedValue.setText(speedSeekBar.getProgress() + "%");
        // If several items match the reported mode, the last one is selected; if none matches, the
        // previous selection stays.
        for (ListValueItem item : functionItems) {
            if (item.value == status.mode) {
                functionAdapter.setSelectedItem(item);
            }
        }
    }

    private void bindViews(View view) {
        rootLayout = (LinearLayout) view.findViewById(R.id.fragment_layout_root);
        speedValue = (TextView) view.findViewById(R.id.f_dynamic_tvSpeedValue);
        brightnessValue = (TextView) view.findViewById(R.id.f_dynamic_tvBrightnessValue);
        TextView tvEmpty = (TextView) view.findViewById(R.id.f_dynamic_tvEmpty);
        modeGroup = (SegmentedGroup) view.findViewById(R.id.f_dynamic_egmentedRadioGroup);
        functionLayout = (LinearLayout) view.findViewById(R.id.f_dynamic_layout_function);
        customLayout = (LinearLayout) view.findViewById(R.id.f_dynamic_layout_custom);
        ListView listViewFunction = (ListView) view.findViewById(R.id.f_dynamic_listViewFunction);
        ListView listViewCustom = (ListView) view.findViewById(R.id.f_dynamic_listViewCustom);
        speedSeekBar = (SeekBar) view.findViewById(R.id.f_dynamic_seekBarSpeed);
        brightnessSeekBar = (SeekBar) view.findViewById(R.id.f_dynamic_seekBarBrightness);
        customBrightnessSeekBar = (SeekBar) view.findViewById(R.id.f_custom_seekBarBrightness);
        customBrightnessValue = (TextView) view.findViewById(R.id.f_custom_tvBrightnessValue);
        // The empty-list text shows in place of the list when there are no stored scenes.
        listViewCustom.setEmptyView(tvEmpty);
        view.findViewById(R.id.f_dynamic__btnAddCustom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null item makes openCustomMode start a new scene rather than edit one.
                openCustomMode(null);
            }
        });
        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // Only one panel shows at a time; an id that matches neither button leaves both as
                // they are.
                if (id == R.id.f_dynamic_radioCustomer) {
                    customLayout.setVisibility(View.VISIBLE);
                    functionLayout.setVisibility(View.GONE);
                } else if (id == R.id.f_dynamic_radioFunction) {
                    functionLayout.setVisibility(View.VISIBLE);
                    customLayout.setVisibility(View.GONE);
                }
            }
        });
        functionItems = ModeDataFactory.getModeItems(activity);
        functionAdapter = new SimpleTextAdapter(activity, functionItems);
        listViewFunction.setAdapter(functionAdapter);
        // Cleared first because the list outlives the view: when the view is created again,
        // bindViews runs again and would otherwise add every scene a second time.
        customModes.clear();
        customModes.addAll(ModeDataFactory.getAllScenes(activity));
        customAdapter = new CustomModeAdapter(activity, customModes);
        listViewCustom.setAdapter(customAdapter);
        listViewFunction.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                functionAdapter.setSelectedItem(functionItems.get(position));
                // A tap sends the built-in mode with the current bars and lowPriority true; a
                // speed bar at 40, for example, sends 0.4f.
                sendMode(functionItems.get(position).value, speedSeekBar.getProgress() / 100f, brightnessSeekBar.getProgress(), true);
            }
        });
        listViewCustom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getTabActivity().sendSceneColor(customModes.get(position));
                // After a scene is sent, the built-in selection is cleared, so the next speed or
                // brightness drag falls back to the first built-in mode.
                functionAdapter.setSelectedItem(null);

            }
        });
        listViewCustom.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showItemMenu(customModes.get(position));
                // Returning true consumes the long press, so no ordinary click is also reported.
                return true;
            }
        });
        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                speedValue.setText(String.valueOf(seekBar.getProgress()) + "%");
                if (fromUser) {
                    if (functionAdapter.getSelectedItem() != null) {
                        // Sends during the drag use lowPriority false and the drag's value; the
                        // release below sends the final value again with lowPriority true.
                        sendMode(functionAdapter.getSelectedItem().value, value / 100f, brightnessSeekBar.getProgress(), false);
                    } else {
                        // With no built-in mode selected, the first one is chosen and sent.
                        functionAdapter.setSelectedItem(functionItems.get(0));
                        sendMode(functionItems.get(0).value, value / 100f, brightnessSeekBar.getProgress(), false);
                    }
                    getTabActivity().updatePowerIcon(brightnessSeekBar.getProgress() == 0 ? false : true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (functionAdapter.getSelectedItem() != null) {
                    sendMode(functionAdapter.getSelectedItem().value, seekBar.getProgress() / 100f, brightnessSeekBar.getProgress(), true);
                } else {
                    functionAdapter.setSelectedItem(functionItems.get(0));
                    sendMode(functionItems.get(0).value, seekBar.getProgress() / 100f, brightnessSeekBar.getProgress(), true);
                }
            }
        });
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                brightnessValue.setText(String.valueOf(seekBar.getProgress()) + "%");
                if (fromUser) {
                    // Both during the drag and at its end, only the brightness is sent; the
                    // selected mode and speed are not sent again.
                    if (functionAdapter.getSelectedItem() != null) {
                        getTabActivity().sendStatusCommand(brightnessSeekBar.getProgress());
                        getTabActivity().updatePowerIcon(brightnessSeekBar.getProgress() == 0 ? false : true);
                    } else {
                        // With no built-in mode selected, the first one becomes selected, though
                        // only the brightness is sent.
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
                if (functionAdapter.getSelectedItem() != null) {
                    getTabActivity().sendStatusCommand(brightnessSeekBar.getProgress());
                    getTabActivity().updatePowerIcon(brightnessSeekBar.getProgress() == 0 ? false : true);
                } else {
                    functionAdapter.setSelectedItem(functionItems.get(0));
                    getTabActivity().sendStatusCommand(brightnessSeekBar.getProgress());
                    getTabActivity().updatePowerIcon(brightnessSeekBar.getProgress() == 0 ? false : true);
                }
            }
        });
        customBrightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                customBrightnessValue.setText(String.valueOf(seekBar.getProgress()) + "%");
                // Sends a status command on every progress change, with no fromUser check, and
                // leaves the built-in selection alone.
                getTabActivity().sendStatusCommand(customBrightnessSeekBar.getProgress());
                getTabActivity().updatePowerIcon(customBrightnessSeekBar.getProgress() == 0 ? false : true);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                customBrightnessValue.setText(String.valueOf(seekBar.getProgress()) + "%");
                getTabActivity().sendStatusCommand(customBrightnessSeekBar.getProgress());
                getTabActivity().updatePowerIcon(customBrightnessSeekBar.getProgress() == 0 ? false : true);

            }
        });
    }

    // Long-press menu for a custom mode: 0 = delete, 1 = edit
    private void showItemMenu(final ItemList item) {
        // onItemSelected tests these values, 0 and 1, not the row index.
        ArrayList<ListValueItem> menuItems = new ArrayList<>(2);
        menuItems.add(new ListValueItem(0, getString(R.string.txt_delete)));
        menuItems.add(new ListValueItem(1, getString(R.string.txt_Edit)));
        ActionSheet menuSheet = new ActionSheet(activity) {
            @Override
            public void onItemSelected(int index, ListValueItem selectedItem) {
                if (selectedItem.value == 0) {
                    String message = welrerio.telinkmeshlight.Common.handler.AppUtils.getString2(R.string.question_delete_custom);
                    // The scene is removed only when the dialog reports true: first from the
                    // store, then from the in-memory list, then the adapter is told.
                    getTabActivity().showConfirmDialog("", message, (result) -> {
                        if (result) {
                            ModeDataFactory.deleteScene(DynamicModeFragment.this.activity, item.getUniId());
                            // Removes the same object that the long press took from customModes.
                            customModes.remove(item);
                            customAdapter.notifyDataSetChanged();
                        }
                    });
                } else if (selectedItem.value == 1) {
                    openCustomMode(item);
                }
            }
        };
        menuSheet.setItems(menuItems);
        // The sheet is shown from rootLayout.
        menuSheet.show(rootLayout);
    }

    /**
     * lowPriority is passed through unchanged: list taps and drag ends pass true, speed changes
     * during a drag pass false.
     */
    private void sendMode(int mode, float speed, int brightness, boolean lowPriority) {
        commandSent = true;
        // The power icon is on for any brightness but 0.
        getTabActivity().updatePowerIcon(brightness == 0 ? false : true);
        getTabActivity().sendModeCommand(mode, speed, brightness, lowPriority);
    }

    // Opens the custom mode editor; a null item creates a new mode
    private void openCustomMode(final ItemList item) {
        Intent intent = new Intent(activity, ActivityCustomMode.class);
        if (item != null) {
            // Only an edit carries modeUniID; a new scene has no such key in the intent.
            intent.putExtra("modeUniID", item.getUniId());
        }
        // The tab activity's device title, MAC list and control address travel with the request.
        intent.putExtra("DEVICE_TITLE", getTabActivity().getDeviceTitle());
        intent.putExtra("DEVICE_MAC_LIST", getTabActivity().getDeviceMacList());
        intent.putExtra("CONTROL_Address", getTabActivity().controlAddress);
        // onActivityResult matches request code 10 to reload the scene list.
        startActivityForResult(intent, 10);
    }

    // Status is applied only for built-in dynamic modes (1..20) or after a mode was sent from here
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnGetModeEvent(SyncRequestClient.DeviceStatusWrapper wrapper) {
        LightState status = wrapper.value;
        // Example: mode 12 is applied at once, while mode 30 is applied only once commandSent is
        // true.
        if ((status.mode >= 1 && status.mode <= 20) || commandSent) {
            applyStatus(status);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the editor reloads the scenes; any other result leaves the list
        // as it is.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            customModes.clear();
            customModes.addAll(ModeDataFactory.getAllScenes(activity));
            customAdapter.notifyDataSetChanged();
            // Clearing the built-in selection means later drags fall back to the first built-in
            // mode.
            functionAdapter.setSelectedItem(null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dynamic, null);
    }

    @Override
    public void onStart() {

        super.onStart();
        // Registered only while started; onStop unregisters before calling super, so a stopped
        // fragment gets no status events.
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
        // The fields that listeners, the menu and onActivityResult use are set only from here on.
        bindViews(view);
    }
}
