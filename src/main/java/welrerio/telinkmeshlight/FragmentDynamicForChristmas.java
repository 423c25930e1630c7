/*
 * Lets the user choose one of the Christmas dynamic light modes from a list and tune its speed and
 * brightness with two seek bars, sending each choice through the tab activity's sendModeCommand.
 * State reported by the device arrives as an EventBus event, and applyMode mirrors it back into
 * the seek bars, labels and list selection. Controls are wired in onViewCreated, and events are
 * received only between onStart and onStop, so the list and adapter already exist when the first
 * event is handled.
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import welrerio.telinkmeshlight.COMM.SyncRequestClient;
import welrerio.telinkmeshlight.COMM.status.LightState;
import welrerio.telinkmeshlight.adapter.SimpleTextAdapter;
import welrerio.telinkmeshlight.data.ModeDataFactory;
import welrerio.telinkmeshlight.model.ListValueItem;

public class FragmentDynamicForChristmas extends BaseTabFragment {

    @BindView(R.id.f_dynamic_listViewFunction)
    ListView fDynamicListViewFunction;
    @BindView(R.id.f_dynamic_seekBarSpeed)
    SeekBar fDynamicSeekBarSpeed;
    @BindView(R.id.f_dynamic_tvSpeedValue)
    TextView fDynamicTvSpeedValue;
    @BindView(R.id.f_dynamic_seekBarBrightness)
    SeekBar fDynamicSeekBarBrightness;
    @BindView(R.id.f_dynamic_tvBrightnessValue)
    TextView fDynamicTvBrightnessValue;
    Unbinder unbinder;
    private SimpleTextAdapter adapter;
    /**
     * Becomes true after the first command this fragment sends; until then, reported modes outside
     * 1 to 20 are ignored.
     */
    private boolean modeSynced = false;
    private java.util.ArrayList<ListValueItem> listItems;

    private void applyMode(LightState state) {
        // The labels below are built from getProgress after setting, so they show the value as the
        // seek bar's range clamped it.
        fDynamicSeekBarBrightness.setProgress(state.brightness);
        fDynamicSeekBarSpeed.setProgress(state.speed);

        fDynamicTvBrightnessValue.setText(fDynamicSeekBarBrightness.getProgress() + "%");
        fDynamicTvSpeedValue.setText(fDynamicSeekBarSpeed.getProgress() + "%");

        // Every item whose value equals the reported mode is selected in turn, so with duplicates
        // the last match stays selected; with no match the selection is unchanged.
        for(ListValueItem item: listItems){
            if (item.value == state.mode){
                adapter.setSelectedItem(item);
            }
        }

    }

    private void setupControls() {


         listItems = ModeDataFactory.getChristmasModeItems(requireContext());
        adapter = new SimpleTextAdapter(requireContext(), listItems);
        fDynamicListViewFunction.setAdapter(adapter);

        fDynamicListViewFunction.setOnItemClickListener((adapterView, view, position, l) -> {

            adapter.setSelectedItem(listItems.get(position));
            // Speed is sent as a fraction, e.g. progress 50 becomes 0.5f, while brightness is sent
            // as the raw progress.
            sendDynamicMode(listItems.get(position).value,
                    fDynamicSeekBarSpeed.getProgress() / 100f,
                    fDynamicSeekBarBrightness.getProgress(), true);
            // The first two modes in the list turn off speed adjustment; every other mode
            // re-enables it.
            if (position == 0 || position == 1) {
                fDynamicSeekBarSpeed.setEnabled(false);
            } else {
                fDynamicSeekBarSpeed.setEnabled(true);
            }
        });
        fDynamicSeekBarBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // The label follows every movement, but the command is sent only once the thumb is
                // released.
                fDynamicTvBrightnessValue.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Nothing is sent until a mode has been selected, either from the list or by
                // applyMode.
                if (adapter.getSelectedItem() != null) {
                    sendDynamicMode(adapter.getSelectedItem().value,
                            fDynamicSeekBarSpeed.getProgress() / 100f,
                            seekBar.getProgress(), true);
                    getTabActivity().updatePowerIcon(seekBar.getProgress() != 0);
                }
            }
        });
        fDynamicSeekBarSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                fDynamicTvSpeedValue.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (adapter.getSelectedItem() != null) {
                    sendDynamicMode(adapter.getSelectedItem().value,
                            seekBar.getProgress() / 100f,
                            fDynamicSeekBarBrightness.getProgress(), true);
                }
            }
        });
    }

    private void sendDynamicMode(int mode, float speed, int brightness, boolean setEvent) {
        // Marks that the fragment has taken control, which lets OnGetModeEvent apply any reported
        // mode from then on.
        modeSynced = true;
        // The power icon shows on whenever brightness is non-zero and off for brightness 0.
        getTabActivity().updatePowerIcon(brightness != 0);
        getTabActivity().sendModeCommand(mode, speed, brightness, setEvent);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnGetModeEvent(SyncRequestClient.DeviceStatusWrapper event) {
        LightState state = event.value;
        // Modes 1 to 20 are always mirrored; other modes are mirrored only after modeSynced is
        // set.
        if (state.mode >= 1 && state.mode <= 20) {
            applyMode(state);
            return;
        }
        if (!modeSynced)
            return;
        applyMode(state);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_dynamic_for_christmas, container, false);
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onStart() {
        super.onStart();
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


        setupControls();
    }
}
