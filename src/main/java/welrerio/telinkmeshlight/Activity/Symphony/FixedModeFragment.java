/*
 * Shows a list of ten fixed lighting modes and lets the user pick one, set its foreground and
 * background colors, brightness, speed and direction, and send each change to the device through
 * the tab activity's five-int command. A tap on a list row, a palette button or a direction arrow,
 * or releasing a seek bar, updates selectedMode and the shared foreColor/backColor, then calls
 * sendSettings. When the view is ready and the tab is visible, subscribeState reads the device's
 * current settings and fills the list selection and bars from them. onViewCreated builds the
 * modes, adapter and sender that every handler uses.
 */
package welrerio.telinkmeshlight.Activity.Symphony;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.welrerio.telinkmeshlight.R;

import color.ColorMath;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

import welrerio.telinkmeshlight.Activity.Symphony.view.StripView;
import welrerio.telinkmeshlight.Activity.Symphony.view.mode.ModeItem;
import welrerio.telinkmeshlight.Activity.Symphony.view.mode.ModeItem1;
import welrerio.telinkmeshlight.Activity.Symphony.view.mode.ModeItem2;
import welrerio.telinkmeshlight.Activity.Symphony.view.mode.ModeItem3;
import welrerio.telinkmeshlight.Activity.Symphony.view.mode.ModeItem4;
import welrerio.telinkmeshlight.Activity.Symphony.view.mode.ModeItem5;
import welrerio.telinkmeshlight.Activity.Symphony.view.mode.ModeItem6;
import welrerio.telinkmeshlight.Activity.Symphony.view.mode.ModeItem7;
import welrerio.telinkmeshlight.Activity.Symphony.view.mode.ModeItem8;
import welrerio.telinkmeshlight.Activity.Symphony.view.mode.ModeItem9;
import welrerio.telinkmeshlight.Activity.Symphony.view.mode.ModeItem10;
import welrerio.telinkmeshlight.COMM.SyncRequestClient;
import welrerio.telinkmeshlight.COMM.status.ScheduleInfo;
import welrerio.telinkmeshlight.COMM.status.ColorStatus;
import welrerio.telinkmeshlight.BaseTabFragment;
import welrerio.telinkmeshlight.net.util.RxSchedulers;

/**
 *  定格模式
 */

public class FixedModeFragment extends BaseTabFragment {


    /**
     * The generated binding class fills these views in onCreateView, and unbinder sets them back
     * to null in onDestroyView.
     */
    @BindView(R.id.lv)
    ListView lv;
    @BindView(R.id.btn_fore)
    Button btn_fore;
    @BindView(R.id.btn_back)
    Button btn_back;
    @BindView(R.id.sb_color)
    SeekBar sb_color;
    @BindView(R.id.sb_light)
    SeekBar sb_light;
    @BindView(R.id.sb_speed)
    SeekBar sb_speed;
    @BindView(R.id.sb_color_back)
    SeekBar sb_color_back;
    @BindView(R.id.sb_light_back)
    SeekBar sb_light_back;
    @BindView(R.id.sb_bulb)
    SeekBar sb_bulb;
    @BindView(R.id.ll_fore)
    LinearLayout ll_fore;
    @BindView(R.id.ll_back)
    LinearLayout ll_back;
    @BindView(R.id.ll_bulb)
    LinearLayout ll_bulb;
    private ModeAdapter adapter;

    /**
     * Chooses which side the palette buttons edit: true writes the foreground color and the
     * sb_color hue bar, false writes the background. fore() and back() keep it in step with the
     * visible panel.
     */
    private boolean foreground = true;
    private ArrayList<ModeItem> modes = new ArrayList<>();
    private SyncRequestClient meshSender;

    /**
     * Last color values sent to the device. A newly selected mode is given these before it starts,
     * so a color set on one mode carries over to the next.
     */
    private int foreColor = Color.RED;
    private int backColor = Color.TRANSPARENT;

    /**
     * Mode currently driven on the strip. It is null until a row is tapped or the device reports a
     * mode, and every path to sendSettings checks or sets it first.
     */
    private ModeItem selectedMode;
    private boolean pendingSelection;

    private Unbinder unbinder;




    public static FixedModeFragment newInstance() {
        return new FixedModeFragment();
    }

    /**
     * -1 tells applyColor to leave the hue bar where it is.
     */
    @OnClick void white(){
        applyColor(0xffffffff, -1);
    }

    /**
     * The second argument is the hue bar progress, stored reversed: the listeners read hue as 359
     * - progress. So 60 here gives hue 299, magenta, and blue's 120 gives 239.
     */
    @OnClick void purple(){
        applyColor(0xffff00ff, 60);
    }

    @OnClick void blue(){
        applyColor(0xff0000ff, 120);
    }

    @OnClick void cyan(){
        applyColor(0xff00ffff, 180);
    }

    @OnClick void green(){
        applyColor(0xff00ff00, 240);
    }

    @OnClick void yellow(){
        applyColor(0xffffff00, 300);
    }

    @OnClick void red(){
        applyColor(0xffff0000, 0);
    }

    /**
     * Switches the panel to foreground editing. It is also called when a mode without a background
     * color is chosen, so the palette cannot target a side that mode lacks.
     */
    @OnClick
    void fore(){
        foreground = true;
        btn_fore.setSelected(true);
        btn_back.setSelected(false);
        ll_fore.setVisibility(View.VISIBLE);
        ll_back.setVisibility(View.GONE);
        sb_color.setVisibility(View.VISIBLE);
        sb_color_back.setVisibility(View.GONE);

    }

    @OnClick void back(){
        foreground = false;
        btn_fore.setSelected(false);
        btn_back.setSelected(true);
        ll_fore.setVisibility(View.GONE);
        ll_back.setVisibility(View.VISIBLE);
        sb_color.setVisibility(View.GONE);
        sb_color_back.setVisibility(View.VISIBLE);

    }


    /**
     * Stores the raw color on the mode but sends a copy built from it by ColorMath.applyBrightness
     * with the light bar as a fraction, so progress 50 passes 0.5. Nothing happens without a
     * selected mode.
     */
    private void applyColor(int rgb, int h){
        if(selectedMode == null)
            return;

        if(foreground){
            selectedMode.setForeColor(rgb);

            if(h != -1) sb_color.setProgress(h);

            foreColor = ColorMath.applyBrightness(rgb, sb_light.getProgress()/100f);

        }else{
            selectedMode.setBackColor(rgb);

            if(h != -1) sb_color_back.setProgress(h);

            backColor = ColorMath.applyBrightness(rgb, sb_light_back.getProgress()/100f);
        }

        sendSettings();
    }


    /**
     * Sends mode id, fore and back colors, speed bar progress and direction, which is 0 for
     * forward and 1 for reverse. Callers must have a non-null selectedMode.
     */
    private void sendSettings(){
        getTabActivity().sendFiveIntCommand(selectedMode.getModeId(), foreColor, backColor, sb_speed.getProgress(), selectedMode.isForward()?0:1);
    }

    /**
     * Disabling also blocks clicks and focus and swaps in the gray track drawable.
     */
    private void setSpeedEnabled(boolean enabled){
        sb_speed.setEnabled(enabled);
        sb_speed.setClickable(enabled);
        sb_speed.setFocusable(enabled);

        Drawable drawable = ResourcesCompat.getDrawable(getResources(), enabled?R.drawable.shape_seek_bar_normal:R.drawable.shape_seek_bar_gray, null);
        // A drawable loaded from resources has no bounds until the next layout. The old bounds are
        // copied over so the track keeps drawing at its current size.
        Rect bounds = sb_speed.getProgressDrawable().getBounds();
        sb_speed.setProgressDrawable(drawable);
        sb_speed.getProgressDrawable().setBounds(bounds);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fixed_mode, container, false);
        // Kept so onDestroyView can clear the bound views.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Releases the mode items, the mesh sender and any running state read. It touches no bound
     * views, which are already unbound by now.
     */
    @Override
    public void onDestroy() {
        for(ModeItem mode : modes)
            mode.release();
        if(meshSender != null)
            meshSender.release();
        if(subscription != null && !subscription.isDisposed())
            subscription.dispose();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared before unbinding so a later visibility change does not start subscribeState
        // against null views.
        viewReady = false;
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initModes runs on every view creation, releasing old items and clearing the selection.
        // The sender is kept across view recreations.
        initSeekBars();
        initModes();
        adapter = new ModeAdapter();
        if(meshSender == null)
            meshSender = new SyncRequestClient();

        lv.setAdapter(adapter);

        btn_fore.setSelected(true);

        // Row tap: stops the previous mode only when it differs, hands the new one the shared
        // colors, starts its preview, limits the controls to what it supports and sends.
        lv.setOnItemClickListener((adapterView, view1, position, l) -> {
            ModeItem item = modes.get(position);

            if(selectedMode == null || selectedMode.equals(item)){
            }else{
                selectedMode.stop();
            }
            selectedMode = item;

            selectedMode.setBackColor(backColor);
            selectedMode.setForeColor(foreColor);
            selectedMode.start();

            // A mode with no background color disables the back tab and returns the panel to
            // foreground.
            if(selectedMode.hasBackColor()){
                btn_back.setEnabled(true);

            }else{
                btn_back.setEnabled(false);
                fore();
            }

            setSpeedEnabled(selectedMode.hasSpeed());

            sendSettings();
        });

        viewReady = true;

        // The state read needs both the views and a visible tab. Whichever of this and
        // setUserVisibleHint happens second starts it.
        if(visibleToUser)
            subscribeState();
    }

    private boolean viewReady = false;
    private boolean visibleToUser = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.visibleToUser = isVisibleToUser;
        if(isVisibleToUser && viewReady){
            subscribeState();
        }
    }

    private Disposable subscription;
    /**
     * Replaces any running read, shows a loading indicator, then asks the device for its settings.
     * When the reported channel is 0x61, both the settings and the sensor data are emitted.
     * Otherwise any current selection is emitted, so the subscriber releases it. Completion or
     * error hides the indicator. Completion also refreshes the list, so getView starts the
     * selected row and stops the others.
     */
    private void subscribeState(){
        if(subscription != null && !subscription.isDisposed())
            subscription.dispose();
        getTabActivity().showLoading("");
        subscription = RxSchedulers.applySchedulers(Observable.create(e -> {
            ScheduleInfo info = meshSender.getSettings(getTabActivity().controlAddress, getTabActivity().getDeviceType());
            if(info.getChannel() == 0x61){

                e.onNext(info);
                e.onNext(meshSender.getSensorData(getTabActivity().controlAddress, getTabActivity().getDeviceType()));

            }else if(selectedMode != null){
                e.onNext(selectedMode);
            }

            e.onComplete();
        })).subscribe(status -> {

            if(status instanceof ScheduleInfo){
                ScheduleInfo info = (ScheduleInfo) status;
                // The brightness field carries a 1-based mode number: 3 selects modes.get(2),
                // which is ModeItem3. The speed bar takes the temperature field.
                selectedMode = modes.get(info.getBrightness() - 1);

                sb_speed.setProgress(info.getTemperature());

                lv.setSelection(info.getBrightness() - 1);

            }else if(status instanceof ColorStatus){
                ColorStatus cs = (ColorStatus) status;

                // Foreground is built from the mode, red and green fields, and background from the
                // blue, warm-white and cold-white fields. Each is split into HSV: value 0.5 sets
                // the light bar to 50, and hue h sets the color bar to 359 - h, so hue 120 gives
                // 239.
                foreColor = Color.rgb(cs.getMode(), cs.getRed(), cs.getGreen());
                float[] hsv = new float[3];
                Color.colorToHSV(foreColor, hsv);
                sb_light.setProgress((int) (hsv[2] * 100));
                sb_color.setProgress(359 - (int) hsv[0]);

                backColor = Color.rgb(cs.getBlue(), cs.getWarmWhite(), cs.getColdWhite());
                Color.colorToHSV(backColor, hsv);
                sb_light_back.setProgress((int) (hsv[2] * 100));
                sb_color_back.setProgress(359 - (int) hsv[0]);

                // Relies on the ScheduleInfo emitted earlier in the same read having set
                // selectedMode. A speed of 0 means forward.
                selectedMode.setBackColor(backColor);
                selectedMode.setForeColor(foreColor);
                selectedMode.setForward(cs.getSpeed() == 0);
                
                if(selectedMode.hasBackColor()){
                    btn_back.setEnabled(true);
                }else{
                    btn_back.setEnabled(false);
                    fore();
                }

                setSpeedEnabled(selectedMode.hasSpeed());

            }else if(status instanceof ModeItem){
                // Reached when the device reports another channel: the current mode is released
                // and the selection cleared.
                if(selectedMode != null) {
                    selectedMode.release();
                    selectedMode = null;
                }
            }

        }, throwable -> getTabActivity().dismissLoading(), () -> {
            getTabActivity().dismissLoading();
            adapter.notifyDataSetChanged();
        });

    }

    /**
     * Each bar acts only when the thumb is released, so a drag sends one command rather than one
     * per step. All bars return early when no mode is selected.
     */
    private void initSeekBars(){
        ll_bulb.setVisibility(View.GONE);

        sb_color.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(selectedMode == null)
                    return;

                // Hue comes from the reversed bar with full saturation. Progress 239 with the
                // light bar at 100 gives hue 120 at full value.
                foreColor = ColorMath.hsvToColor(359 - seekBar.getProgress(), 1d, sb_light.getProgress()/100f);

                if(selectedMode != null) {
                    selectedMode.setForeColor(foreColor);
                }

                sendSettings();


            }
        });

        sb_light.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(selectedMode == null)
                    return;
                float[] hsv = new float[3];
                // Keeps the mode's current hue and saturation and replaces only the value with the
                // bar fraction.
                Color.colorToHSV(selectedMode.getForeColor(), hsv);
                foreColor = ColorMath.hsvToColor(hsv[0], hsv[1], seekBar.getProgress()/100f);

                if(selectedMode != null) {
                    selectedMode.setForeColor(foreColor);
                }

                sendSettings();


            }
        });

        sb_color_back.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(selectedMode == null)
                    return;
                // Same reversed-hue rule as the foreground color bar, using the background light
                // bar.
                backColor = ColorMath.hsvToColor(359 - seekBar.getProgress(), 1d, sb_light_back.getProgress()/100f);

                if(selectedMode != null) {
                    selectedMode.setBackColor(backColor);
                }

                sendSettings();
            }
        });

        sb_light_back.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(selectedMode == null)
                    return;
                float[] hsv = new float[3];
                // Same as the foreground light bar, applied to the mode's background color.
                Color.colorToHSV(selectedMode.getBackColor(), hsv);
                backColor = ColorMath.hsvToColor(hsv[0], hsv[1], seekBar.getProgress()/100f);

                if(selectedMode != null) {
                    selectedMode.setBackColor(backColor);
                }

                sendSettings();
            }
        });


        sb_speed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(selectedMode == null)
                    return;

                // sendSettings reads the speed from the bar itself, so this only resends.
                sendSettings();
            }
        });

    }


    /**
     * Position i in the list holds ModeItem(i+1), which the 1-based mode number from the device
     * relies on. Old items are released before the list is rebuilt.
     */
    private void initModes(){
        for(ModeItem mode : modes)
            mode.release();
        selectedMode = null;
        modes.clear();
        modes.add(new ModeItem1());
        modes.add(new ModeItem2());
        modes.add(new ModeItem3());
        modes.add(new ModeItem4());
        modes.add(new ModeItem5());
        modes.add(new ModeItem6());
        modes.add(new ModeItem7());
        modes.add(new ModeItem8());
        modes.add(new ModeItem9());
        modes.add(new ModeItem10());
    }



    /**
     * Backs the ListView directly with modes, using the position as the id.
     */
    private class ModeAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return modes.size();
        }

        @Override
        public ModeItem getItem(int i) {
            return modes.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, final ViewGroup viewGroup) {
            // A fresh row is inflated on every call and the item is rebound to its strip view. The
            // selected item's preview therefore starts on the current row while all others stop.
            view = View.inflate(getContext(), R.layout.list_item_settled, null);

            StripView sv = (StripView) view.findViewById(R.id.sv);
            final ImageView iv_direction = (ImageView) view.findViewById(R.id.iv_direction);

            final ModeItem item = getItem(i);
            item.setStripView(sv);

            if(item.equals(selectedMode)) {
                item.start();
            } else
                item.stop();

            if(item.hasDirection()){
                iv_direction.setImageResource(item.isForward()?R.drawable.right:R.drawable.left);
                // An arrow tap selects this row's mode the same way a row tap does, and also flips
                // its direction and updates the arrow before sending.
                iv_direction.setOnClickListener(view1 -> {
                    pendingSelection = false;
                    ModeItem modeItem = modes.get(i);
                    if(selectedMode == null || selectedMode.equals(modeItem)){
                    }else{
                        selectedMode.stop();
                    }
                    selectedMode = modeItem;

                    selectedMode.setBackColor(backColor);
                    selectedMode.setForeColor(foreColor);
                    item.setForward(!item.isForward());
                    iv_direction.setImageResource(item.isForward()?R.drawable.right:R.drawable.left);

                    selectedMode.start();

                    if(selectedMode.hasBackColor()){
                        btn_back.setEnabled(true);

                    }else{
                        btn_back.setEnabled(false);
                        fore();
                    }

                    setSpeedEnabled(selectedMode.hasSpeed());

                    pendingSelection = true;

                    sendSettings();

                });

            }else{
                iv_direction.setVisibility(View.INVISIBLE);
            }

            return view;
        }
    }


}
