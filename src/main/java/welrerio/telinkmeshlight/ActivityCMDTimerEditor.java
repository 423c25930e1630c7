/*
 * Edits one timer for one or more mesh devices and writes it to local storage and the mesh.
 * initData reads the intent extras, picks the device and option lists, then loads the timer by id
 * or builds a new one in the lowest free slot. Each picker popup writes its choice into the shared
 * timer field and redraws only its own part of the screen; updateUi redraws everything from the
 * timer. Confirm first saves the timer once per MAC address, then sends the first device's timer
 * list to the mesh, then calls saveTimers, and finishes only if both calls succeed.
 */
package welrerio.telinkmeshlight;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.welrerio.telinkmeshlight.R;

import color.ColorMath;
import color.TimeFormatter;

import java.util.ArrayList;

import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.COMM.MeshRequests;
import welrerio.telinkmeshlight.COMM.Protocol.StatusPacket;
import welrerio.telinkmeshlight.Common.handler.AppUtils;
import welrerio.telinkmeshlight.Devices.BaseDevice;
import welrerio.telinkmeshlight.Devices.WritingControlType;
import welrerio.telinkmeshlight.UserControl.ActionSheet;
import welrerio.telinkmeshlight.UserControl.CctPopup;
import welrerio.telinkmeshlight.UserControl.EffectSelectPopup;
import welrerio.telinkmeshlight.UserControl.RgbPopup;
import welrerio.telinkmeshlight.UserControl.TimePickerPopup2;
import welrerio.telinkmeshlight.UserControl.WarmColdPopup;
import welrerio.telinkmeshlight.data.ModeDataFactory;
import welrerio.telinkmeshlight.data.TimerDetailDao;
import welrerio.telinkmeshlight.data.model.TimerItem;
import welrerio.telinkmeshlight.model.ListValueItem;
import welrerio.telinkmeshlight.view.BorderTextView;
import welrerio.telinkmeshlight.view.WeekPickView;

/**
 * 定时器编辑
 */
public class ActivityCMDTimerEditor extends ActivityCMDBase implements View.OnClickListener {
    private ActivityCMDTimerEditor activity;
    private View rootView;
    private TextView timeText;
    private TextView detailText;
    private BorderTextView rgbView;
    private TextView actionText;
    private CheckBox repeatCheckBox;
    private WeekPickView weekPicker;
    private TextView durationText;
    private LinearLayout durationLayout;

    /**
     * Action options passed to showCctPicker, loaded from ModeDataFactory.getTransitionItems in
     * initData.
     */
    private ArrayList<ListValueItem> actionItems;
    /**
     * Effect list chosen in initData by deviceType; used by the function picker and by updateUi to
     * look up the label for a mode 5 timer.
     */
    private ArrayList<ListValueItem> functionItems;
    private BaseDevice device;
    private WritingControlType writingControlType;
    private int deviceType;
    private boolean isSwitchOnlyDevice;
    private int meshAddress;
    /**
     * Every address gets its own local save, but only the first entry is used to find the device,
     * the timer list and the default timer, so it must not be empty.
     */
    private ArrayList<String> macAdresses;
    /**
     * The timer being edited; every picker changes this one object and saveTimer persists it.
     */
    private TimerItem timer;

    /**
     * Values are seconds: updateUi shows values up to 60 as seconds and divides larger ones by 60
     * for minutes, so 2700 shows as 45 minutes.
     */
    private void showDurationPicker() {
        ArrayList<ListValueItem> items = new ArrayList<>(11);
        items.add(new ListValueItem(0, AppUtils.formatTimeDuration(0)));
        items.add(new ListValueItem(1, AppUtils.formatTimeDuration(1)));
        items.add(new ListValueItem(5, AppUtils.formatTimeDuration(5)));
        items.add(new ListValueItem(15, AppUtils.formatTimeDuration(15)));
        items.add(new ListValueItem(30, AppUtils.formatTimeDuration(30)));
        items.add(new ListValueItem(60, AppUtils.formatTimeDuration(60)));
        items.add(new ListValueItem(300, AppUtils.formatTimeDuration(300)));
        items.add(new ListValueItem(600, AppUtils.formatTimeDuration(600)));
        items.add(new ListValueItem(900, AppUtils.formatTimeDuration(900)));
        items.add(new ListValueItem(1800, AppUtils.formatTimeDuration(1800)));
        items.add(new ListValueItem(2700, AppUtils.formatTimeDuration(2700)));
        items.add(new ListValueItem(3600, AppUtils.formatTimeDuration(3600)));
        ActionSheet sheet = new ActionSheet(activity) {
            @Override
            public void onItemSelected(int position, ListValueItem value) {
                timer.setGradualDuration(value.value);
                // A full redraw is used here because no helper refreshes only the duration label.
                updateUi(timer);
            }
        };
        sheet.setItems(items);
        sheet.show(rootView);
    }

    private void showFunctionPicker() {
        new EffectSelectPopup(context, functionItems, deviceType == 72) {
            @Override
            public void onEffectConfirm(ListValueItem effect, float speed, float brightness) {
                // The popup speed is inverted with 1 - speed before ColorMath.mapRange with bounds
                // 0..1 and 0..255, then truncated to int, so a higher popup speed gives a lower
                // stored value.
                int speedVal = (int) ColorMath.mapRange(0, 1, 0, 255, 1 - speed);
                int brightVal = StatusPacket.roundHundredths(brightness);
                // Mode 5 stores the effect id in value1; updateUi later matches value1 against
                // functionItems to restore the label.
                timer.setModeAndValues(5, effect.value, speedVal, brightVal);
                showFunctionText(effect);
            }
        }.show(rootView);
    }

    /**
     * Used for action codes 1109 and 1110; it shows actionItems instead of functionItems and
     * stores the result as mode 5 in the same way as showFunctionPicker.
     */
    private void showCctPicker(boolean showSpeedControl) {
        new EffectSelectPopup(context, actionItems, false) {
            @Override
            public void onEffectConfirm(ListValueItem effect, float speed, float brightness) {
                int speedVal = (int) ColorMath.mapRange(0, 1, 0, 255, 1 - speed);
                int brightVal = StatusPacket.roundHundredths(brightness);
                timer.setModeAndValues(5, effect.value, speedVal, brightVal);
                showFunctionText(effect);
            }
        }.show(rootView);
    }

    private void showWarmPicker() {
        new WarmColdPopup(context, 1) {
            @Override
            public void onBrightnessConfirm(float brightness) {
                showWarmAction(brightness);
                // The 0..1 brightness is stored as 0..255, so 0.5 becomes Math.round(127.5) = 128;
                // updateUi divides by 255 again, and 128 / 255 displays as 50%.
                int intens = Math.round(brightness * 255);
                timer.setModeAndValues(3, intens, 0, 0);
            }
        }.show(rootView);
    }

    /**
     * Rebuilds every label from the timer alone, so it is correct after initData or a duration
     * change without reading the picker state.
     */
    private void updateUi(TimerItem timer) {
        // time
        timeText.setText(TimeFormatter.formatTime(context, timer.getHour(), timer.getMinute()));
        // repeat
        boolean[] weekSelect = timer.getWeekFlags();
        // A timer counts as repeating only when at least one weekday flag is set; no separate
        // repeat flag is stored.
        boolean repeated = !TimerItem.noneSet(weekSelect);
        if (!repeated) {
            weekPicker.setVisibility(View.GONE);
            repeatCheckBox.setChecked(false);
        } else {
            weekPicker.setVisibility(View.VISIBLE);
            weekPicker.setWeekSelect(weekSelect);
            repeatCheckBox.setChecked(true);
        }
        // action
        int timerMode = timer.getMode();
        // Mode numbers follow what the pickers store: 0 off, 1 on, 2 RGB, 3 a single 0..255 level,
        // 4 two channel values, 5 an effect id. Any other mode leaves the action labels unchanged.
        switch (timerMode) {
            case 0:
                setPowerAction(false);
                break;
            case 1:
                setPowerAction(true);
                break;
            case 2:
                // Only the low 8 bits of each stored value are kept, so the colour channels reach
                // showRgbAction in the range 0..255.
                int r = timer.getValue1() & 0xFF;
                int g = timer.getValue2() & 0xFF;
                int b = timer.getValue3() & 0xFF;
                showRgbAction(r, g, b);
                break;
            case 3:
                // Mode 3 is always drawn as a warm action, including values stored by
                // showBrightnessPicker.
                float val = timer.getValue1() / 255f;
                showWarmAction(val);
                break;
            case 4:
                int ww = timer.getValue1() & 0xFF;
                int cw = timer.getValue2() & 0xFF;
                showCctText(ww, cw);
                break;
            case 5:
                // If no item in functionItems has this id, the action labels are left as they
                // were.
                for (ListValueItem fs : functionItems) {
                    if (fs.value == timer.getValue1()) {
                        showFunctionText(fs);
                        break;
                    }
                }
                break;
        }
        // gradual duration
        if (timer.getGradualDuration() <= 60) {
            durationText.setText(timer.getGradualDuration() + AppUtils.getString2(R.string.str_second));
        } else {
            durationText.setText(timer.getGradualDuration() / 60 + AppUtils.getString2(R.string.str_minute));
        }
    }

    /**
     * 从 timerItems 中找到可用的 itemNo，优先取最小的可用值
     */
    private int findFreeIndex(ArrayList<TimerItem> timerItems) {
        // Returns the smallest non-negative item number not already used. For example, items
        // numbered 0, 1 and 3 give 2, and an empty list gives 0. Duplicate numbers do not change
        // the result.
        if (timerItems.size() == 0) {
            return 0;
        }
        ArrayList<Integer> indexList = new ArrayList<>();
        int findIndex = 0;
        for (TimerItem timerItem : timerItems) {
            indexList.add(timerItem.getItemNo());
        }
        while (indexList.contains(findIndex)) {
            findIndex++;
        }
        return findIndex;
    }

    /**
     * Returns the entries for the action sheet. Each value is an action code that showActionPicker
     * maps to a picker. The deviceType checks keep codes 1103 and 1106 from being added twice for
     * types 37 and 72.
     */
    private ArrayList<ListValueItem> buildActionItems() {
        ArrayList<ListValueItem> items = new ArrayList<>();
        // Switch-only devices show enable and disable labels instead of on and off; setPowerAction
        // makes the same choice so the sheet and the summary match.
        items.add(new ListValueItem(1101, getString(isSwitchOnlyDevice ? R.string.editTimer_Disable : R.string.TIMER_Edit_Action_Off)));
        items.add(new ListValueItem(1102, getString(isSwitchOnlyDevice ? R.string.editTimer_Enable : R.string.TIMER_Edit_Action_On)));
        // Types 72 and 37 add their entries before the wiring switch, so they come first. With
        // RGBW wiring, type 37 lists off, on, RGB, function, warm, while type 72 lists off, on,
        // function, RGB, warm.
        if (deviceType == 72) {
            items.add(new ListValueItem(1106, getString(R.string.TIMER_Edit_Action_Function)));
        } else if (deviceType == 37) {
            items.add(new ListValueItem(1103, getString(R.string.TIMER_Edit_Action_RGB)));
            ListValueItem functionItem = new ListValueItem(1106, getString(R.string.TIMER_Edit_Action_Function));
            items.add(functionItem);
        }
        // Wiring types not listed here add nothing, which leaves only off and on.
        switch (writingControlType) {
            case WritingControlType_RGBW:
            case WritingControlType_RGB_W_Both:
                if (deviceType != 37) items.add(new ListValueItem(1103, getString(R.string.TIMER_Edit_Action_RGB)));
                items.add(new ListValueItem(1104, getString(R.string.TIMER_Edit_Action_Warm)));
                if (deviceType != 37 && deviceType != 72) items.add(new ListValueItem(1106, getString(R.string.TIMER_Edit_Action_Function)));
                break;
            case WritingControlType_RGBCW:
            case WritingControlType_RGB_CW_Both:
                if (deviceType != 37) items.add(new ListValueItem(1103, getString(R.string.TIMER_Edit_Action_RGB)));
                items.add(new ListValueItem(1105, getString(R.string.TIMER_Edit_Action_CCT)));
                if (deviceType != 37 && deviceType != 72) items.add(new ListValueItem(1106, getString(R.string.TIMER_Edit_Action_Function)));
                break;
            case WritingControlType_RGB:
                if (deviceType != 37) items.add(new ListValueItem(1103, getString(R.string.TIMER_Edit_Action_RGB)));
                if (deviceType != 37 && deviceType != 72) items.add(new ListValueItem(1106, getString(R.string.TIMER_Edit_Action_Function)));
                break;
            // Codes 1109 and 1110 are offered only when areAllDevicesSupported returns true; both
            // open showCctPicker.
            case WritingControlType_DIM_COOL:
                items.add(new ListValueItem(1111, getString(R.string.TIMER_Edit_Action_brightness)));
                if (areAllDevicesSupported()) {
                    items.add(new ListValueItem(1110, getString(R.string.TIMER_Edit_Action_Function)));
                }
                break;
            case WritingControlType_CCT:
                items.add(new ListValueItem(1105, getString(R.string.TIMER_Edit_Action_CCT)));
                items.add(new ListValueItem(1104, getString(R.string.TIMER_Edit_Action_Warm)));
                items.add(new ListValueItem(1108, getString(R.string.TIMER_Edit_Action_Cold)));
                if (areAllDevicesSupported()) {
                    items.add(new ListValueItem(1109, getString(R.string.TIMER_Edit_Action_Function)));
                }
                break;
            case WritingControlType_DIM_WARM:
                if (deviceType != 72) {
                    items.add(new ListValueItem(1111, getString(R.string.TIMER_Edit_Action_brightness)));
                }
                if (areAllDevicesSupported()) {
                    items.add(new ListValueItem(1110, getString(R.string.TIMER_Edit_Action_Function)));
                }
                break;
        }
        return items;
    }

    /**
     * bind the view objects with ids
     */
    private void bindViews() {
        // Called from initData after setContentView in initView; every later method relies on
        // these fields being set here.
        rootView = findViewById(R.id.root_layout);
        timeText = findViewById(R.id.a_timer_editor_tvTime);
        detailText = findViewById(R.id.a_timer_editor_tvDetails);
        rgbView = findViewById(R.id.a_timer_editor_viewRGB);
        actionText = findViewById(R.id.a_timer_editor_tvAction);
        repeatCheckBox = findViewById(R.id.a_timer_editor_checkBoxRepeated);
        weekPicker = findViewById(R.id.a_timer_editor_viewWeek);
        durationText = findViewById(R.id.tv_gradualDuration);
        durationLayout = findViewById(R.id.ll_gradualDuration);

        // Cancel, confirm, the action row, the time label and the repeat box all go through
        // onClick; the week picker and the duration row have their own listeners.
        findViewById(R.id.a_timer_editor_Cancel).setOnClickListener(this);
        findViewById(R.id.a_timer_editor_Confirm).setOnClickListener(this);
        findViewById(R.id.a_timer_editor_layoutAction).setOnClickListener(this);
        timeText.setOnClickListener(this);
        repeatCheckBox.setOnClickListener(this);
        weekPicker.setOnWeekSelectListener(new WeekPickView.OnWeekSelectListener() {
            @Override
            public void onWeekSelect(boolean[] weeks) {
                // Keeps the hour and minute and replaces only the weekday flags.
                timer.setTimeAndWeekdays(timer.getHour(), timer.getMinute(), weeks);
            }
        });
        durationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDurationPicker();
            }
        });
    }

    /**
     * The order is local saves, then the mesh upload, then saveTimers, and finish runs only after
     * the last one succeeds. On any error the loading dialog is dismissed and the editor stays
     * open, so the user can confirm again.
     */
    private void saveTimer() {
        // Save to local db first
        showLoading(getString(R.string.txt_Loading));
        // The same timer object gets each MAC address in turn and is saved after each change, so
        // when the loop ends its MAC is the last one in the list.
        for (String mac : macAdresses) {
            timer.setMacAddress(mac);
            TimerDetailDao.getInstance().save(timer);
        }
        // The list is read after the save loop, so it is taken once the edited timer has been
        // written for the first address; the whole list for that address is then sent, not just
        // this timer.
        ArrayList<TimerItem> timerItems = TimerDetailDao.getInstance()
                .listByMacAddress(macAdresses.get(0));

        MeshRequests.sendTimerList(meshAddress, device.getDeviceType(), timerItems)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    dismissLoading();
                    showLoading(getString(R.string.txt_Loading));
                    MeshRequests.saveTimers(timerItems, macAdresses)
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(saved -> {
                                dismissLoading();
                                setResult(RESULT_OK);
                                finish();
                            }, saveError -> dismissLoading());
                }, error -> dismissLoading());
    }

    /**
     * The popup opens at the timer's current time; choosing a time changes only the time of day
     * and the time label.
     */
    private void showTimePicker() {
        TimePickerPopup2 popup = new TimePickerPopup2(this) {
            @Override
            public void onTimeSelected(int hour, int minute) {
                timer.setTimeOfDay(hour, minute);
                timeText.setText(TimeFormatter.formatTime(ActivityCMDTimerEditor.this.context, hour, minute));
            }
        };
        popup.setTime(timer.getHour(), timer.getMinute());
        popup.show(rootView);
    }

    /**
     * The action codes come from buildActionItems. Off and on set the mode at once; every other
     * code opens a picker, and the timer changes only when that picker is confirmed.
     */
    private void showActionPicker() {
        ArrayList<ListValueItem> actions = buildActionItems();
        ActionSheet sheet = new ActionSheet(context) {
            @Override
            public void onItemSelected(int position, ListValueItem value) {
                int valueType = value.value;
                if (valueType == 1101) {
                    // off
                    timer.setMode(0);
                    setPowerAction(false);
                } else if (valueType == 1102) {
                    // on
                    timer.setMode(1);
                    setPowerAction(true);
                } else if (valueType == 1103) {
                    showRgbPicker();
                } else if (valueType == 1104) {
                    showWarmPicker();
                } else if (valueType == 1105) {
                    showCctSlider();
                } else if (valueType == 1108) {
                    showColdPicker();
                } else if (valueType == 1111) {
                    showBrightnessPicker();
                } else if (valueType == 1106) {
                    showFunctionPicker();
                } else if (valueType == 1110) {
                    showCctPicker(false);
                } else if (valueType == 1109) {
                    showCctPicker(true);
                }
            }
        };
        sheet.setItems(actions);
        sheet.show(rootView);
    }

    private void showBrightnessText(float brightness) {
        actionText.setText(getString(R.string.str_Brightness));
        rgbView.setVisibility(View.GONE);
        detailText.setVisibility(View.VISIBLE);
        int percent = (int) (brightness * 100);
        detailText.setText(percent + "%");
    }

    /**
     * The first argument is used as a percentage share of the second. For example, 30 and 80 give
     * cw = 0.3 and ww = 0.7, which shows WW 56% and CW 24% in the string's placeholders.
     */
    private void showCctText(float wwVal, float cwVal) {
        actionText.setText(getString(R.string.TIMER_Edit_Action_CCT));
        rgbView.setVisibility(View.GONE);
        detailText.setVisibility(View.VISIBLE);
        float cw = wwVal / 100f;
        float ww = 1 - cw;
        int cwpercent = Math.round(cw * cwVal);
        int wwpercent = Math.round(ww * cwVal);
        String details = context.getString(R.string.TIMER_modeRunMode_CCT)
                .replace("{WW}", wwpercent + "%")
                .replace("{CW}", cwpercent + "%");
        detailText.setText(details);
    }

    private void showColdText(float brightness) {
        actionText.setText(getString(R.string.TIMER_Edit_Action_Cold));
        rgbView.setVisibility(View.GONE);
        detailText.setVisibility(View.VISIBLE);
        int percent = (int) (brightness * 100);
        detailText.setText(percent + "%");
    }

    private void showFunctionText(ListValueItem item) {
        actionText.setText(getString(R.string.TIMER_Edit_Action_Function));
        rgbView.setVisibility(View.GONE);
        detailText.setVisibility(View.VISIBLE);
        // A null label leaves the previous detail text in place.
        if (item.label != null) {
            detailText.setText(item.label);
        }
    }

    private void setPowerAction(boolean isEnable) {
        rgbView.setVisibility(View.GONE);
        detailText.setVisibility(View.GONE);
        actionText.setText(getString(isEnable
                ? isSwitchOnlyDevice ? R.string.editTimer_Enable : R.string.TIMER_Edit_Action_On
                : isSwitchOnlyDevice ? R.string.editTimer_Disable : R.string.TIMER_Edit_Action_Off));
    }

    private void showRgbAction(int r, int g, int b) {
        actionText.setText(getString(R.string.TIMER_Edit_Action_RGB));
        rgbView.setVisibility(View.VISIBLE);
        detailText.setVisibility(View.VISIBLE);
        int color = ColorMath.rgbToColor(r, g, b);
        rgbView.setBackgroundColor(color);
        // The percentage is the brightness returned by ColorMath.brightnessOfRgb, times 100 and
        // truncated.
        float val = ColorMath.brightnessOfRgb(r, g, b);
        int brightness = (int) (val * 100);
        detailText.setText(brightness + "%");
    }

    private void showWarmAction(float brightness) {
        actionText.setText(getString(R.string.TIMER_Edit_Action_Warm));
        rgbView.setVisibility(View.GONE);
        detailText.setVisibility(View.VISIBLE);
        int percent = (int) (brightness * 100);
        detailText.setText(percent + "%");
    }

    /**
     * Unchecking stores seven false flags, so updateUi and later loads treat the timer as not
     * repeating. Checking copies whatever the week picker currently shows.
     */
    private void onRepeatChanged() {
        boolean repeated = repeatCheckBox.isChecked();
        if (repeated) {
            weekPicker.setVisibility(View.VISIBLE);
            timer.setTimeAndWeekdays(timer.getHour(), timer.getMinute(), weekPicker.getWeekSelect());
        } else {
            weekPicker.setVisibility(View.GONE);
            timer.setTimeAndWeekdays(timer.getHour(), timer.getMinute(), new boolean[7]); // allFalse
        }
    }

    private void showCctSlider() {
        new CctPopup(context) {
            @Override
            public void onCctConfirm(float ww, float cw, int value3, int value4) {
                // The detail text is drawn from the stored values, masked to 0..255, not from the
                // popup's floats, so it shows what will be saved.
                timer.setModeAndValues(4, StatusPacket.roundHundredthsAlt(ww), StatusPacket.roundHundredths(cw), 0);
                showCctText(timer.getValue1() & 0xFF, timer.getValue2() & 0xFF);
            }
        }.show(rootView);
    }

    private void showRgbPicker() {
        new RgbPopup(context) {

            @Override
            public void onRgbConfirm(int value1, int value2, int value3) {
                showRgbAction(value1, value2, value3);
                // Mode 2 stores the three channel values as the popup returns them.
                timer.setModeAndValues(2, value1, value2, value3);
            }
        }.show(rootView);
    }

    private void showBrightnessPicker() {
        new WarmColdPopup(context, 2) {
            @Override
            public void onBrightnessConfirm(float brightness) {
                showBrightnessText(brightness);
                int intens = Math.round(brightness * 255);
                timer.setModeAndValues(3, intens, 0, 0);
            }
        }.show(rootView);
    }

    private void showColdPicker() {
        new WarmColdPopup(context, 2) {
            @Override
            public void onBrightnessConfirm(float brightness) {
                showColdText(brightness);
                // When isTypeA is true, the cold level is stored as mode 4 with value1 fixed at
                // 100. Otherwise it is stored as an RGB colour: white scaled by the brightness.
                if (device.getControl().isTypeA()) {
                    // 带冷光的灯冷白亮度
                    int coolValue = StatusPacket.roundHundredths(brightness);
                    timer.setModeAndValues(4, 100, coolValue, 0);
                } else {
                    // 冷光用RGB模拟
                    int color = ColorMath.applyBrightness(Color.WHITE, brightness);
                    int r = Color.red(color);
                    int g = Color.green(color);
                    int b = Color.blue(color);
                    timer.setModeAndValues(2, r, g, b);
                }
            }
        }.show(rootView);
    }

    /**
     * Set the designed view interface file
     */
    @Override
    public void initView(Bundle save_data) {
        // The layout must be set before initData, because bindViews looks up views in it; activity
        // is kept for the duration sheet's constructor.
        setContentView(R.layout.activity_timer_editor);
        activity = this;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is used without a null check; it returns the toolbar set on the line
        // before.
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener((View v) -> finish());
        setTitle(R.string.timer_EditTitle);
        initData();
    }

    /**
     * init data for the activity,
     * such as extracting the intent data and Set the data to show,
     * these operations should do in this function
     */
    public void initData() {
        bindViews();
        actionItems = ModeDataFactory.getTransitionItems(context);
        Intent intent = getIntent();
        // Missing extras fall back to 0 for meshAddress and WIRING_TYPE and to 255 for deviceType.
        String uniID = intent.getStringExtra("uniID");
        meshAddress = intent.getIntExtra("meshAddress", 0);
        int wiringType = intent.getIntExtra("WIRING_TYPE", 0);
        deviceType = intent.getIntExtra("deviceType", 255);
        // Types 9 and 94 get enable and disable wording, and the gradual duration row is hidden
        // for them.
        isSwitchOnlyDevice = deviceType == 9 ||
                deviceType == 94;
        functionItems = deviceType == 72
                ? ModeDataFactory.getChristmasModeItems(context)
                : deviceType == 37
                    ? ModeDataFactory.getTimerItems(context)
                    : ModeDataFactory.getModeItems(context);
        macAdresses = getDeviceMacList();
        device = ConnectionManager.getInstance()
                .findDeviceByMac(macAdresses.get(0));
        writingControlType = WritingControlType.fromValue(wiringType);
        // If no timer has this uniID, a new one is created in the lowest item number not used by
        // the first device's timers.
        timer = TimerDetailDao.getInstance().findById(uniID);
        if (timer == null) {
            ArrayList<TimerItem> list = TimerDetailDao.getInstance()
                    .listByMacAddress(macAdresses.get(0));
            int freeIndex = findFreeIndex(list);
            timer = TimerItem.createInMinutes(2, macAdresses.get(0), freeIndex);
        }
        // When the device's needsRefresh is false, or the device is switch-only, the duration row
        // is hidden and the duration is forced to 0, so a value loaded from storage is cleared
        // before saving.
        if (!device.getControl().needsRefresh() || isSwitchOnlyDevice) {
            durationLayout.setVisibility(View.GONE);
            timer.setGradualDuration(0);
        }
        // Runs on every open, so saving always stores an enable state of 1, even for a timer that
        // was loaded with another state.
        timer.setEnableState(1);
        updateUi(timer);
    }

    /**
     * Each branch handles one view id registered in bindViews.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.a_timer_editor_Cancel) {
            finish();
        } else if (id == R.id.a_timer_editor_Confirm) {
            saveTimer();
        } else if (id == R.id.a_timer_editor_checkBoxRepeated) {
            onRepeatChanged();
        } else if (id == R.id.a_timer_editor_layoutAction) {
            showActionPicker();
        } else if (id == R.id.a_timer_editor_tvTime) {
            showTimePicker();
        }
    }
}
