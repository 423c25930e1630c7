/*
 * Builds rows for a device's timer list. Each row shows the time, either a one-off date or the
 * weekday pattern, an on/off summary decoded from `value1`, and a switch that enables or disables
 * the timer. Toggling the switch writes the new enable state into the `TimerItem` and passes the
 * item to the listener, which handles anything further. The number of channels comes from the
 * device's control, read as an `ItemProvider`.
 */
package welrerio.telinkmeshlight.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welrerio.telinkmeshlight.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

import color.TimeFormatter;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.Devices.BaseDevice;
import welrerio.telinkmeshlight.Devices.device.traits.ItemProvider;
import welrerio.telinkmeshlight.data.model.TimerItem;
import com.kyleduo.switchbutton.SwitchButton;

public class TimerAdapter extends BaseAdapter {
    private BaseDevice device;
    private ArrayList<TimerItem> items;
    private Context context;
    /**
     * Invoked with no null check whenever a row's switch is toggled, so it must be non-null by
     * then.
     */
    private OnTimerChangedListener listener;

    public interface OnTimerChangedListener {
        void onTimerChanged(TimerItem item);
    }

    public TimerAdapter(Context context, ArrayList<TimerItem> timerItems, BaseDevice device, OnTimerChangedListener listener) {
        this.context = context;
        this.items = timerItems;
        this.device = device;
        this.listener = listener;
    }

    // Each channel takes two bits of value1, first channel highest; null when no channel is on
    private boolean[] channelStates(TimerItem item) {
        // For example, `value1` 0x44 (binary 01000100) gives fields 1, 0, 1, 0, so the states are
        // true, false, true, false. A field value of 2 or 3 counts as off.
        boolean[] states = new boolean[4];
        states[0] = ((item.getValue1() >> 6) & 3) == 1;
        states[1] = ((item.getValue1() >> 4) & 3) == 1;
        states[2] = ((item.getValue1() >> 2) & 3) == 1;
        states[3] = (item.getValue1() & 3) == 1;
        for (boolean state : states) {
            if (state) {
                return states;
            }
        }
        return null;
    }

    private String wrapGrey(String value) {
        // Theme 3 gets a lighter grey; setting 1 is used when none is stored. The font tags are
        // interpreted later by `Html.fromHtml`.
        String color = PrefsManager.getInstance().getInt("AppTheme", 1) == 3 ? "<font color=\"#a0a0a0\">" : "<font color=\"#202020\">";
        StringBuilder sb = new StringBuilder();
        sb.append(color);
        sb.append(value);
        sb.append("</font>");
        return sb.toString();
    }

    private void setDateText(TextView dateText, TimerItem item) {
        CharSequence date;
        DecimalFormat format = new DecimalFormat("00");
        boolean[] tDays = item.getWeekFlags();
        // With no weekday flags set, the timer is one-off and shows its date. Format "00" pads
        // single digits, so month 3 and day 7 become "03" and "07".
        if (TimerItem.noneSet(tDays)) {
            date = format.format(item.getYear()) + "-" + format.format(item.getMonth()) + "-" + format.format(item.getDay());
        } else if (TimerItem.allSet(tDays)) {
            date = this.context.getString(R.string.TIMER_Every_Day);
        } else {
            String text = "";
            // Indices 0 to 6 run Sunday to Saturday. Unselected days are greyed, not dropped, so
            // the week keeps a fixed layout.
            for (int i = 0; i < tDays.length; i++) {
                String weekText = "";
                if (i == 0) {
                    weekText = this.context.getString(R.string.TIMER_Su) + " ";
                } else if (i == 1) {
                    weekText = this.context.getString(R.string.TIMER_Mo) + " ";
                } else if (i == 2) {
                    weekText = this.context.getString(R.string.TIMER_Tu) + " ";
                } else if (i == 3) {
                    weekText = this.context.getString(R.string.TIMER_We) + " ";
                } else if (i == 4) {
                    weekText = this.context.getString(R.string.TIMER_Th) + " ";
                } else if (i == 5) {
                    weekText = this.context.getString(R.string.TIMER_Fr) + " ";
                } else if (i == 6) {
                    weekText = this.context.getString(R.string.TIMER_Sa) + " ";
                }
                if (tDays[i]) {
                    text = text + weekText;
                } else {
                    text = text + wrapGrey(weekText);
                }
            }
            date = Html.fromHtml(text);
        }
        dateText.setText(date);
    }

    private void setModeText(TextView modeText, TextView channelText, TimerItem item) {
        // Fails with a cast error if the device's control is not an `ItemProvider`.
        int count = ((ItemProvider) this.device.getControl()).getItemCount();
        int stateText = R.string.switch_on;
        // A single-channel timer reads only the top two bits, and any field value other than 1
        // shows "off".
        if (count == 1) {
            int state = (item.getValue1() >> 6) & 3;
            channelText.setVisibility(View.GONE);
            if (state != 1) {
                stateText = R.string.switch_off;
            }
            modeText.setText(this.context.getString(stateText));
            return;
        }
        boolean[] states = channelStates(item);
        // `channelStates` returns null when no channel is on, so the channel line is hidden and
        // the mode shows "off".
        if (states == null) {
            channelText.setVisibility(View.GONE);
            modeText.setText(R.string.switch_off);
            return;
        }
        // Only counts of 2 and 4 build channel text; any other count leaves the channel line
        // empty.
        String info = "";
        if (count == 2) {
            channelText.setVisibility(View.VISIBLE);
            info = this.context.getString(R.string.main_list_channel_1) + this.context.getString(states[0] ? R.string.txt_ON : R.string.txt_OFF)
                    + " " + this.context.getString(R.string.main_list_channel_2) + this.context.getString(states[1] ? R.string.txt_ON : R.string.txt_OFF);
        }
        if (count == 4) {
            channelText.setVisibility(View.VISIBLE);
            info = this.context.getString(R.string.main_list_channel_1) + this.context.getString(states[0] ? R.string.txt_ON : R.string.txt_OFF)
                    + " " + this.context.getString(R.string.main_list_channel_2) + this.context.getString(states[1] ? R.string.txt_ON : R.string.txt_OFF)
                    + " " + this.context.getString(R.string.main_list_channel_3) + this.context.getString(states[2] ? R.string.txt_ON : R.string.txt_OFF)
                    + " " + this.context.getString(R.string.main_list_channel_4) + this.context.getString(states[3] ? R.string.txt_ON : R.string.txt_OFF);
        }
        channelText.setText(info);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call, with `convertView` ignored, so no state carries
        // over between rows.
        View view = View.inflate(this.context, R.layout.list_item_switch_timer, null);
        final TimerItem item = this.items.get(position);
        TextView timeText = (TextView) view.findViewById(R.id.list_item_timer_list_tvTime);
        TextView dateText = (TextView) view.findViewById(R.id.list_item_timer_list_tvDate);
        TextView modeText = (TextView) view.findViewById(R.id.list_item_timer_list_tvMode);
        TextView channelText = (TextView) view.findViewById(R.id.list_item_timer_list_tvChannel);
        SwitchButton switchButton = (SwitchButton) view.findViewById(R.id.list_item_timer_list_SwitchButton);
        // Enable state 1 is enabled and shown at full opacity; anything else is dimmed to half.
        // The switch writes 1 or 2.
        float alpha = item.getEnableState() == 1 ? 1.0f : 0.5f;
        timeText.setAlpha(alpha);
        dateText.setAlpha(alpha);
        modeText.setAlpha(alpha);
        channelText.setAlpha(alpha);
        switchButton.setChecked(item.getEnableState() == 1);
        timeText.setText(TimeFormatter.formatTime(this.context, item.getHour(), item.getMinute()));
        setDateText(dateText, item);
        setModeText(modeText, channelText, item);
        // The listener is attached after `setChecked`, so setting the initial state does not fire
        // a change.
        switchButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            item.setEnableState(isChecked ? 1 : 2);
            listener.onTimerChanged(item);
        });
        return view;
    }
}
