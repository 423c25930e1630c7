/*
 * Shows a single-choice list of effects, with speed and brightness sliders, in a dimmed
 * full-screen popup and reports the choice through onEffectConfirm. The constructor keeps the
 * caller's list and clears every item's selected flag. initViews then binds the list to a
 * SingleChoiceAdapter and links each slider to its percent label. Tapping a row moves the selected
 * flag to that item and may lock the speed slider. Confirm will not close until a row has been
 * picked; it then turns both slider positions into fractions.
 */
package welrerio.telinkmeshlight.UserControl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;

import welrerio.telinkmeshlight.adapter.SingleChoiceAdapter;
import welrerio.telinkmeshlight.model.ListValueItem;

public abstract class EffectSelectPopup extends BasePopup {
    private SingleChoiceAdapter modeAdapter;
    /**
     * Starts empty, so a null list in the constructor still leaves an empty list for the adapter.
     */
    private ArrayList<ListValueItem> items = new ArrayList<>();
    private PopupWindow popupWindow;
    private SeekBar speedSeekBar;
    private SeekBar brightnessSeekBar;
    private TextView speedValueText;
    private TextView brightnessValueText;
    private ListValueItem selectedItem;
    /**
     * When true, list positions 0 and 1 disable the speed slider.
     */
    private boolean fixedSpeedModes;

    public abstract void onEffectConfirm(ListValueItem effect, float speed, float brightness);

    public EffectSelectPopup(Context context, ArrayList<ListValueItem> items, boolean fixedSpeedModes) {
        super(context);
        // The caller's list is kept by reference, so clearing the flags here changes the caller's
        // items, and later row taps keep changing them.
        if (items != null) {
            this.items = items;
            for (ListValueItem item : items) {
                item.setSelected(false);
            }
        }
        this.fixedSpeedModes = fixedSpeedModes;
        inflateView(R.layout.pop_mode_seletor_function);
        initViews();
    }

    private void initViews() {
        ListView modeListView = (ListView) getView().findViewById(R.id.pop_mode_seletor_function_listView);
        this.speedSeekBar = (SeekBar) getView().findViewById(R.id.pop_mode_seletor_function_seekBarSpeed);
        this.brightnessSeekBar = (SeekBar) getView().findViewById(R.id.pop_mode_seletor_function_seekBarBrightness);
        this.speedValueText = (TextView) getView().findViewById(R.id.pop_mode_seletor_function_tvSpeedValue);
        this.brightnessValueText = (TextView) getView().findViewById(R.id.pop_mode_seletor_function_tvBrightnessValue);
        TextView cancelButton = (TextView) getView().findViewById(R.id.pop_mode_seletor_function_btnCancel);
        ((TextView) getView().findViewById(R.id.pop_mode_seletor_function_btnConfirm)).setOnClickListener(this.confirmListener);
        cancelButton.setOnClickListener(this.confirmListener);
        this.speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label is one higher than the progress: progress 0 shows "1%".
                EffectSelectPopup.this.speedValueText.setText((progress + 1) + "%");
            }
        });
        this.brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                EffectSelectPopup.this.brightnessValueText.setText((progress + 1) + "%");
            }
        });
        // The adapter is built on the same items list, so flag changes made in the click handler
        // show once notifyDataSetChanged runs.
        this.modeAdapter = new SingleChoiceAdapter(getContext(), this.items);
        modeListView.setAdapter(this.modeAdapter);
        modeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Every flag is cleared first so that only the tapped item stays selected.
                for (ListValueItem item : EffectSelectPopup.this.items) {
                    item.setSelected(false);
                }
                // The first two modes run at a fixed speed when fixedSpeedModes is set
                if ((position == 0 || position == 1) && EffectSelectPopup.this.fixedSpeedModes) {
                    // Disabling only blocks user input; the slider keeps its progress, which is
                    // still read and sent on confirm.
                    EffectSelectPopup.this.speedSeekBar.setEnabled(false);
                } else {
                    EffectSelectPopup.this.speedSeekBar.setEnabled(true);
                }
                // The row position indexes the items list directly, so the rows and list entries
                // must stay in the same order.
                EffectSelectPopup.this.selectedItem = EffectSelectPopup.this.items.get(position);
                EffectSelectPopup.this.selectedItem.setSelected(true);
                EffectSelectPopup.this.modeAdapter.notifyDataSetChanged();
            }
        });
    }

    public void dismiss() {
        if (this.popupWindow != null) {
            this.popupWindow.dismiss();
        }
    }

    public void show(View v) {
        this.popupWindow = new PopupWindow(getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setFocusable(true);
        this.popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.pop_mode_seletor_function_btnConfirm) {
                // With nothing selected, a short toast appears and the popup stays open.
                if (EffectSelectPopup.this.selectedItem == null) {
                    Toast.makeText(EffectSelectPopup.this.context, EffectSelectPopup.this.context.getString(R.string.select_mode_tips), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The popup closes before the callback runs.
                EffectSelectPopup.this.dismiss();
                // Speed uses the raw progress while brightness adds one. Progress 49 on both
                // sliders gives speed 0.49 and brightness 0.5, and brightness progress 0 still
                // sends 0.01.
                float speed = ((float) EffectSelectPopup.this.speedSeekBar.getProgress()) / 100.0f;
                onEffectConfirm(EffectSelectPopup.this.selectedItem, speed, ((float) (EffectSelectPopup.this.brightnessSeekBar.getProgress() + 1)) / 100.0f);
            } else if (v.getId() == R.id.pop_mode_seletor_function_btnCancel) {
                EffectSelectPopup.this.dismiss();
            }
        }
    };
}
