/*
 * An Android screen that edits one delay timer. The user picks days, hours and minutes on three
 * wheels, and saving adds that offset to the current time and stores the result as a calendar date
 * in the timer. initView runs setupViews, which builds the wheels and the save button, and then
 * loadTimer, which takes the timer list and the id of the timer to edit from the intent. loadTimer
 * picks that timer or creates a new one, then shows it. channelMode, set in loadTimer, controls
 * how the On/Off choice and the channel views map onto the four channel fields, both in showTimer
 * and in saveTimer. Saving is refused when the target is 59 seconds or less away.
 */
package welrerio.telinkmeshlight.Activity.Switch;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;
import java.util.Calendar;

import welrerio.telinkmeshlight.Activity.Switch.Model.DelayTimer;
import welrerio.telinkmeshlight.ActivityCMDBase;
import welrerio.telinkmeshlight.Devices.device.DeviceType;
import welrerio.telinkmeshlight.Devices.device.DeviceTypeFactory;
import welrerio.telinkmeshlight.Devices.device.traits.ItemProvider;
import welrerio.telinkmeshlight.model.ListItemValue;
import welrerio.telinkmeshlight.view.WheelView.WheelView;

public class ActivityCMDTimerEditorDelay extends ActivityCMDBase {


    private WheelView dayWheel;
    private WheelView hourWheel;
    private WheelView minuteWheel;
    private RadioGroup actionGroup;
    private RadioButton onButton;
    private LinearLayout channelLayout;
    private TextView channel1;
    private TextView channel2;
    private TextView channel3;
    private TextView channel4;
    private Button saveButton;

    /**
     * Holds the timers passed in through the intent. editingTimer is either one of these objects,
     * changed in place, or a new timer that saveTimer appends.
     */
    private ArrayList<DelayTimer> timers = new ArrayList<>();
    private ArrayList<ListItemValue> dayItems;
    private DelayTimer editingTimer;

    private ArrayList<ListItemValue> hourItems;
    private ArrayList<ListItemValue> minuteItems;
    /**
     * Stays 1 unless loadTimer finds a type-E device. In that case it takes the device's item
     * count, and only 1, 2 and 4 are handled by showTimer and saveTimer.
     */
    private int channelMode = 1;

    /**
     * Set by loadTimer when no timer matched the id, so saveTimer knows to append editingTimer to
     * the list.
     */
    private boolean isNew = false;

    public static class DelayDuration {
        public long millis;
        public int days;
        public int hours;
        public int minutes;
        public int seconds;

        /**
         * Uses only the given date and the current clock, not this object's fields. Anything 59
         * 000 ms or less ahead, including past dates, is too soon: all wheels at 0 gives a
         * difference near 0 and is refused, while 0 days, 0 hours, 1 minute gives about 60 000 ms
         * and passes.
         */
        public boolean isTooSoon(Calendar date) {
            // 检查是否过近
            Calendar now = Calendar.getInstance();

            long d = (date.getTimeInMillis() - now.getTimeInMillis());
            return d <= (59 * 1000);
        }

    }

    /**
     * Splits millis with integer division and remainders. For example, 90 061 000 ms is 1 day (86
     * 400 000), leaving 3 661 000, which is 1 hour, 1 minute and 1 second. A negative input gives
     * negative parts, because Java's % keeps the sign of the dividend.
     */
    public static DelayDuration durationOf(long millis) {
        DelayDuration result = new DelayDuration();
        result.millis = millis;
        result.days = (int) (millis / (1000 * 60 * 60 * 24));
        result.hours = (int) (((millis % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60)));
        result.minutes = (int) ((millis % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60) / (1000 * 60));
        result.seconds = (int) ((((millis % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60)) % (1000 * 60)) / 1000);
        return result;
    }

    /**
     * The On button is checked if any used channel field is 1, and each channel view is selected
     * only when its field is 1. The wheels then show the time still left until the stored date.
     */
    private void showTimer(DelayTimer timer) {
        if (channelMode == 1) {
            onButton.setChecked(timer.channel1 == 1);
        } else if (channelMode == 2) {
            onButton.setChecked(timer.channel1 == 1 || timer.channel2 == 1);
            channel1.setSelected(timer.channel1 == 1);
            channel2.setSelected(timer.channel2 == 1);
        } else if (channelMode == 4) {
            onButton.setChecked(timer.channel1 == 1 || timer.channel2 == 1 || timer.channel3 == 1 || timer.channel4 == 1);
            channel1.setSelected(timer.channel1 == 1);
            channel2.setSelected(timer.channel2 == 1);
            channel3.setSelected(timer.channel3 == 1);
            channel4.setSelected(timer.channel4 == 1);
        }

        Calendar calendar = Calendar.getInstance();
        // Reverses saveTimer's encoding: the year is stored as an offset from 2000, and the month
        // is 1-based while Calendar months start at 0.
        calendar.set(2000 + timer.year, timer.month - 1, timer.day, timer.hour, timer.minute, timer.second);

        // Time has passed since saving, so the wheels show less than was picked. A timer saved at
        // 2 h and reopened 30 minutes later shows 1 h 29 m, because the leftover seconds are cut
        // off.
        DelayDuration duration = ActivityCMDTimerEditorDelay.durationUntil(calendar.getTimeInMillis());
        dayWheel.setSelectedIndex(duration.days);
        hourWheel.setSelectedIndex(duration.hours);
        minuteWheel.setSelectedIndex(duration.minutes);
    }

    /**
     * Returns the first timer whose uuid matches ignoring case, or null if none matches or uuid is
     * null.
     */
    private DelayTimer findTimer(ArrayList<DelayTimer> timers, String uuid) {

        if (uuid == null) return null;

        for (DelayTimer timer : timers) {
            if (timer.uuid.equalsIgnoreCase(uuid)) {
                return timer;
            }
        }
        return null;
    }

    /**
     * Adds the offset to the current moment, so the current seconds are kept. Calendar.add carries
     * over month and year ends, for example when adding 366 days.
     */
    public static Calendar calendarAfter(DelayDuration duration) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, duration.days);
        calendar.add(Calendar.HOUR_OF_DAY, duration.hours);
        calendar.add(Calendar.MINUTE, duration.minutes);
        return calendar;
    }

    /**
     * Same split as durationOf, applied to the gap between millis and now.
     */
    public static DelayDuration durationUntil(long millis) {
        DelayDuration result = new DelayDuration();
        Calendar calendar = Calendar.getInstance();
        long d = (millis) - calendar.getTimeInMillis();

        result.millis = d;
        result.days = (int) (d / (1000 * 60 * 60 * 24));
        result.hours = (int) (((d % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60)));
        result.minutes = (int) ((d % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60) / (1000 * 60));
        result.seconds = (int) ((((d % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60)) % (1000 * 60)) / 1000);
        return result;
    }

    private void setupViews() {
        actionGroup = (RadioGroup) findViewById(R.id.rg_action);
        onButton = (RadioButton) findViewById(R.id.rb_action_on);
        RadioButton offButton = (RadioButton) findViewById(R.id.rb_action_off);
        channelLayout = (LinearLayout) findViewById(R.id.ll_channel);
        channel1 = (TextView) findViewById(R.id.select_channel_1);
        channel2 = (TextView) findViewById(R.id.select_channel_2);
        channel3 = (TextView) findViewById(R.id.select_channel_3);
        channel4 = (TextView) findViewById(R.id.select_channel_4);
        dayWheel = (WheelView) findViewById(R.id.wv_day);
        hourWheel = (WheelView) findViewById(R.id.wv_hour);
        minuteWheel = (WheelView) findViewById(R.id.wv_minute);
        saveButton = (Button) findViewById(R.id.btn_save);
        if (channelMode > 1) channelLayout.setVisibility(View.VISIBLE);
        else channelLayout.setVisibility(View.GONE);

        int normalColor = getResources().getColor(R.color.ContentTextColor2);
        int selectColor = getResources().getColor(R.color.ContentTextColor1);

        WheelView.DividerConfig config = new WheelView.DividerConfig();
        config.setColor(selectColor);

        // The value of each item equals its index (0 to 366 days, 0 to 23 hours, 0 to 59 minutes).
        // This lets showTimer pass duration parts straight to setSelectedIndex.
        dayItems = new ArrayList<>();
        for (int i = 0; i < 367; i++) {
            dayItems.add(new ListItemValue(i, String.valueOf(i)));
        }

        dayWheel.setDividerConfig(config);
        dayWheel.setTextColors(normalColor, selectColor);
        dayWheel.setOffset(2);
        dayWheel.setTextSize(16);
        dayWheel.setCycleDisable(false);
        dayWheel.setItems(dayItems);


        hourItems = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            hourItems.add(new ListItemValue(i, String.valueOf(i)));
        }

        hourWheel.setDividerConfig(config);
        hourWheel.setTextColors(normalColor, selectColor);
        hourWheel.setOffset(2);
        hourWheel.setTextSize(16);
        hourWheel.setCycleDisable(false);
        hourWheel.setItems(hourItems);

        minuteItems = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            minuteItems.add(new ListItemValue(i, String.valueOf(i)));
        }

        minuteWheel.setDividerConfig(config);
        minuteWheel.setTextColors(normalColor, selectColor);
        minuteWheel.setOffset(2);
        minuteWheel.setTextSize(16);
        minuteWheel.setCycleDisable(false);
        minuteWheel.setItems(minuteItems);

        saveButton.setOnClickListener((v) -> saveTimer());
    }

    /**
     * Reads the wheels by index into a duration, turns it into a target date and writes that date
     * into editingTimer in the same encoding showTimer reads. It then sends the full list.
     */
    private void saveTimer() {
        DelayDuration duration = new DelayDuration();
        duration.days = dayItems.get(dayWheel.getSelectedIndex()).getValue();
        duration.hours = hourItems.get(hourWheel.getSelectedIndex()).getValue();
        duration.minutes = minuteItems.get(minuteWheel.getSelectedIndex()).getValue();
        Calendar targetDate = calendarAfter(duration);

        if (duration.isTooSoon(targetDate)) {
            Toast.makeText(this, getString(R.string.delay_time_error), Toast.LENGTH_SHORT).show();
            return;
        }

        editingTimer.type = 0x01;

        editingTimer.year = targetDate.get(Calendar.YEAR) - 2000;
        editingTimer.month = targetDate.get(Calendar.MONTH) + 1;
        editingTimer.day = targetDate.get(Calendar.DATE);
        editingTimer.hour = targetDate.get(Calendar.HOUR_OF_DAY);
        editingTimer.minute = targetDate.get(Calendar.MINUTE);
        editingTimer.second = targetDate.get(Calendar.SECOND);

        int operation;

        // Operation 1 means On and 2 means Off, the same values showTimer tests against.
        if (actionGroup.getCheckedRadioButtonId() == R.id.rb_action_on) {
            operation = 1;
        } else {
            operation = 2;
        }

        if (channelMode == 1) {
            editingTimer.channel1 = operation;
            editingTimer.channel2 = 0;
            editingTimer.channel3 = 0;
            editingTimer.channel4 = 0;
        } else if (channelMode == 2) {
            // A channel view's selected state marks the channel. Unselected channels are written
            // as 0.
            editingTimer.channel1 = channel1.isSelected() ? operation : 0;
            editingTimer.channel2 = channel2.isSelected() ? operation : 0;
            editingTimer.channel3 = 0;
            editingTimer.channel4 = 0;
        } else if (channelMode == 4) {
            editingTimer.channel1 = channel1.isSelected() ? operation : 0;
            editingTimer.channel2 = channel2.isSelected() ? operation : 0;
            editingTimer.channel3 = channel3.isSelected() ? operation : 0;
            editingTimer.channel4 = channel4.isSelected() ? operation : 0;
        }

        // This is the field itself, not a copy, so adding a new timer changes timers. An edited
        // timer is already in the list and was changed in place above.
        ArrayList<DelayTimer> timersToSave = timers;
        if (isNew)
            timersToSave.add(editingTimer);
        ArrayList<DelayTimer> sendTimers = new ArrayList<>(timersToSave);
        showLoading(getString(R.string.txt_Loading));
        // The loading indicator is dismissed, and the screen closes with RESULT_OK, inside the
        // success callback.
        sendDelayTimers(sendTimers).subscribe(result -> {
            dismissLoading();
            Toast.makeText(context, getString(R.string.TIMER_Edit_save_successful), Toast.LENGTH_LONG).show();
            setResult(RESULT_OK);
            finish();
        });
    }

    /**
     * channelMode must be set before showTimer runs, because it controls which channel fields are
     * shown.
     */
    public void loadTimer() {
        DeviceType deviceType = DeviceTypeFactory.create(getDeviceType());
        if (deviceType.isTypeE()) {
            channelMode = ((ItemProvider) deviceType).getItemCount();
            // Needed again because setupViews already set the layout's visibility while
            // channelMode still held its default 1.
            channelLayout.setVisibility(channelMode > 1 ? View.VISIBLE : View.GONE);
        }
        // With no list extra, timers stays empty, findTimer finds nothing and a new timer is
        // created.
        ArrayList<DelayTimer> delayTimers = getIntent().getParcelableArrayListExtra("TimerItems");
        String uuid = getIntent().getStringExtra("EditUniID");
        if (delayTimers != null) {
            this.timers.addAll(delayTimers);
        }
        editingTimer = findTimer(timers, uuid);
        if (editingTimer == null) {
            // A new timer starts with channel 1 On (1) and the other channels Off (2).
            editingTimer = DelayTimer.createDelayed(0x02);
            editingTimer.channel1 = 0x01;
            editingTimer.channel2 = 0x02;
            editingTimer.channel3 = 0x02;
            editingTimer.channel4 = 0x02;
            isNew = true;
        }

        editingTimer.type = 0x01;
        showTimer(editingTimer);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cmdtimer_editor_delay);
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener((v) -> finish());
        setTitle(R.string.dalay_EditTitle);

        setupViews();
        loadTimer();
    }

}
