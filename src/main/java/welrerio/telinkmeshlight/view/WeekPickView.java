/*
 * Row of seven toggleable day labels, Sunday first, backed by a boolean array where index 0 is
 * Sunday and 6 is Saturday, all selected at first. A click flips the tapped day's entry and
 * repaints every label from the array through setWeekSelect. It then passes the same array to the
 * listener if one is set. Labels are looked up and wired in setContentView, which the constructor
 * calls only outside the layout editor.
 */
package welrerio.telinkmeshlight.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrerio.telinkmeshlight.R;

public class WeekPickView extends LinearLayout implements View.OnClickListener {

    private TextView sundayView;
    private TextView mondayView;
    private TextView tuesdayView;
    private TextView wednesdayView;
    private TextView thursdayView;
    private TextView fridayView;
    private TextView saturdayView;
    private boolean weekSelect[]= {true,true,true,true,true,true,true};//星期日作为开头

    public WeekPickView (Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // In the layout editor nothing is inflated, so the day views stay null.
        if (!isInEditMode())
            setContentView(R.layout.view_week_pick);
    }

    /**
     * Returns the stored array itself, so writes by the caller change the selection without
     * repainting until setWeekSelect is called.
     */
    public boolean[] getWeekSelect() {
        return weekSelect;
    }

    @Override
    public void onClick(View v) {
        // Each case toggles one index, repaints all seven labels and then notifies; the ids map
        // Sunday to 0 through Saturday to 6 whatever the case order.
        switch (v.getId()){
            case R.id.v_week_pick_tvFriday:
                weekSelect[5] = !weekSelect[5];
                setWeekSelect(weekSelect);
                // The listener gets the stored array itself, so it sees the new state and any
                // change it makes persists.
                if (weekSelectListener != null)
                    weekSelectListener.onWeekSelect(weekSelect);
                break;
            case R.id.v_week_pick_tvMonday:
                weekSelect[1] = !weekSelect[1];
                setWeekSelect(weekSelect);
                if (weekSelectListener != null)
                    weekSelectListener.onWeekSelect(weekSelect);
                break;
            case R.id.v_week_pick_tvSaturday:
                weekSelect[6] = !weekSelect[6];
                setWeekSelect(weekSelect);
                if (weekSelectListener != null)
                    weekSelectListener.onWeekSelect(weekSelect);
                break;
            case R.id.v_week_pick_tvSunday:
                weekSelect[0] = !weekSelect[0];
                setWeekSelect(weekSelect);
                if (weekSelectListener != null)
                    weekSelectListener.onWeekSelect(weekSelect);
                break;
            case R.id.v_week_pick_tvThursday:
                weekSelect[4] = !weekSelect[4];
                setWeekSelect(weekSelect);
                if (weekSelectListener != null)
                    weekSelectListener.onWeekSelect(weekSelect);
                break;

            case R.id.v_week_pick_tvTuesday:
                weekSelect[2] = !weekSelect[2];
                setWeekSelect(weekSelect);
                if (weekSelectListener != null)
                    weekSelectListener.onWeekSelect(weekSelect);
                break;

            case R.id.v_week_pick_tvWednesday:
                weekSelect[3] = !weekSelect[3];
                setWeekSelect(weekSelect);
                if (weekSelectListener != null)
                    weekSelectListener.onWeekSelect(weekSelect);
                break;
        }
    }

    public void setContentView(int resId) {
        // Attaching the inflated layout to this view makes the day labels its children, so the
        // lookups below find them, and this view handles their clicks.
        LayoutInflater.from(getContext()).inflate(resId, this, true);
        sundayView = findViewById(R.id.v_week_pick_tvSunday);
        mondayView = findViewById(R.id.v_week_pick_tvMonday);
        tuesdayView = findViewById(R.id.v_week_pick_tvTuesday);
        wednesdayView = findViewById(R.id.v_week_pick_tvWednesday);
        thursdayView = findViewById(R.id.v_week_pick_tvThursday);
        fridayView = findViewById(R.id.v_week_pick_tvFriday);
        saturdayView = findViewById(R.id.v_week_pick_tvSaturday);

        sundayView.setOnClickListener(this);
        mondayView.setOnClickListener(this);
        tuesdayView.setOnClickListener(this);
        wednesdayView.setOnClickListener(this);
        thursdayView.setOnClickListener(this);
        fridayView.setOnClickListener(this);
        saturdayView.setOnClickListener(this);
    }

    private OnWeekSelectListener weekSelectListener;

    public void setOnWeekSelectListener (OnWeekSelectListener onWeekSelectListener) {
        this.weekSelectListener = onWeekSelectListener;
    }

    public void setWeekSelect (boolean[] weekSelect) {
        // Keeps the caller's array rather than a copy; it needs at least seven entries, and the
        // day views exist only after setContentView.
        this.weekSelect = weekSelect;
        if(this.weekSelect[0]){
            // A selected day gets the circular background; an unselected one has its background
            // removed.
            sundayView.setBackgroundResource(R.drawable.bg_circular_week_select);
        }else{
            sundayView.setBackgroundDrawable(null);
        }
        if(this.weekSelect[1]){
            mondayView.setBackgroundResource(R.drawable.bg_circular_week_select);
        }else{
            mondayView.setBackgroundDrawable(null);
        }
        if(this.weekSelect[2]){
            tuesdayView.setBackgroundResource(R.drawable.bg_circular_week_select);
        }else{
            tuesdayView.setBackgroundDrawable(null);
        }
        if(this.weekSelect[3]){
            wednesdayView.setBackgroundResource(R.drawable.bg_circular_week_select);
        }else{
            wednesdayView.setBackgroundDrawable(null);
        }
        if(this.weekSelect[4]){
            thursdayView.setBackgroundResource(R.drawable.bg_circular_week_select);
        }else{
            thursdayView.setBackgroundDrawable(null);
        }
        if(this.weekSelect[5]){
            fridayView.setBackgroundResource(R.drawable.bg_circular_week_select);
        }else{
            fridayView.setBackgroundDrawable(null);
        }
        if(this.weekSelect[6]){
            saturdayView.setBackgroundResource(R.drawable.bg_circular_week_select);
        }else{
            saturdayView.setBackgroundDrawable(null);
        }
    }

    public interface OnWeekSelectListener{
        void onWeekSelect(boolean[] weekSelect);
    }
}
