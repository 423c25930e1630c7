/*
 * Shows hour and minute wheels in a dimmed full-screen popup and reports the chosen time through
 * onTimeConfirm. initViews builds the 24 hour and 60 minute items, styles both wheels alike and
 * wires Confirm and Cancel to one listener. setSelectedTime can preset the wheels after
 * construction. Confirm closes the popup and passes the two selected indices.
 */
package welrerio.telinkmeshlight.UserControl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;

import welrerio.telinkmeshlight.Common.handler.AppUtils;
import welrerio.telinkmeshlight.model.ListItemValue;
import welrerio.telinkmeshlight.view.WheelView.WheelView;

public abstract class TimePickerPopup extends BasePopup {
    ArrayList<ListItemValue> hours;
    ArrayList<ListItemValue> minutes;
    private WheelView hourWheel;
    private WheelView minuteWheel;
    PopupWindow popupWindow;

    public abstract void onTimeConfirm(int hour, int minute);

    public TimePickerPopup(Context context) {
        super(context);
        inflateView(R.layout.pop_picker_hour);
        initViews();
    }

    private void initViews() {
        this.hours = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            // Each item's value equals its index, so an index read from the wheel is the hour
            // itself; the minutes below follow the same rule.
            this.hours.add(new ListItemValue(i, String.valueOf(i)));
        }
        this.minutes = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            this.minutes.add(new ListItemValue(i, String.valueOf(i)));
        }
        TextView cancelButton = (TextView) getView().findViewById(R.id.pop_picker_time_btnCancel);
        ((TextView) getView().findViewById(R.id.pop_picker_time_btnConfirm)).setOnClickListener(this.timeClickListener);
        cancelButton.setOnClickListener(this.timeClickListener);
        this.hourWheel = (WheelView) getView().findViewById(R.id.wv_hour);
        this.minuteWheel = (WheelView) getView().findViewById(R.id.wv_min);
        int italicColor = getContext().getResources().getColor(R.color.ContentTextColor2);
        int lineColor = getContext().getResources().getColor(R.color.ContentTextColor1);
        // Both wheels share this one divider config object.
        WheelView.DividerConfig config = new WheelView.DividerConfig();
        config.setColor(lineColor);
        // 12 dp converted to pixels, used by both wheels.
        float textSize = AppUtils.dpToPx(12.0f);
        this.hourWheel.setDividerConfig(config);
        this.hourWheel.setTextColors(italicColor, lineColor);
        // Both wheels get the same offset, text size, cycle flag and colours; change them together
        // to keep the wheels matching.
        this.hourWheel.setOffset(2);
        this.hourWheel.setTextSize(textSize);
        this.hourWheel.setCycleDisable(false);
        this.hourWheel.setItems(this.hours);
        // These start positions hold until setSelectedTime is called: hour index 0 and minute
        // index 1.
        this.hourWheel.setSelectedIndex(0);
        this.minuteWheel.setDividerConfig(config);
        this.minuteWheel.setTextColors(italicColor, lineColor);
        this.minuteWheel.setOffset(2);
        this.minuteWheel.setTextSize(textSize);
        this.minuteWheel.setCycleDisable(false);
        this.minuteWheel.setItems(this.minutes);
        this.minuteWheel.setSelectedIndex(1);
    }

    public void dismiss() {
        if (this.popupWindow != null) {
            this.popupWindow.dismiss();
        }
    }

    /**
     * The arguments are wheel indices, so the hour must be 0..23 and the minute 0..59 to land on
     * the matching item.
     */
    public void setSelectedTime(int hour, int minute) {
        this.hourWheel.setSelectedIndex(hour);
        this.minuteWheel.setSelectedIndex(minute);
    }

    public void show(View view) {
        // The window matches its parent both ways, so the dimmed background covers the whole
        // screen.
        this.popupWindow = new PopupWindow(getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setFocusable(true);
        this.popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    View.OnClickListener timeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.pop_picker_time_btnConfirm) {
                TimePickerPopup.this.dismiss();
                // The indices map straight to an hour and a minute because item i holds value i.
                onTimeConfirm(TimePickerPopup.this.hourWheel.getSelectedIndex(), TimePickerPopup.this.minuteWheel.getSelectedIndex());
            } else if (v.getId() == R.id.pop_picker_time_btnCancel) {
                TimePickerPopup.this.dismiss();
            }
        }
    };
}
