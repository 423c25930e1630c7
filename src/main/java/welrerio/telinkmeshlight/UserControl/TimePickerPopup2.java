/*
 * Shows a full-screen dimmed popup holding a TimePicker with confirm and cancel buttons; confirm
 * closes it and passes the picked hour and minute to onTimeSelected, cancel only closes it.
 * setTime can preset the picker at any point after construction.
 */
package welrerio.telinkmeshlight.UserControl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.welrerio.telinkmeshlight.R;

public abstract class TimePickerPopup2 extends BasePopup {
    PopupWindow popupWindow;
    private TimePicker timePicker;

    public TimePickerPopup2(Context context) {
        super(context);

        inflateView(R.layout.pop_picker_time);

        bindViews();
    }

    private void bindViews() {
        TextView btnCancel = (TextView) getView().findViewById(R.id.pop_picker_time_btnCancel);
        TextView btnConfirm = (TextView) getView().findViewById(R.id.pop_picker_time_btnConfirm);
        timePicker = (TimePicker) getView().findViewById(R.id.pop_picker_time_TimePicker);

        // Follows the device's 12/24-hour setting for display only; the hour read back is still 0
        // to 23.
        timePicker.setIs24HourView(DateFormat.is24HourFormat(getContext()));

        btnConfirm.setOnClickListener(clickListener);
        btnCancel.setOnClickListener(clickListener);
    }


    /**
     * Field initializers run after super(context) returns and before the rest of the constructor,
     * so this listener already exists when bindViews attaches it. One listener serves both buttons
     * and branches on the clicked view's id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup is closed before the callback, so it is already gone when onTimeSelected
            // runs.
            if (v.getId() == R.id.pop_picker_time_btnConfirm) {
                dismiss();
                onTimeSelected(timePicker.getCurrentHour(), timePicker.getCurrentMinute());

            } else if (v.getId() == R.id.pop_picker_time_btnCancel) {
                dismiss();
            }
        }
    };


    public void setTime(int hour, int minute){
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
    }



    public void show(View anchor) {
        popupWindow = new PopupWindow(getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(200,0,0,0)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    public abstract void onTimeSelected(int hourOfDay, int minute);

    /**
     * Does nothing if show was never called.
     */
    public void dismiss(){
        if(popupWindow != null)
            popupWindow.dismiss();
    }
}
