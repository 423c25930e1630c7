/*
 * ListView adapter for timer entries. Each row shows the time, the repeat days (or, for a one-off
 * timer, the date it will next run), a description of the action, and an enable switch. getView
 * builds every row anew and fills it through showRepeatDays and bindStatus; bindStatus picks the
 * display from the item's own mode, 0 to 5. The adapter's separate mode field, set in the
 * constructor, chooses which mode-name list is searched and which device type the warm-white text
 * is based on. Toggling the switch writes enable state 1 or 2 into the TimerItem and passes it to
 * the listener, and tapping the row calls onItemClick.
 */
package welrerio.telinkmeshlight.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.welrerio.telinkmeshlight.R;

import color.ColorMath;
import color.TimeFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.Devices.WritingControlType;
import welrerio.telinkmeshlight.Devices.device.DeviceType;
import welrerio.telinkmeshlight.Devices.device.DeviceTypeFactory;
import welrerio.telinkmeshlight.data.ModeDataFactory;
import welrerio.telinkmeshlight.data.model.TimerItem;
import welrerio.telinkmeshlight.model.ListValueItem;
import welrerio.telinkmeshlight.view.BorderTextView;
import com.kyleduo.switchbutton.SwitchButton;

/**
 * 定时器列表Adapter
 **/

public class TimerListAdapter extends BaseAdapter {
    /**
     * onSwitchChanged receives the item after its enable state has already been updated.
     */
    public interface TimerItemListener {
        void onSwitchChanged(TimerItem item);

        void onItemClick(TimerItem item);
    }

    private final LayoutInflater inflater;
    private ArrayList<TimerItem> timers;
    private TimerItemListener listener;
    private Context context;
    /**
     * A mode code for the whole list, separate from each TimerItem's own mode. It is compared with
     * 72 in showModeStatus and passed to DeviceTypeFactory in showWarmWhiteStatus.
     */
    private int mode;

    public TimerListAdapter(ArrayList<TimerItem> timers, Context context, int mode, TimerItemListener listener) {
        this.timers = timers;
        this.listener = listener;
        this.context = context;
        this.mode = mode;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Item modes 0 and 1 show plain off or on text, 2 shows RGB, 3 warm white, 4 CCT and 5 a named
     * mode. Any other value leaves the row's views as inflated. Each value is masked with 0xff so
     * that a stored byte reads as 0 to 255; for example, -1 becomes 255.
     */
    private void bindStatus(TimerItem item, TextView tvMode, BorderTextView tvRGB, TextView tvValue) {
        int mode = item.getMode();
        switch (mode) {
            case 0:
                tvMode.setText(context.getString(R.string.TIMER_Edit_Action_Off));
                tvRGB.setVisibility(View.INVISIBLE);
                tvValue.setText("");
                break;
            case 1:
                tvMode.setText(context.getString(R.string.TIMER_Edit_Action_On));
                tvRGB.setVisibility(View.INVISIBLE);
                tvValue.setText("");
                break;
            case 2:
                int r = item.getValue1() & 0xff;
                int g = item.getValue2() & 0xff;
                int b = item.getValue3() & 0xff;
                showRgbStatus(r, g, b, tvMode, tvRGB, tvValue);
                break;
            case 3:
                int ww = item.getValue1() & 0xff;
                // Example: a stored value of 128 gives 128 / 255 = 0.502, which is later shown as
                // 50%.
                float wwBringhtness = ww / 255f;
                showWarmWhiteStatus(wwBringhtness, tvMode, tvRGB, tvValue);
                break;
            case 4:
                int percent = item.getValue1() & 0xff;
                int temperature = item.getValue2() & 0xff;
                showCctStatus(percent, temperature, tvMode, tvRGB, tvValue);
                break;
            case 5:
                showModeStatus(item, tvMode, tvRGB, tvValue);
                break;
        }
    }

    /**
     * Wraps a day label in a grey font tag so that Html.fromHtml shows it dimmed. A stored
     * AppTheme of 3 selects the lighter grey; any other value, including the default of 1 when
     * nothing is stored, selects the darker one.
     */
    private String wrapWithThemeColor(String content) {
        int theme = PrefsManager.getInstance().getInt("AppTheme", 1);
        String colorBegin;
        if (theme == 3) {
            colorBegin = "<font color=\"#a0a0a0\">";
        } else {
            colorBegin = "<font color=\"#202020\">";
        }
        String colorEnd = "</font>";
        return colorBegin + content + colorEnd;
    }

    private void showCctStatus(int percent, int temperature, TextView tvMode, View tvRGB, TextView tvValue) {
        tvRGB.setVisibility(View.INVISIBLE);
        tvValue.setText("");
        // Splits the temperature value by the percent. For example, percent 30 and temperature 100
        // give tempPercent 0.3, ww = round(100 × 0.7) = 70 and cw = round(100 × 0.3) = 30, shown
        // through the {WW} and {CW} placeholders.
        float tempPercent = percent / 100f;
        int ww = Math.round(temperature * (1f - tempPercent));
        int cw = Math.round(temperature * tempPercent);
        tvMode.setText(
                context.getString(R.string.TIMER_modeRunMode_CCT)
                        .replace("{WW}", String.valueOf(ww) + "%")
                        .replace("{CW}", String.valueOf(cw) + "%")
        );
    }

    private void showModeStatus(TimerItem item, TextView tvMode, View tvRGB, TextView tvValue) {
        tvRGB.setVisibility(View.INVISIBLE);

        tvValue.setVisibility(View.INVISIBLE);
        tvValue.setText("");

        ListValueItem itm;
        // Device mode 72 searches the Christmas mode list and every other value searches the
        // general list. Either way the id is value1, and an unknown id leaves the text empty.
        if (this.mode == 72) {
            int value = item.getValue1();
            itm = ModeDataFactory.findChristmasModeById(value, this.context);
        } else {
            int value = item.getValue1();
            itm = ModeDataFactory.findModeById(value, this.context);
        }
        if (itm != null) {
            tvMode.setText(itm.label);
        } else {
            tvMode.setText("");
        }
    }

    private void showRgbStatus(int r, int g, int b, TextView tvMode, View tvRGB, TextView tvValue) {
        tvMode.setText("RGB:");
        tvMode.setVisibility(View.VISIBLE);
        tvRGB.setVisibility(View.VISIBLE);
        int color = ColorMath.rgbToColor(r, g, b);
        // The int cast truncates instead of rounding, so a brightness just under 1 shows 99%, not
        // 100%.
        int brightness = (int) (ColorMath.brightnessOfRgb(r, g, b) * 100);
        tvRGB.setBackgroundColor(color);
        tvValue.setText(brightness + "%");
    }

    private void showWarmWhiteStatus(float brightness, TextView tvMode, View tvRGB, TextView tvValue) {
        tvMode.setVisibility(View.GONE);
        tvRGB.setVisibility(View.GONE);
        // The device type comes from the adapter's mode, not the item's. Dim-cool and dim-warm
        // icon types show a brightness label; all other types use the warm-white template. For
        // example, 0.502 shows 50% in both.
        DeviceType deviceType = DeviceTypeFactory.create(mode);
        if (deviceType.getIconType() == WritingControlType.WritingControlType_DIM_COOL.getValue() || deviceType.getIconType() == WritingControlType.WritingControlType_DIM_WARM.getValue()) {
            tvValue.setText(context.getString(R.string.str_Brightness) + Math.round(brightness * 100) + "%");
        } else {
            tvValue.setText(context.getString(R.string.TIMER_modeRunModeWW).replace("{WW}", String.valueOf(Math.round(brightness * 100)) + "%"));
        }
    }

    private void showRepeatDays(TextView tvDate, TimerItem model) {
        boolean[] weekflags = model.getWeekFlags();
        CharSequence text = "";
        // A timer with no weekdays set is a one-off, so the row shows the date it will run. It
        // runs today unless its hour and minute are already past; a timer equal to the current
        // minute still counts as today. For example, at 14:30 a 14:29 timer shows tomorrow's date
        // and a 14:30 timer shows today's.
        if (TimerItem.noneSet(weekflags)) {
            Calendar now = Calendar.getInstance();
            int hour = now.get(Calendar.HOUR_OF_DAY);
            int minute = now.get(Calendar.MINUTE);
            Date date = now.getTime();
            // A time already passed today runs tomorrow
            if (model.getHour() < hour || (model.getHour() == hour && model.getMinute() < minute))
                date = TimeFormatter.addOneDay(date);
            // Formats with the device's default locale and time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            text = sdf.format(date);
        } else if (TimerItem.allSet(weekflags))
            text = context.getString(R.string.TIMER_Every_Day);
        else {
            String temp = "";
            // Index 0 is Sunday through index 6 Saturday. All seven labels are always listed, with
            // the enabled days in plain text and the others dimmed through wrapWithThemeColor.
            for (int i = 0; i < weekflags.length; i++) {
                String day = "";
                boolean flag = weekflags[i];
                if (i == 0)
                    day = context.getString(R.string.TIMER_Su) + " ";
                else if (i == 1)
                    day = context.getString(R.string.TIMER_Mo) + " ";
                else if (i == 2)
                    day = context.getString(R.string.TIMER_Tu) + " ";
                else if (i == 3)
                    day = context.getString(R.string.TIMER_We) + " ";
                else if (i == 4)
                    day = context.getString(R.string.TIMER_Th) + " ";
                else if (i == 5)
                    day = context.getString(R.string.TIMER_Fr) + " ";
                else if (i == 6)
                    day = context.getString(R.string.TIMER_Sa) + " ";
                if (flag)
                    temp += (day);
                else {

                    temp += wrapWithThemeColor(day);
                }
            }
            // Html.fromHtml turns the font tags into coloured spans; without it the tags would
            // appear as literal text.
            text = Html.fromHtml(temp);
        }
        tvDate.setText(text);
    }

    @Override
    public int getCount() {
        return timers.size();
    }

    @Override
    public Object getItem(int position) {
        return timers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so no visibility or
        // listener state from another timer carries over. Inflating with a null parent drops the
        // root layout_ attributes of the layout.
        convertView = inflater.inflate(R.layout.list_item_timer_list, null);
        SwitchButton btnSwitch = (SwitchButton) convertView.findViewById(R.id.list_item_timer_list_SwitchButton);
        TextView tvTime = (TextView) convertView.findViewById(R.id.list_item_timer_list_tvTime);
        TextView tvRepeatDays = (TextView) convertView.findViewById(R.id.list_item_timer_list_tvDate);
        TextView tvMode = (TextView) convertView.findViewById(R.id.list_item_timer_list_tvMode);
        TextView tvCCT = (TextView) convertView.findViewById(R.id.list_item_timer_list_tvCCT);
        BorderTextView tvRGB = (BorderTextView) convertView.findViewById(R.id.list_item_timer_list_viewRGB);
        // Clears any listener before setChecked, so setting the initial state is not reported as a
        // user toggle.
        btnSwitch.setOnCheckedChangeListener(null);
        final TimerItem timer = timers.get(position);

        convertView.findViewById(R.id.ll_timer_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(timer);
                }
            }
        });

        tvTime.setText(TimeFormatter.formatTime(context, timer.getHour(), timer.getMinute()));
        showRepeatDays(tvRepeatDays, timer);
        bindStatus(timer, tvMode, tvRGB, tvCCT);
        // Only an enable state of exactly 1 shows the row at full opacity; any other value draws
        // its texts at half opacity.
        float alpha = timer.getEnableState() == 1 ? 1f : 0.5f;
        tvTime.setAlpha(alpha);
        tvMode.setAlpha(alpha);
        tvRepeatDays.setAlpha(alpha);
        tvRGB.setAlpha(alpha);
        tvCCT.setAlpha(alpha);
        btnSwitch.setChecked(timer.getEnableState() == 1);

        btnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    // Checked maps to 1 and unchecked to 2. The item is only changed when a
                    // listener exists, and the row's opacity stays as it was until the list is
                    // redrawn.
                    timer.setEnableState(isChecked ? 1 : 2);
                    listener.onSwitchChanged(timer);
                }
            }
        });
        return convertView;
    }
}
