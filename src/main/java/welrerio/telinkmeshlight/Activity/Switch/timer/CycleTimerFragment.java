/*
 * Shows and edits a switch device's cycle timers, one ViewPager page per channel, and sends them
 * back to the device. The first time the tab becomes visible, loadCycles fetches the timers
 * through the host activity. setCycleList then fills two lists: cycles, which is being edited, and
 * savedCycles, the last loaded or sent state. The inner pager adapter wires each page. Its
 * listeners edit a timer in place and rebind the page, then either enable Save or, for the on/off
 * switch, send at once. Save validates every cycle, sends the list, then copies cycles into
 * savedCycles and disables the button.
 */
package welrerio.telinkmeshlight.Activity.Switch.timer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;
import java.util.Calendar;

import color.TimeFormatter;
import welrerio.telinkmeshlight.Activity.Switch.ActivityTabForSwitch;
import welrerio.telinkmeshlight.Activity.Switch.Model.CycleTimer;
import welrerio.telinkmeshlight.BaseTabFragment;
import welrerio.telinkmeshlight.Common.handler.AppUtils;
import welrerio.telinkmeshlight.Devices.BaseDevice;
import welrerio.telinkmeshlight.Devices.device.traits.ItemProvider;
import welrerio.telinkmeshlight.UserControl.ActionSheet;
import welrerio.telinkmeshlight.UserControl.TimePickerPopup;
import welrerio.telinkmeshlight.UserControl.TimePickerPopup2;
import welrerio.telinkmeshlight.WebService.Result.ApiResult;
import welrerio.telinkmeshlight.model.ListItemValue;
import welrerio.telinkmeshlight.model.ListValueItem;
import welrerio.telinkmeshlight.view.Indicator.TabPageIndicator;
import com.kyleduo.switchbutton.SwitchButton;

public class CycleTimerFragment extends BaseTabFragment {
    private ActivityTabForSwitch switchActivity;
    private BaseDevice device;

    private TabPageIndicator indicator;
    private ViewPager viewPager;
    private LinearLayout rootLayout;
    private Button saveButton;

    /**
     * Timers shown and edited on the pages; the adapter's page count and page order come from this
     * list, so each index matches one channel page.
     */
    private ArrayList<CycleTimer> cycles = new ArrayList<>();
    /**
     * Every fill in this class copies references between the two lists, so both hold the same
     * CycleTimer objects and an edit made through one is visible through the other.
     */
    private ArrayList<CycleTimer> savedCycles = new ArrayList<>();
    private CycleTimerPagerAdapter pagerAdapter;
    private String[] channelNames;
    /**
     * Cleared by the first delayed load, so later visibility changes do not fetch again.
     */
    private boolean needsLoad = true;

    /**
     * Fetches the timers behind a loading dialog. On result code 0 the lists are replaced and the
     * pager is told to rebuild its pages. Any other code opens a dialog offering a retry or
     * closing the activity.
     */
    private void loadCycles() {
        this.switchActivity.showLoading(getString(R.string.txt_Loading));
        this.switchActivity.loadSwitchStatuses(this.device).subscribe(task -> {
            ApiResult result = (ApiResult) task;
            this.switchActivity.dismissLoading();
            if (result.getCode() == 0) {
                setCycleList((ArrayList) result.getData());
                this.pagerAdapter.notifyDataSetChanged();
            } else {
                showLoadError();
            }
        });
    }

    /**
     * An invalid list is never sent; only a short message is shown. After a send, updateState true
     * (the Save button) makes cycles the new saved state. false (the enable switch, which sends
     * savedCycles itself) leaves both lists as they are. The button is disabled after each
     * completed send.
     */
    private void saveCycles(ArrayList<CycleTimer> newCycles, boolean updateState) {
        this.switchActivity.showLoading(getString(R.string.txt_Loading));
        if (validateCycles(newCycles)) {
            this.switchActivity.sendSwitchTimers(newCycles).subscribe(task -> {
                if (updateState) {
                    this.savedCycles.clear();
                    this.savedCycles.addAll(this.cycles);
                }
                setSaveButtonEnabled(false);
                this.switchActivity.dismissLoading();
            });
            return;
        }
        this.switchActivity.dismissLoading();
        Toast.makeText(getTabActivity(), getTabActivity().getString(R.string.alert_switch_cycle_time_error), Toast.LENGTH_SHORT).show();
    }

    /**
     * Keeps only as many timers as the device reports items: one for a count of 1, the first two
     * for a count of 2, and every fetched timer for any other count. For counts 1 and 2 the
     * fetched list must hold at least that many entries, since get(0) and get(1) are read
     * directly.
     */
    private void setCycleList(ArrayList<CycleTimer> fetchedCycles) {
        this.cycles.clear();
        this.savedCycles.clear();

        int itemCount = ((ItemProvider) this.device.getControl()).getItemCount();
        if (itemCount == 1) {
            this.cycles.add(fetchedCycles.get(0));
            this.savedCycles.add(fetchedCycles.get(0));
        } else if (itemCount == 2) {
            this.cycles.add(fetchedCycles.get(0));
            this.cycles.add(fetchedCycles.get(1));
            this.savedCycles.add(fetchedCycles.get(0));
            this.savedCycles.add(fetchedCycles.get(1));
        } else {
            this.cycles.addAll(fetchedCycles);
            this.savedCycles.addAll(fetchedCycles);
        }
    }

    /**
     * Called with false after each completed send and with true when a page's follow-up checkbox
     * changes.
     */
    final void setSaveButtonEnabled(boolean enabled) {
        this.saveButton.setClickable(enabled);
        this.saveButton.setEnabled(enabled);
    }

    /**
     * Retry reruns loadCycles; declining closes the whole tab activity, not just this tab.
     */
    private void showLoadError() {
        getTabActivity().showConfirmDialog(getString(R.string.TIMER_Load_cycle_failed),
                getString(R.string.TIMER_Load_timer_failed_try_again), tryAgain -> {
                    if (tryAgain) {
                        loadCycles();
                    } else {
                        getTabActivity().finish();
                    }
                });
    }

    // With a follow-up action, the follow-up period must be shorter than the cycle period.
    private boolean validateCycles(ArrayList<CycleTimer> cycleList) {
        // Example: a period of 0 h 5 min gives 5 and a follow-up of 0 h 1 min gives 1, so 1 < 5
        // passes. A follow-up of 0 h 5 min gives 5 >= 5 and rejects the whole list. Timers with
        // afterAction 0 are not checked.
        for (CycleTimer cycle : cycleList) {
            if (cycle.afterAction != 0) {
                int startMinutes = (cycle.periodHour * 60) + cycle.periodMinute;
                int endMinutes = (cycle.afterHour * 60) + cycle.afterMinute;
                if (endMinutes >= startMinutes) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Fills the saved timer at index with defaults: start five minutes from now, switch on, repeat
     * every 5 minutes, then run follow-up action 2 after 1 minute, which the pages show as off.
     * cycles is then refilled from savedCycles so both lists again hold the same objects.
     */
    private void resetCycle(int index) {
        CycleTimer saved = this.savedCycles.get(index);
        Calendar calendar = Calendar.getInstance();
        // Calendar.add rolls over hour, day, month and year, so 23:58 becomes 00:03 on the next
        // day.
        calendar.add(Calendar.MINUTE, 5);

        // The date is stored as year minus 2000 and a 1-based month; bindCycle and drawCycleImage
        // reverse both before formatting. Example: a Calendar month of 0 is stored as 1.
        saved.year = calendar.get(Calendar.YEAR) - 2000;
        saved.month = calendar.get(Calendar.MONTH) + 1;
        saved.day = calendar.get(Calendar.DAY_OF_MONTH);
        saved.hour = calendar.get(Calendar.HOUR_OF_DAY);
        saved.minute = calendar.get(Calendar.MINUTE);
        saved.action = 1;
        saved.periodHour = 0;
        saved.periodMinute = 5;
        saved.afterAction = 2;
        saved.afterHour = 0;
        saved.afterMinute = 1;

        this.cycles.clear();
        this.cycles.addAll(this.savedCycles);
    }

    /**
     * Must run after device is set, because it reads the item count from the device's control: a
     * single item hides the channel indicator.
     */
    private void initViews(View root) {
        this.indicator = (TabPageIndicator) root.findViewById(R.id.vp_indicator);
        this.viewPager = (ViewPager) root.findViewById(R.id.vp_switch_cycle);
        this.rootLayout = (LinearLayout) root.findViewById(R.id.ll_root);
        this.saveButton = (Button) root.findViewById(R.id.btn_save);

        this.switchActivity.setupUI();

        ItemProvider itemProvider = (ItemProvider) this.device.getControl();
        if (itemProvider != null && itemProvider.getItemCount() == 1) {
            this.indicator.setVisibility(View.GONE);
        } else {
            this.indicator.setVisibility(View.VISIBLE);
        }

        // Only four titles exist; getPageTitle wraps page positions onto them.
        this.channelNames = new String[]{
                getString(R.string.name_channel_1),
                getString(R.string.name_channel_2),
                getString(R.string.name_channel_3),
                getString(R.string.name_channel_4)
        };
        // The adapter is attached while cycles is still empty; pages appear only after loadCycles
        // fills the list and notifies the adapter.
        this.pagerAdapter = new CycleTimerPagerAdapter();
        this.viewPager.setAdapter(this.pagerAdapter);
        this.indicator.setViewPager(this.viewPager);
        this.indicator.setCurrentItem(0);

        // Sends the edited list and, once the send completes, records it as the saved state.
        this.saveButton.setOnClickListener(v -> {
            saveCycles(this.cycles, true);
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters from the container are not applied to
        // the root view.
        return inflater.inflate(R.layout.fragment_switch_cycle, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The activity is closed instead of building the views when the host has no device or its
        // control is not type E; device and the view fields then stay unset.
        super.onViewCreated(view, savedInstanceState);

        ActivityTabForSwitch activity = (ActivityTabForSwitch) getActivity();
        this.switchActivity = activity;
        BaseDevice device = activity.getDevice();
        if (device == null || !device.getControl().isTypeE()) {
            getTabActivity().finish();
            return;
        }
        this.device = device;
        initViews(view);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The fetch is posted 100 ms later on the shared handler. needsLoad is cleared inside the
        // posted task, after loadCycles has been started.
        if (isVisibleToUser && this.needsLoad) {
            AppUtils.getHandler().postDelayed(() -> {
                loadCycles();
                this.needsLoad = false;
            }, 100);
        }
    }

    /**
     * One page per entry in cycles. The view fields are reassigned by every initItem call, so they
     * refer to the page wired most recently.
     */
    class CycleTimerPagerAdapter extends PagerAdapter {
        final CycleTimerFragment fragment = CycleTimerFragment.this;
        /**
         * Hour values 0 to 23 and minute values 0 to 59, each labelled with its own number, built
         * once per adapter.
         */
        ArrayList<ListItemValue> hourItems;
        ArrayList<ListItemValue> minuteItems;

        private TextView dateText;
        private TextView timeText;
        private TextView periodText;
        private TextView actionText;
        private TextView periodAfterText;
        private TextView actionAfterText;
        private TextView pictureTimeText;
        private TextView enableText;
        private ImageView cycleImage;
        private SwitchButton enableSwitch;
        private CheckBox afterCheckBox;
        private LinearLayout afterLayout;
        private LinearLayout onLayout;
        private LinearLayout dateLayout;
        private LinearLayout timeLayout;
        private LinearLayout periodLayout;
        private LinearLayout executeLayout;
        private LinearLayout periodAfterLayout;
        private LinearLayout executeAfterLayout;

        CycleTimerPagerAdapter() {
            this.hourItems = new ArrayList<>();
            for (int hour = 0; hour < 24; hour++) {
                this.hourItems.add(new ListItemValue(hour, String.valueOf(hour)));
            }

            this.minuteItems = new ArrayList<>();
            for (int minute = 0; minute < 60; minute++) {
                this.minuteItems.add(new ListItemValue(minute, String.valueOf(minute)));
            }
        }

        /**
         * Copies one timer into the currently wired page views and redraws its diagram. A disabled
         * timer hides the settings block, diagram and caption: visibility 8 is View.GONE and 0 is
         * View.VISIBLE. Action 1 reads as on and any other value as off. afterAction 0 unchecks
         * and hides the follow-up block; 1 shows on and any other value off.
         */
        final void bindCycle(CycleTimer timer) {
            this.enableSwitch.setChecked(timer.enabled);
            this.enableText.setText(CycleTimerFragment.this.getTabActivity().getString(timer.enabled ? R.string.txt_ON : R.string.txt_OFF));
            int visibility = timer.enabled ? 0 : 8;
            this.onLayout.setVisibility(visibility);
            this.cycleImage.setVisibility(visibility);
            this.pictureTimeText.setVisibility(visibility);
            // year + 2000 and month - 1 undo the storage form written by resetCycle.
            this.dateText.setText(TimeFormatter.formatDate(timer.year + 2000, timer.month - 1, timer.day));
            this.timeText.setText(TimeFormatter.formatTime(CycleTimerFragment.this.getTabActivity(), timer.hour, timer.minute));
            this.periodText.setText(TimeFormatter.formatDuration(timer.periodHour, timer.periodMinute));
            this.periodAfterText.setText(TimeFormatter.formatDuration(timer.afterHour, timer.afterMinute));

            if (timer.action == 1) {
                this.actionText.setText(CycleTimerFragment.this.getActivity().getString(R.string.switch_on));
            } else {
                this.actionText.setText(CycleTimerFragment.this.getActivity().getString(R.string.switch_off));
            }

            if (timer.afterAction == 0) {
                this.afterCheckBox.setChecked(false);
                this.afterLayout.setVisibility(View.GONE);
            } else {
                this.afterCheckBox.setChecked(true);
                this.afterLayout.setVisibility(View.VISIBLE);
                if (timer.afterAction == 1) {
                    this.actionAfterText.setText(CycleTimerFragment.this.getActivity().getString(R.string.switch_on));
                } else {
                    this.actionAfterText.setText(CycleTimerFragment.this.getActivity().getString(R.string.switch_off));
                }
            }
            drawCycleImage(timer);
        }

        /**
         * Points the adapter's view fields at this page, binds the timer, then attaches listeners
         * that capture view, timer and timerIndex. timer is the object at cycles[timerIndex] when
         * the page was created, so edits change it in place. Each listener calls initItem again,
         * which re-points the fields at this page before anything else uses them.
         */
        private void initItem(View view, CycleTimer timer, int timerIndex) {
            LinearLayout checkBoxLayout = (LinearLayout) view.findViewById(R.id.ll_cycle_after);
            this.afterLayout = (LinearLayout) view.findViewById(R.id.ll_after);
            this.afterCheckBox = (CheckBox) view.findViewById(R.id.cb_cycle_after);
            this.onLayout = (LinearLayout) view.findViewById(R.id.ll_cycle_on);
            this.dateLayout = (LinearLayout) view.findViewById(R.id.ll_cycle_date);
            this.timeLayout = (LinearLayout) view.findViewById(R.id.ll_cycle_time);
            this.enableSwitch = (SwitchButton) view.findViewById(R.id.f_cycle_timer_switch);
            this.enableText = (TextView) view.findViewById(R.id.f_cycle_timer_tvEnable);
            this.dateText = (TextView) view.findViewById(R.id.tv_date);
            this.timeText = (TextView) view.findViewById(R.id.tv_time);
            this.periodLayout = (LinearLayout) view.findViewById(R.id.ll_cycle_period);
            this.executeLayout = (LinearLayout) view.findViewById(R.id.ll_cycle_execute);
            this.periodAfterLayout = (LinearLayout) view.findViewById(R.id.ll_cycle_period_after);
            this.executeAfterLayout = (LinearLayout) view.findViewById(R.id.ll_cycle_execute_after);
            this.periodText = (TextView) view.findViewById(R.id.tv_cycle);
            this.actionText = (TextView) view.findViewById(R.id.tv_action);
            this.periodAfterText = (TextView) view.findViewById(R.id.tv_cycle_after);
            this.actionAfterText = (TextView) view.findViewById(R.id.tv_action_after);
            this.pictureTimeText = (TextView) view.findViewById(R.id.tv_pic_time);
            this.cycleImage = (ImageView) view.findViewById(R.id.iv_cycle);
            // bindCycle runs before this call's listeners are attached; on a rebind the previous
            // call's listeners stay in place until replaced below.
            bindCycle(timer);
            // Checking sets a default follow-up of action 1 after 1 minute. Unchecking sets action
            // and duration to 0, which makes validateCycles skip the timer. The change stays local
            // and the Save button is enabled.
            this.afterCheckBox.setOnCheckedChangeListener((checkBox, checked) -> {
                CycleTimerFragment.this.setSaveButtonEnabled(true);
                if (checked) {
                    timer.afterAction = 1;
                    timer.afterHour = 0;
                    timer.afterMinute = 1;
                } else {
                    timer.afterAction = 0;
                    timer.afterHour = 0;
                    timer.afterMinute = 0;
                }
                initItem(view, timer, timerIndex);
            });
            // The enable switch takes effect at once. The flag is set on both the saved and the
            // edited timer. A saved timer whose action is 0 is first replaced with resetCycle
            // defaults. Then savedCycles is sent without updating the saved state.
            this.enableSwitch.setOnCheckedChangeListener((switchButton, enabled) -> {
                CycleTimer savedCycle = CycleTimerFragment.this.savedCycles.get(timerIndex);
                savedCycle.enabled = enabled;
                timer.enabled = enabled;
                if (savedCycle.action == 0) {
                    CycleTimerFragment.this.resetCycle(timerIndex);
                }
                CycleTimerFragment.this.saveCycles(CycleTimerFragment.this.savedCycles, false);
                initItem(view, timer, timerIndex);
            });
            // initItem re-points the fields at this page before the adapter is handed to the date
            // picker handler for this timer.
            this.dateLayout.setOnClickListener(v -> {
                initItem(view, timer, timerIndex);
                new DatePickerHandler(this, CycleTimerFragment.this.getTabActivity(), timer).show(CycleTimerFragment.this.rootLayout);
            });
            this.timeLayout.setOnClickListener(v -> {
                initItem(view, timer, timerIndex);
                // The time picker opens preset to two minutes from now, not to the timer's stored
                // start time.
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.MINUTE, 2);
                TimePickerPopup2 picker = new TimePickerHandler(this, CycleTimerFragment.this.getTabActivity(), timer);
                picker.setTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
                picker.show(CycleTimerFragment.this.rootLayout);
            });
            this.periodLayout.setOnClickListener(v -> {
                initItem(view, timer, timerIndex);
                TimePickerPopup popup = new PeriodTimePickerHandler(this, CycleTimerFragment.this.getActivity(), timer);
                // The period picker opens at the timer's current period, and the follow-up picker
                // below at its current follow-up duration.
                popup.setSelectedTime(timer.periodHour, timer.periodMinute);
                popup.show(CycleTimerFragment.this.getView());
            });
            this.periodAfterLayout.setOnClickListener(v -> {
                initItem(view, timer, timerIndex);
                TimePickerPopup popup = new PeriodAfterPickerHandler(this, CycleTimerFragment.this.getActivity(), timer);
                popup.setSelectedTime(timer.afterHour, timer.afterMinute);
                popup.show(CycleTimerFragment.this.getView());
            });
            // Values 1 and 2 are the action codes given to the timer's handler; bindCycle shows 1
            // as on and 2 as off.
            this.executeLayout.setOnClickListener(v -> {
                initItem(view, timer, timerIndex);
                ArrayList<ListValueItem> items = new ArrayList<>();
                items.add(new ListValueItem(1, CycleTimerFragment.this.getActivity().getString(R.string.switch_on)));
                items.add(new ListValueItem(2, CycleTimerFragment.this.getActivity().getString(R.string.switch_off)));
                ActionSheet sheet = new ActionPickerHandler(this, CycleTimerFragment.this.getActivity(), timer);
                sheet.setItems(items);
                sheet.show(CycleTimerFragment.this.getView());
            });
            this.executeAfterLayout.setOnClickListener(v -> {
                initItem(view, timer, timerIndex);
                ArrayList<ListValueItem> items = new ArrayList<>();
                items.add(new ListValueItem(1, CycleTimerFragment.this.getActivity().getString(R.string.switch_on)));
                items.add(new ListValueItem(2, CycleTimerFragment.this.getActivity().getString(R.string.switch_off)));
                // Same two choices, handed to the follow-up action handler instead.
                ActionSheet sheet = new ActionAfterPickerHandler(this, CycleTimerFragment.this.getActivity(), timer);
                sheet.setItems(items);
                sheet.show(CycleTimerFragment.this.getView());
            });
        }

        /**
         * The caption replaces the {%@} placeholder with the formatted start date and time. Labels
         * are drawn onto an ARGB_8888 copy of a diagram drawable made mutable, because a Canvas
         * can only draw onto a mutable bitmap.
         */
        private void drawCycleImage(CycleTimer timer) {
            String desc = TimeFormatter.formatDate(timer.year + 2000, timer.month - 1, timer.day);
            String time = TimeFormatter.formatTime(CycleTimerFragment.this.getTabActivity(), timer.hour, timer.minute);
            String picTimeText = CycleTimerFragment.this.getActivity().getString(R.string.switch_pic_time)
                    .replace("{%@}", desc + " " + time);
            this.pictureTimeText.setText(picTimeText);

            Bitmap background;
            Paint paint;
            Canvas canvas;
            String onText;
            String offText;
            // Without a follow-up, the first diagram gets two labels: the period and the start
            // action.
            if (timer.afterAction == 0) {
                String cycleText = TimeFormatter.formatDuration(timer.periodHour, timer.periodMinute);
                Bitmap bitmap = BitmapFactory.decodeResource(CycleTimerFragment.this.getActivity().getResources(),
                        R.drawable.cycle_diagram1).copy(Bitmap.Config.ARGB_8888, true);
                canvas = new Canvas(bitmap);
                paint = new Paint();
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(AppUtils.dpToPx(24.0f));
                // Positions are dp values converted to pixels, and Align.CENTER centres each label
                // horizontally on its x.
                canvas.drawText(cycleText, AppUtils.dpToPx(400.0f), AppUtils.dpToPx(155.0f), paint);
                onText = timer.action == 1 ? CycleTimerFragment.this.getActivity().getString(R.string.switch_on)
                        : CycleTimerFragment.this.getActivity().getString(R.string.switch_off);
                canvas.drawText(onText, AppUtils.dpToPx(122.0f), AppUtils.dpToPx(95.0f), paint);
                canvas.save();
                background = bitmap;
                this.cycleImage.setImageBitmap(background);
                return;
            }

            // With a follow-up, the second diagram shows the part of the period left after the
            // follow-up. Example: a period of 1 h 30 min = 90 and a follow-up of 0 h 20 min = 20
            // give 70 minutes, formatted as 1 and 10.
            int onMinutes = timer.periodHour * 60 + timer.periodMinute;
            int afterMinutes = timer.afterHour * 60 + timer.afterMinute;
            int offMinutes = onMinutes - afterMinutes;
            String offDurationText = TimeFormatter.formatDuration(offMinutes / 60, offMinutes % 60);
            String afterText = TimeFormatter.formatDuration(timer.afterHour, timer.afterMinute);
            Bitmap bitmap = BitmapFactory.decodeResource(CycleTimerFragment.this.getActivity().getResources(),
                    R.drawable.cycle_diagram2).copy(Bitmap.Config.ARGB_8888, true);
            canvas = new Canvas(bitmap);
            paint = new Paint();
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(AppUtils.dpToPx(24.0f));
            canvas.drawText(offDurationText, AppUtils.dpToPx(400.0f), AppUtils.dpToPx(95.0f), paint);
            canvas.drawText(afterText, AppUtils.dpToPx(120.0f), AppUtils.dpToPx(158.0f), paint);
            onText = timer.action == 1 ? CycleTimerFragment.this.getActivity().getString(R.string.switch_on)
                    : CycleTimerFragment.this.getActivity().getString(R.string.switch_off);
            canvas.drawText(onText, AppUtils.dpToPx(122.0f), AppUtils.dpToPx(95.0f), paint);
            // The start label uses action and this one afterAction, each 1 for on and any other
            // value for off.
            offText = timer.afterAction == 1 ? CycleTimerFragment.this.getActivity().getString(R.string.switch_on)
                    : CycleTimerFragment.this.getActivity().getString(R.string.switch_off);
            canvas.drawText(offText, AppUtils.dpToPx(265.0f), AppUtils.dpToPx(216.0f), paint);
            canvas.save();
            this.cycleImage.setImageBitmap(bitmap);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem returned as the page key.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // The page count follows cycles, so it is 0 until the first load completes.
            return CycleTimerFragment.this.cycles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Wraps positions onto the four channel names: position 5 gives 5 % 4 = 1, the second
            // name.
            return CycleTimerFragment.this.channelNames[position % CycleTimerFragment.this.channelNames.length];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a freshly inflated view bound to cycles[position]; that view is
            // returned as the page key and matched by identity in isViewFromObject.
            View view = View.inflate(CycleTimerFragment.this.getTabActivity(), R.layout.view_pager_cycle_timer, null);
            CycleTimer timer = CycleTimerFragment.this.cycles.get(position);
            initItem(view, timer, position);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
