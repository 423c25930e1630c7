/*
 * Shows delay timers as list rows, each with its target time, date, channel action and a live
 * countdown to the target moment. getView builds each row and, for timers of type 1, starts a
 * CountDownTimer that it keeps in the timers map under that DelayTimer, so a later bind or
 * cancelTimer can stop it. The row's switch writes type 1 or 2 back onto the shared DelayTimer
 * object and reports the change through OnTimerChangedListener.
 */
package welrerio.telinkmeshlight.adapter;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welrerio.telinkmeshlight.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import color.TimeFormatter;
import welrerio.telinkmeshlight.Activity.Switch.ActivityCMDTimerEditorDelay;
import welrerio.telinkmeshlight.Activity.Switch.Model.DelayTimer;
import welrerio.telinkmeshlight.Devices.device.traits.ItemProvider;
import com.kyleduo.switchbutton.SwitchButton;

public class DelayTimerAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, not copied: the adapter reads it live, and the switch handler changes its
     * elements in place.
     */
    private ArrayList<DelayTimer> delayTimers;
    /**
     * Only its item count is used, to choose how a row describes channels (1, 2 or 4).
     */
    private ItemProvider modeSource;
    private OnTimerChangedListener listener;
    /**
     * Entries are added in getView and removed only when a countdown finishes; cancelTimer stops a
     * countdown without removing its entry.
     */
    private HashMap<DelayTimer, CountDownTimer> timers = new HashMap<>();

    public DelayTimerAdapter(Context context, ArrayList<DelayTimer> _delayTimers, ItemProvider _modeSource, OnTimerChangedListener listener) {
        this.context = context;
        this.delayTimers = _delayTimers;
        this.modeSource = _modeSource;
        this.listener = listener;
    }

    /**
     * Pads each part to two digits with the 00 pattern and adds 2000 to the stored year, e.g. year
     * 24, month 3, day 5 gives 2024-03-05.
     */
    private void formatDate(TextView tvDate, DelayTimer timer) {
        DecimalFormat ft = new DecimalFormat("00");
        String formattedDate = ft.format(timer.year + 2000) + "-" + ft.format(timer.month) + "-" + ft.format(timer.day);
        tvDate.setText(formattedDate);
    }

    /**
     * With one channel, only the mode text is shown, on when channel1 is 1. With two or four
     * channels the states are joined into one line, e.g. {true, false} gives the channel-1 label
     * plus the ON text, a space, then the channel-2 label plus the OFF text. Any other count
     * leaves that line empty. A null state array hides the channel line and shows the off action.
     */
    private void updateChannelText(TextView tvMode, TextView tvChannel, DelayTimer timer) {
        int channelCount = modeSource.getItemCount();
        if (channelCount == 1) {
            tvChannel.setVisibility(View.GONE);
            tvMode.setText(timer.channel1 == 1 ? context.getString(R.string.switch_on) : context.getString(R.string.switch_off));
            return;
        }
        boolean[] channelStates = timer.getChannelStates();
        if (channelStates != null) {
            String strChannel = "";
            if (channelCount == 2) {
                tvChannel.setVisibility(View.VISIBLE);
                strChannel += context.getString(R.string.main_list_channel_1) + context.getString(channelStates[0] ? R.string.txt_ON : R.string.txt_OFF);
                strChannel += " ";
                strChannel += context.getString(R.string.main_list_channel_2) + context.getString(channelStates[1] ? R.string.txt_ON : R.string.txt_OFF);
            }
            if (channelCount == 4) {
                tvChannel.setVisibility(View.VISIBLE);
                strChannel += context.getString(R.string.main_list_channel_1) + context.getString(channelStates[0] ? R.string.txt_ON : R.string.txt_OFF);
                strChannel += " ";
                strChannel += context.getString(R.string.main_list_channel_2) + context.getString(channelStates[1] ? R.string.txt_ON : R.string.txt_OFF);
                strChannel += " ";
                strChannel += context.getString(R.string.main_list_channel_3) + context.getString(channelStates[2] ? R.string.txt_ON : R.string.txt_OFF);
                strChannel += " ";
                strChannel += context.getString(R.string.main_list_channel_4) + context.getString(channelStates[3] ? R.string.txt_ON : R.string.txt_OFF);
            }
            tvChannel.setText(strChannel);
        } else {
            tvChannel.setVisibility(View.GONE);
            tvMode.setText(R.string.TIMER_Edit_Action_Off);
        }
    }

    /**
     * A timer with no stored countdown is ignored; a stored entry stays until getView replaces it
     * or onFinish removes it.
     */
    public void cancelTimer(DelayTimer timer) {
        CountDownTimer countDownTimer = timers.get(timer);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public int getCount() {
        return delayTimers.size();
    }

    @Override
    public Object getItem(int i) {
        return delayTimers.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View itemView = View.inflate(context, R.layout.list_item_switch_delay, null);
        DelayTimer t = delayTimers.get(i);
        TextView tvTime = itemView.findViewById(R.id.list_item_timer_list_tvTime);
        TextView tvDate = itemView.findViewById(R.id.list_item_timer_list_tvDate);
        TextView tvMode = itemView.findViewById(R.id.list_item_timer_list_tvMode);
        TextView tvChannel = itemView.findViewById(R.id.list_item_timer_list_tvChannel);
        TextView tvDelay = itemView.findViewById(R.id.tv_delay_time);
        SwitchButton switchButton = itemView.findViewById(R.id.list_item_timer_list_SwitchButton);
        // Any type other than 1 counts as disabled: the row is dimmed to half opacity and its
        // countdown is stopped.
        if (t.type != 1) {
            tvTime.setAlpha(0.5f);
            tvDate.setAlpha(0.5f);
            tvMode.setAlpha(0.5f);
            tvChannel.setAlpha(0.5f);
            tvDelay.setAlpha(0.5f);
            tvDelay.setText(context.getString(R.string.delay_timer_forbid));
            cancelTimer(t);
        } else {
            tvTime.setAlpha(1);
            tvDate.setAlpha(1);
            tvMode.setAlpha(1);
            tvChannel.setAlpha(1);
            tvDelay.setAlpha(1f);
            /*当前时间*/
            Calendar calendar = Calendar.getInstance();
            /*定时时间*/
            calendar.set(2000 + t.year, t.month - 1, t.day, t.hour, t.minute, t.second);
            // The target set just above treats year as an offset from 2000 and month as 1-based,
            // so month 3 becomes Calendar month 2 (March).
            ActivityCMDTimerEditorDelay.DelayDuration delayDuration = ActivityCMDTimerEditorDelay.durationUntil(calendar.getTimeInMillis());
            tvDelay.setText(String.format(context.getString(R.string.delay_timer_time_different),
                    delayDuration.days, delayDuration.hours, delayDuration.minutes, delayDuration.seconds));
            // Stops a countdown left from an earlier bind of the same timer, so it does not keep
            // writing to a row view that is no longer shown.
            cancelTimer(t);
            // Ticks once a second, re-deriving days, hours, minutes and seconds from the remaining
            // milliseconds each time.
            CountDownTimer countDownTimer = new CountDownTimer(delayDuration.millis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    ActivityCMDTimerEditorDelay.DelayDuration delayDuration = ActivityCMDTimerEditorDelay.durationOf(millisUntilFinished);
                    String text = String.format(context.getString(R.string.delay_timer_time_different),
                            delayDuration.days, delayDuration.hours, delayDuration.minutes, delayDuration.seconds);
                    tvDelay.setText(text);
                }

                @Override
                public void onFinish() {
                    tvTime.setAlpha(0.5f);
                    tvDate.setAlpha(0.5f);
                    tvMode.setAlpha(0.5f);
                    tvChannel.setAlpha(0.5f);
                    tvDelay.setAlpha(0.5f);
                    tvDelay.setText(context.getString(R.string.delay_timer_done));
                    timers.remove(t);
                }
            };
            countDownTimer.start();
            timers.put(t, countDownTimer);
        }
        // The checked state is set before the listener is attached, so showing the current state
        // does not fire onTimerChanged.
        switchButton.setChecked(t.type == 1);
        tvTime.setText(((TimeFormatter) null).formatTime(context, t.hour, t.minute));
        formatDate(tvDate, t);
        updateChannelText(tvMode, tvChannel, t);

        switchButton.setOnCheckedChangeListener((buttonView, check) -> {
            // 1 enables and 2 disables; the shared object is changed before the listener is told.
            t.type = check ? 1 : 2;
            listener.onTimerChanged(t);
        });
        return itemView;
    }

    public interface OnTimerChangedListener {
        void onTimerChanged(DelayTimer timer);
    }
}
