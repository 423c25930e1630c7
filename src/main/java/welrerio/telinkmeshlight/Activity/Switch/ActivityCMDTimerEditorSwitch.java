/*
 * An Android screen that edits one weekly switch timer: its time of day, optional repeat weekdays,
 * On or Off action, and which channels it applies to. initView calls initData, which reads the
 * channel mode and binds the views. It then loads the timer through TimerDetailDao by id, or
 * creates one with the lowest free item number, and shows it with bindTimer. Channel states are
 * packed two bits each into value1, channel 1 in bits 7–6 down to channel 4 in bits 1–0, where 1
 * is On, 2 is Off and 0 is unused. On confirm, saveTimer packs the states, saves the timer for
 * each device address, sends the first device's timer list to the mesh and then calls
 * MeshRequests.saveTimers. The timer, action and mode fields are shared by all the click handlers.
 */
package welrerio.telinkmeshlight.Activity.Switch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.welrerio.telinkmeshlight.R;

import color.TimeFormatter;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;

import welrerio.telinkmeshlight.ActivityCMDBase;
import welrerio.telinkmeshlight.COMM.MeshRequests;
import welrerio.telinkmeshlight.Devices.device.DeviceType;
import welrerio.telinkmeshlight.Devices.device.DeviceTypeFactory;
import welrerio.telinkmeshlight.Devices.device.traits.ItemProvider;
import welrerio.telinkmeshlight.UserControl.ActionSheet;
import welrerio.telinkmeshlight.UserControl.TimePickerPopup2;
import welrerio.telinkmeshlight.data.model.TimerItem;
import welrerio.telinkmeshlight.data.TimerDetailDao;
import welrerio.telinkmeshlight.model.ListValueItem;
import welrerio.telinkmeshlight.view.WeekPickView;

public class ActivityCMDTimerEditorSwitch extends ActivityCMDBase implements View.OnClickListener {
    private TextView timeText;
    private TextView actionText;
    private CheckBox repeatCheck;
    private WeekPickView weekPicker;
    private LinearLayout channelLayout;
    private TextView channel1Text;
    private TextView channel2Text;
    private TextView channel3Text;
    private TextView channel4Text;

    /**
     * Returns the smallest non-negative item number not yet used. For example, used numbers 0, 1
     * and 3 give 2, and an empty list gives 0.
     */
    private int nextFreeId(ArrayList<TimerItem> items) {
        int c = items.size();
        if (c == 0) return 0;

        ArrayList<Integer> used = new ArrayList<>();
        for (TimerItem item : items) {
            used.add(item.getItemNo());
        }

        int i = 0;
        while (true) {
            if (used.contains(i)) {
                i++;
            } else {
                return i;
            }
        }
    }

    /**
     * Anchor view for the time picker and action sheet popups.
     */
    private View rootView;
    private TimerItem timer;
    /**
     * Comes from the "meshAddress" extra, default 0, and is the target of sendTimerList.
     */
    private int meshAddress;

    /**
     * Unpacks the four 2-bit channel fields from value1. For example, 0x6A (0110 1010) gives
     * channel 1 = 1 and channels 2 to 4 = 2. bindTimer then fills the time label, the repeat state
     * and the action, and it sets the action field that saveTimer later reads.
     */
    private void bindTimer(TimerItem timer) {

        int value1 = (timer.getValue1() >> 6) & 0x03;
        int value2 = (timer.getValue1() >> 4) & 0x03;
        int value3 = (timer.getValue1() >> 2) & 0x03;
        int value4 = (timer.getValue1()) & 0x03;

        timeText.setText(TimeFormatter.formatTime(this, timer.getHour(), timer.getMinute()));

        boolean[] weeks = timer.getWeekFlags();

        // A timer with no weekday set is shown as not repeating, and the week picker is hidden.
        if (TimerItem.noneSet(weeks)) {
            weekPicker.setVisibility(View.GONE);
            repeatCheck.setChecked(false);
        } else {
            weekPicker.setVisibility(View.VISIBLE);
            weekPicker.setWeekSelect(weeks);
            repeatCheck.setChecked(true);
        }

        // In multi-channel modes the action reads On if any channel holds 1. Only channels holding
        // the action's state, 1 for On or 2 for Off, are shown selected.
        if (mode == 1) {
            // Only channel 1 decides the action here, so a stored 0 and a stored 2 both show as
            // Off.
            channelLayout.setVisibility(View.GONE);
            actionText.setText(value1 == 1 ? getString(R.string.switch_on) : getString(R.string.switch_off));
            action = value1 == 1 ? 1 : 2;
        } else {
            channelLayout.setVisibility(View.VISIBLE);
            if (mode == 2) {
                if (value1 == 1 || value2 == 1) {
                    actionText.setText(getString(R.string.switch_on));
                    action = 1;
                } else {
                    actionText.setText(getString(R.string.switch_off));
                    action = 2;
                }
                channelLayout.setVisibility(View.VISIBLE);
                channel1Text.setSelected(value1 == (action == 1 ? 1 : 2));
                channel2Text.setSelected(value2 == (action == 1 ? 1 : 2));
                // Two-channel devices hide channels 3 and 4. The four-channel branch makes them
                // visible again.
                channel3Text.setVisibility(View.GONE);
                channel4Text.setVisibility(View.GONE);
            } else if (mode == 4) {
                if (value1 == 1 || value2 == 1 || value3 == 1 || value4 == 1) {
                    actionText.setText(getString(R.string.switch_on));
                    action = 1;
                } else {
                    actionText.setText(getString(R.string.switch_off));
                    action = 2;
                }
                channelLayout.setVisibility(View.VISIBLE);
                channel3Text.setVisibility(View.VISIBLE);
                channel4Text.setVisibility(View.VISIBLE);
                channel1Text.setSelected(value1 == (action == 1 ? 1 : 2));
                channel2Text.setSelected(value2 == (action == 1 ? 1 : 2));
                channel3Text.setSelected(value3 == (action == 1 ? 1 : 2));
                channel4Text.setSelected(value4 == (action == 1 ? 1 : 2));
            }
        }
    }

    /**
     * Every clickable view is routed to onClick. The week listener reads the timer field when it
     * fires, so it acts on the timer that initData loads after this method returns, and it keeps
     * the hour and minute while replacing the weekdays.
     */
    private void bindViews() {
        rootView = findViewById(R.id.root_layout);
        timeText = (TextView) findViewById(R.id.a_timer_editor_tvTime);
        actionText = (TextView) findViewById(R.id.a_timer_editor_tvAction);
        repeatCheck = (CheckBox) findViewById(R.id.a_timer_editor_checkBoxRepeated);
        weekPicker = (WeekPickView) findViewById(R.id.a_timer_editor_viewWeek);
        channelLayout = (LinearLayout) findViewById(R.id.ll_channel);
        channel1Text = (TextView) findViewById(R.id.select_channel_1);
        channel2Text = (TextView) findViewById(R.id.select_channel_2);
        channel3Text = (TextView) findViewById(R.id.select_channel_3);
        channel4Text = (TextView) findViewById(R.id.select_channel_4);
        channel1Text.setOnClickListener(this);
        channel2Text.setOnClickListener(this);
        channel3Text.setOnClickListener(this);
        channel4Text.setOnClickListener(this);

        findViewById(R.id.a_timer_editor_Cancel).setOnClickListener(this);
        findViewById(R.id.a_timer_editor_Confirm).setOnClickListener(this);
        findViewById(R.id.a_timer_editor_layoutAction).setOnClickListener(this);
        timeText.setOnClickListener(this);
        repeatCheck.setOnClickListener(this);
        weekPicker.setOnWeekSelectListener(weekDays -> timer.setTimeAndWeekdays(timer.getHour(), timer.getMinute(), weekDays));
    }

    /**
     * Packs action and channel selection into value1. Unselected channels, and channels the mode
     * does not use, are written as 0.
     */
    private void saveTimer() {

        if (mode == 1) {
            setChannelState(1, action == 1 ? 1 : 2);
            setChannelState(2, 0);
            setChannelState(3, 0);
            setChannelState(4, 0);
        }
        if (mode == 2) {
            if (action == 1) {
                setChannelState(1, channel1Text.isSelected() ? 1 : 0);
                setChannelState(2, channel2Text.isSelected() ? 1 : 0);
            } else {
                setChannelState(1, channel1Text.isSelected() ? 2 : 0);
                setChannelState(2, channel2Text.isSelected() ? 2 : 0);
            }
            setChannelState(3, 0);
            setChannelState(4, 0);
        }
        if (mode == 4) {
            if (action == 1) {
                setChannelState(1, channel1Text.isSelected() ? 1 : 0);
                setChannelState(2, channel2Text.isSelected() ? 1 : 0);
                setChannelState(3, channel3Text.isSelected() ? 1 : 0);
                setChannelState(4, channel4Text.isSelected() ? 1 : 0);
            } else {
                setChannelState(1, channel1Text.isSelected() ? 2 : 0);
                setChannelState(2, channel2Text.isSelected() ? 2 : 0);
                setChannelState(3, channel3Text.isSelected() ? 2 : 0);
                setChannelState(4, channel4Text.isSelected() ? 2 : 0);
            }
        }

        showLoading(getString(R.string.txt_Loading));
        // The same timer object gets each address in turn and is saved once per device.
        for (String uniID : uniIds) {
            timer.setMacAddress(uniID);
            TimerDetailDao.getInstance().save(timer);
        }

        // Only the first device's stored list is read back, and that list is used for both the
        // mesh send and the remote save.
        ArrayList<TimerItem> timers = TimerDetailDao.getInstance().listByMacAddress(uniIds.get(0));

        // The two requests run one after the other: the remote save starts only after the mesh
        // send succeeds. Either error dismisses the loading indicator and leaves the screen open.
        MeshRequests.sendTimerList(meshAddress, getDeviceType(), timers).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            dismissLoading();
            showLoading(getString(R.string.txt_Loading));

            MeshRequests.saveTimers(timers, uniIds).observeOn(AndroidSchedulers.mainThread()).subscribe(saved -> {
                dismissLoading();
                setResult(RESULT_OK);
                finish();
            }, error -> dismissLoading());
        }, error -> dismissLoading());
    }

    /**
     * The popup starts at the timer's current time. A pick writes the new time into the timer and
     * updates the label.
     */
    private void showTimePicker() {

        TimePickerPopup2 popup = new TimePickerPopup2(this) {
            @Override
            public void onTimeSelected(int hour, int minute) {
                timer.setTimeOfDay(hour, minute);
                timeText.setText(TimeFormatter.formatTime(ActivityCMDTimerEditorSwitch.this, hour, minute));
            }
        };

        popup.setTime(timer.getHour(), timer.getMinute());
        popup.show(rootView);
    }

    /**
     * Picking an item changes only action and its label. The channel selections stay as they are,
     * and saveTimer applies the action to them.
     */
    private void showActionPicker() {
        ArrayList<ListValueItem> values = new ArrayList<>();
        values.add(new ListValueItem(2, getString(R.string.switch_off)));
        values.add(new ListValueItem(1, getString(R.string.switch_on)));

        ActionSheet sheet = new ActionSheet(context) {
            @Override
            public void onItemSelected(int index, ListValueItem item) {

                if (item.value == 2) {
                    actionText.setText(ActivityCMDTimerEditorSwitch.this.getString(R.string.switch_off));
                    action = 2;
                } else if (item.value == 1) {
                    actionText.setText(ActivityCMDTimerEditorSwitch.this.getString(R.string.switch_on));
                    action = 1;
                }
            }
        };

        sheet.setItems(values);
        sheet.show(rootView);
    }

    /**
     * The mask clears the channel's two bits, and the shifted state is added. For example, 0x6A
     * with channel 2 set to 1 gives (0x6A & 0xCF) + 0x10 = 0x5A. state must stay within 0–3: it is
     * added, not masked, so a larger value would carry into the neighbouring channel's bits. A
     * channel outside 1–4 changes nothing.
     */
    private void setChannelState(int channel, int state) {
        switch (channel) {
            case 1:
                timer.setValue1((timer.getValue1() & (0x3f)) + (state << 6));
                break;
            case 2:
                timer.setValue1((timer.getValue1() & (0xcf)) + (state << 4));
                break;
            case 3:
                timer.setValue1((timer.getValue1() & (0xf3)) + (state << 2));
                break;
            case 4:
                timer.setValue1((timer.getValue1() & (0xfc)) + state);
                break;
        }
    }

    /**
     * Unchecking stores seven false weekdays, which bindTimer reads as not repeating. Checking
     * takes whatever the picker still shows.
     */
    private void onRepeatToggled() {
        if (repeatCheck.isChecked()) {
            weekPicker.setVisibility(View.VISIBLE);
            timer.setTimeAndWeekdays(timer.getHour(), timer.getMinute(), weekPicker.getWeekSelect());
        } else {
            weekPicker.setVisibility(View.GONE);
            timer.setTimeAndWeekdays(timer.getHour(), timer.getMinute(), new boolean[]{false, false, false, false, false, false, false});
        }
    }

    /**
     * Device addresses from getDeviceMacList. The list must have at least one entry, because
     * get(0) is used for the lookup, the new timer and the list to send.
     */
    private ArrayList<String> uniIds;

    /**
     * 定时器动作
     */
    private int action;

    /**
     * Stays 1 unless a type-E device supplies its item count. bindTimer and saveTimer handle 1, 2
     * and 4.
     */
    private int mode = 1;

    /**
     * mode is set before bindViews and bindTimer, which depend on it. A new timer's channels are
     * then packed to exactly 0x6A (1, 2, 2, 2), because the first mask also clears every bit above
     * bit 5.
     */
    public void initData() {
        DeviceType deviceType = DeviceTypeFactory.create(getDeviceType());
        if (deviceType.isTypeE()) {
            mode = ((ItemProvider) deviceType).getItemCount();
        }
        bindViews();

        Intent intent = getIntent();
        String uniId = intent.getStringExtra("uniID");
        meshAddress = intent.getIntExtra("meshAddress", 0);


        uniIds = getDeviceMacList();
        timer = TimerDetailDao.getInstance().findById(uniId);

        if (timer == null) {
            // 未找到
            ArrayList<TimerItem> timers = TimerDetailDao.getInstance().listByMacAddress(uniIds.get(0));
            int id = nextFreeId(timers);
            timer = TimerItem.createInMinutes(2, uniIds.get(0), id);
            setChannelState(1, 1);
            setChannelState(2, 2);
            setChannelState(3, 2);
            setChannelState(4, 2);
        }

        // Every opened timer is marked enabled, so saving an edited timer also enables it.
        timer.setEnableState(1);
        bindTimer(timer);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cmd_timer_editor_switch);
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> {
            finish();
        });
        setTitle(R.string.timer_EditTitle);

        initData();
    }

    @Override
    public void onClick(View v) {
        // Each matched case returns, so the channel toggles below are reached only for the other
        // views.
        switch (v.getId()) {
            case R.id.a_timer_editor_tvTime:
                showTimePicker();
                return;
            case R.id.a_timer_editor_Cancel:
                finish();
                return;
            case R.id.a_timer_editor_Confirm:
                saveTimer();
                return;
            case R.id.a_timer_editor_layoutAction:
                showActionPicker();
                return;
            case R.id.a_timer_editor_checkBoxRepeated:
                onRepeatToggled();
                return;
        }

        // the channel views are the select_channel_* views that were given this listener
        if (v.getId() == R.id.select_channel_1) {
            // Toggling the selected state selects or unselects a channel, and saveTimer reads it
            // back.
            channel1Text.setSelected(!channel1Text.isSelected());
        } else if (v.getId() == R.id.select_channel_2) {
            channel2Text.setSelected(!channel2Text.isSelected());
        } else if (v.getId() == R.id.select_channel_3) {
            channel3Text.setSelected(!channel3Text.isSelected());
        } else if (v.getId() == R.id.select_channel_4) {
            channel4Text.setSelected(!channel4Text.isSelected());
        }
    }
}
