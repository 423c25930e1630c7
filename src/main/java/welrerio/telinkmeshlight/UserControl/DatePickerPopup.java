/*
 * Lets the user pick a date no earlier than the moment the popup was built, in a full-screen
 * dimmed window, and reports it through onDateSelected when the confirm button is pressed. The
 * constructor inflates and wires the view. show wraps that view in a new PopupWindow on each call,
 * and dismissPopup closes the latest one.
 */
package welrerio.telinkmeshlight.UserControl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.PopupWindow;

import com.welrerio.telinkmeshlight.R;

import java.util.Calendar;

public abstract class DatePickerPopup extends BasePopup {

    private PopupWindow popupWindow;
    private DatePicker datePicker;

    public DatePickerPopup(Context context) {
        super(context);
        inflateView(R.layout.pop_picker_date);
        initViews();
    }

    private void initViews() {
        datePicker = getView().findViewById(R.id.pop_picker_time_DatePicker);
        // The lower bound is taken once, at construction; dates before that instant cannot be
        // chosen.
        datePicker.setMinDate(Calendar.getInstance().getTimeInMillis());

        getView().findViewById(R.id.pop_picker_time_btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The window closes before the callback, and the picker values are read after the
                // dismiss.
                dismissPopup();
                // DatePicker.getMonth is zero-based, so March arrives as month 2.
                onDateSelected(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
            }
        });

        getView().findViewById(R.id.pop_picker_time_btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });
    }

    /**
     * No effect before show has created popupWindow.
     */
    public void dismissPopup() {
        if (popupWindow != null)
            popupWindow.dismiss();
    }


    public abstract void onDateSelected(int year, int month, int day);


    /**
     * Each call creates a new window; alpha 200 dims the screen behind it.
     */
    public void show(View rootView) {
        this.popupWindow = new PopupWindow(getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }
}
