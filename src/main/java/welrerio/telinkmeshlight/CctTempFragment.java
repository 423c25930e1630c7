/*
 * Lets the user set a white light's cold/warm ratio and brightness, and keeps up to five presets
 * of both in PrefsManager. The temperature view's listener, the brightness SeekBar's listener and
 * applyPreset all go through sendColor, which turns the pair into 0..255 warm and cold levels and
 * hands the result to the tab activity, while updateColorTemp repaints the preview. colorTempRatio
 * is the ratio that the listeners, presets and sends all read and write. Device reports arrive on
 * the main thread through EventBus between onStart and onStop and are shown by applyState, after
 * onViewCreated has bound the views.
 */
package welrerio.telinkmeshlight;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.welrerio.telinkmeshlight.R;

import color.BitmapFactoryUtil;
import color.ColorMath;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import welrerio.telinkmeshlight.COMM.SyncRequestClient;
import welrerio.telinkmeshlight.COMM.status.LightState;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.Devices.BaseDevice;
import welrerio.telinkmeshlight.Devices.flags.Toggleable;
import welrerio.telinkmeshlight.view.BorderTextView;
import welrerio.telinkmeshlight.view.CCTTemperatureView;
import com.makeramen.roundedimageview.RoundedImageView;

public class CctTempFragment extends BaseTabFragment {

    private TextView tvfish_cs1;
    private TextView tvfish_cs2;
    private TextView tvfish_cs3;
    private TextView tvfish_cs4;
    private TextView tvfish_cs5;
    private RoundedImageView ivfish_cs1;
    private RoundedImageView ivfish_cs2;
    private RoundedImageView ivfish_cs3;
    private RoundedImageView ivfish_cs4;
    private RoundedImageView ivfish_cs5;
    private View layoutfish_cs1;
    private View layoutfish_cs2;
    private View layoutfish_cs3;
    private View layoutfish_cs4;
    private View layoutfish_cs5;
    private BorderTextView previewColor;
    private CCTTemperatureView temperatureView;
    private TextView lightValue;
    private TextView temperatureValue;
    private SeekBar lightSeekBar;

    /**
     * Whether the auxiliary light is on; it is read from the device in bindViews, flipped by the
     * assist button, and also decides the power icon in sendColor.
     */
    private boolean assistOn;
    private LinearLayout assistLayout;
    private ImageButton assistButton;
    private boolean isCctDevice = false;
    /**
     * Cold share of the white output, 0 meaning all warm and 1 all cold; it starts at the
     * midpoint.
     */
    private float colorTempRatio = 0.5f;
    /**
     * Set by sendColor and not cleared anywhere in this class, so once the user has sent a
     * setting, incoming reports no longer move the controls.
     */
    private boolean ignoreUpdates = false;

    /**
     * Brightness from the last send, report or preset; the assist button uses it to decide whether
     * the power icon shows on.
     */
    private float lastBrightness;

    /**
     * Shows a reported state only when its mode is 0. Example: warmWhite 100 and coldWhite 50 give
     * brightness 150/255 ≈ 0.59, seek progress 150 and ratio 50/150 ≈ 0.33.
     */
    private void applyState(LightState state){
        if (state.mode != 0)
            return;

        if (!ignoreUpdates) {
            float brightness = ((state.warmWhite + state.coldWhite) / 255F);

            // With both channels at 0 there is no ratio to compute, so the temperature controls
            // are left as they are rather than divided by zero.
            if (state.coldWhite + state.warmWhite > 0) {
                float ratio = (state.coldWhite * 1F / (state.coldWhite + state.warmWhite));
                updateColorTemp(ratio);
                temperatureView.setProgress(ratio);
            }

            if (brightness > 0) {
                lightSeekBar.setProgress(Math.round(brightness * 255));
            } else {
                // A report of zero brightness moves the slider to full instead of to 0.
                lightSeekBar.setProgress(0XFF);
            }
            lastBrightness = brightness;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_cct_temp, null);
        return  view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Registration is paired with onStop, so OnGetModeEvent only runs while the fragment is
        // started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop()
    {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // Runs after bindViews because refreshPreset draws into the preset views that bindViews
        // looks up.
        loadPresets();
    }

    private void loadPresets()
    {
        refreshPreset(1,ivfish_cs1,tvfish_cs1);
        refreshPreset(2,ivfish_cs2,tvfish_cs2);
        refreshPreset(3,ivfish_cs3,tvfish_cs3);
        refreshPreset(4,ivfish_cs4,tvfish_cs4);
        refreshPreset(5,ivfish_cs5,tvfish_cs5);
    }


    private void bindViews(View view) {
        assistLayout = (LinearLayout) view.findViewById(R.id.ll_assist);
        assistButton = (ImageButton) view.findViewById(R.id.btn_assist);

        // The first device in the tab activity's list decides whether the assist control is shown;
        // the list must not be empty here.
        BaseDevice nowLight = getTabActivity().getDevices().get(0);
        isCctDevice = nowLight instanceof Toggleable;
        if (isCctDevice) {
            assistLayout.setVisibility(View.VISIBLE);
            assistOn = ((Toggleable)nowLight).isOn();
            updateAssistIcon(assistOn);
        } else {
            assistLayout.setVisibility(View.GONE);
        }

        previewColor = (BorderTextView) view.findViewById(R.id.f_cct_temp_previewColor);
        temperatureView = (CCTTemperatureView) view.findViewById(R.id.f_cct_temp_colorTemperatureView1);
        lightValue = (TextView) view.findViewById(R.id.f_cct_temp_tvLightValue);
        temperatureValue = (TextView) view.findViewById(R.id.f_cct_temp_tvTemperatureValue);
        lightSeekBar = (SeekBar) view.findViewById(R.id.f_cct_temp_seekBarLight);
        // temperatureValue shows the brightness percentage, using integer division: progress 128
        // gives 128*100/255 = 50%.
        temperatureValue.setText("" + lightSeekBar.getProgress() * 100 / 255 + "%");
        tvfish_cs1 = view.findViewById(R.id.f_cct_temp_tvfish_cs1);
        tvfish_cs2 = view.findViewById(R.id.f_cct_temp_tvfish_cs2);
        tvfish_cs3 = view.findViewById(R.id.f_cct_temp_tvfish_cs3);
        tvfish_cs4 = view.findViewById(R.id.f_cct_temp_tvfish_cs4);
        tvfish_cs5 = view.findViewById(R.id.f_cct_temp_tvfish_cs5);

        layoutfish_cs1 = view.findViewById(R.id.f_cct_temp_layoutfish_cs1);
        layoutfish_cs2 = view.findViewById(R.id.f_cct_temp_layoutfish_cs2);
        layoutfish_cs3 = view.findViewById(R.id.f_cct_temp_layoutfish_cs3);
        layoutfish_cs4 = view.findViewById(R.id.f_cct_temp_layoutfish_cs4);
        layoutfish_cs5 = view.findViewById(R.id.f_cct_temp_layoutfish_cs5);

        ivfish_cs1 = view.findViewById(R.id.f_cct_temp_ivfish_cs1);
        ivfish_cs2 = view.findViewById(R.id.f_cct_temp_ivfish_cs2);
        ivfish_cs3 = view.findViewById(R.id.f_cct_temp_ivfish_cs3);
        ivfish_cs4 = view.findViewById(R.id.f_cct_temp_ivfish_cs4);
        ivfish_cs5 = view.findViewById(R.id.f_cct_temp_ivfish_cs5);
        temperatureView.setOnTemperatureListener(temperatureListener);
        lightSeekBar.setOnSeekBarChangeListener(lightSeekListener);

        layoutfish_cs1.setOnClickListener(presetClickListener);
        layoutfish_cs2.setOnClickListener(presetClickListener);
        layoutfish_cs3.setOnClickListener(presetClickListener);
        layoutfish_cs4.setOnClickListener(presetClickListener);
        layoutfish_cs5.setOnClickListener(presetClickListener);
        layoutfish_cs1.setOnLongClickListener(presetLongClickListener);
        layoutfish_cs2.setOnLongClickListener(presetLongClickListener);
        layoutfish_cs3.setOnLongClickListener(presetLongClickListener);
        layoutfish_cs4.setOnLongClickListener(presetLongClickListener);
        layoutfish_cs5.setOnLongClickListener(presetLongClickListener);


        // Sends the new switch state first, then repaints; the power icon stays on while either
        // the main output or the auxiliary light is on.
        assistButton.setOnClickListener(v -> {
            assistOn = !assistOn;
            getTabActivity().sendSwitchState(assistOn);
            updateAssistIcon(assistOn);
            getTabActivity().updatePowerIcon(lastBrightness != 0 || assistOn);
        });
    }

    // Long press stores the current setting into the preset slot
    View.OnLongClickListener presetLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (v.getId() == R.id.f_cct_temp_layoutfish_cs1){
                savePreset(1,ivfish_cs1,tvfish_cs1);
            }else if (v.getId() == R.id.f_cct_temp_layoutfish_cs2){
                savePreset(2,ivfish_cs2,tvfish_cs2);
            }else if (v.getId() == R.id.f_cct_temp_layoutfish_cs3){
                savePreset(3,ivfish_cs3,tvfish_cs3);
            }else if (v.getId() == R.id.f_cct_temp_layoutfish_cs4){
                savePreset(4,ivfish_cs4,tvfish_cs4);
            }else if (v.getId() == R.id.f_cct_temp_layoutfish_cs5){
                savePreset(5,ivfish_cs5,tvfish_cs5);
            }
            // Returning true consumes the long press, so Android does not also deliver a click,
            // and the slot is not applied straight after being saved.
            return true;
        }
    };

    //点击触发效果
    View.OnClickListener presetClickListener = (view) -> {

        int id=0;
        if (view.getId() == R.id.f_cct_temp_layoutfish_cs1){
            id=1;
        }else if (view.getId() == R.id.f_cct_temp_layoutfish_cs2){
            id=2;
        }else if (view.getId() == R.id.f_cct_temp_layoutfish_cs3){
            id=3;
        }else if (view.getId() == R.id.f_cct_temp_layoutfish_cs4){
            id=4;
        }else if (view.getId() == R.id.f_cct_temp_layoutfish_cs5){
            id=5;
        }else
            return;
        applyPreset(id);

    };

    SeekBar.OnSeekBarChangeListener lightSeekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            float brightness = (progress / 255F);
            lightValue.setText(Math.round(brightness * 100) + "%");

            // While dragging, every step is sent with fromUser false; onStopTrackingTouch sends
            // the final value once more with true. Programmatic setProgress calls only update the
            // label.
            if (fromUser) {
                sendColor(colorTempRatio, brightness, false);
                temperatureValue.setText("" + lightSeekBar.getProgress() * 100 / 255 + "%");
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            float brightness = (seekBar.getProgress() / 255F);
            lightValue.setText(Math.round(brightness * 100) + "%");
            sendColor(colorTempRatio, brightness, true);
            temperatureValue.setText("" + lightSeekBar.getProgress() * 100 / 255 + "%");
        }
    };

    CCTTemperatureView.OnTemperatureListener temperatureListener = new CCTTemperatureView.OnTemperatureListener() {
        @Override
        public void onTemperatureChanged(float temperature, boolean fromUser) {
            float brightness = lightSeekBar.getProgress() / 255F;

            // Rounds to the same whole levels that sendColor sends, so the stored ratio matches
            // what the device receives. Example: temperature 0.3 at brightness 0.5 gives levels 89
            // and 38, so the ratio is 38/127 ≈ 0.299. For temperatures in 0..1 and progress of at
            // least 1, one level is always at least 1, so the division cannot be by zero.
            if (brightness > 0.0f) {
                int level_w = Math.round((1 - temperature) * brightness * 255);
                int level_c = Math.round(temperature * brightness * 255);
                colorTempRatio = (level_c * 1.0f) / (level_w + level_c);
            } else {
                // At zero brightness both levels would be 0, so the raw position is kept as the
                // ratio.
                colorTempRatio = temperature;
            }

            updateColorTemp(colorTempRatio);
            sendColor(colorTempRatio, brightness, fromUser);


        }
    };

    private void applyPreset(int which) {
        // -1 is the default for a slot with no saved value; a slot counts as filled only when both
        // keys hold something other than -1.
        float temp = PrefsManager.getInstance().getFloat("F_CCT_TEMP_DIY_PROGRESS_" + which, -1f);
        int light = PrefsManager.getInstance().getInt("F_CCT_TEMP_DIY_LIGHT_" + which, -1);

        if ( temp != -1f && light != -1) {
            colorTempRatio = temp;
            updateColorTemp(temp);

            float brightness = (light / 255F);
            lightValue.setText(Math.round(brightness * 100) + "%");
            // setProgress reaches onProgressChanged with fromUser false, which only updates the
            // label; the actual send happens in sendColor below.
            lightSeekBar.setProgress(light);
            lastBrightness = light;

            temperatureView.setProgress(temp);
            sendColor(temp, brightness, true);



        } else {
            Toast.makeText(getActivity(), R.string.rgbVCtrller_DIY_note, Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * Turns the ratio into whole warm and cold levels and sends the ratio those levels give back.
     * Example: ratio 0.5 at brightness 1 gives 128 and 128. When both are 0 the ratio passed in is
     * sent unchanged. The power icon also counts the auxiliary light for devices that have one.
     */
    private void sendColor(float colorTempRatio, float brightness, boolean fromUser) {
        ignoreUpdates = true;
        int level_w = Math.round((1 - colorTempRatio) * brightness * 255);
        int level_c = Math.round(colorTempRatio * brightness * 255);
        float colorRatio = (level_w + level_c) > 0 ? (level_c * 1.0f) / (level_w + level_c) : colorTempRatio;
        getTabActivity().sendBrightnessTemperature(colorRatio, brightness);
        lastBrightness = brightness;
        getTabActivity().updatePowerIcon(isCctDevice? (brightness != 0 || assistOn) : (brightness != 0));
    }

    private void updateAssistIcon(boolean on) {
        assistButton.setImageResource(on ? R.drawable.auxiliary_light_on:R.drawable.auxiliary_light_off);
    }
    private void updateColorTemp(float ratio) {
        // ratio 0..1 is mapped onto 2800K..6500K
        int temp = ColorMath.kelvinToColor((int) ColorMath.mapRange(0, 1, 2800, 6500, ratio));
        previewColor.setBackgroundColor(temp);
        // Refreshes the brightness percentage too, in the same format as bindViews.
        temperatureValue.setText(""+lightSeekBar.getProgress()*100/255+"%");
    }

    private void refreshPreset(int which, ImageView img, TextView text) {
        float temp = PrefsManager.getInstance().getFloat("F_CCT_TEMP_DIY_PROGRESS_" + which, -1f);
        int light = PrefsManager.getInstance().getInt("F_CCT_TEMP_DIY_LIGHT_" + which, -1);
        // The kelvin value is only used when the slot is filled, so the -1 default never reaches a
        // colour.
        int kelvin = (int) ColorMath.mapRange(0,1, 2800, 6500, temp);
        if ( temp != -1f && light != -1) {
            img.setImageBitmap(BitmapFactoryUtil.createColorBitmap(200, 200, ColorMath.kelvinToColor(kelvin)));
            text.setText(Math.round(((light / 255F) * 100)) + "%");
        } else {
            // An empty slot gets a transparent swatch, and its percentage text is left unchanged.
            img.setImageBitmap(BitmapFactoryUtil.createColorBitmap(200, 200, 0x00000000));
        }
    }

    private void savePreset(int id, ImageView img, TextView text) {
        PrefsManager.getInstance().putFloat("F_CCT_TEMP_DIY_PROGRESS_" + id, colorTempRatio);
        // Brightness is stored as the raw 0..255 progress, and the ratio as the current
        // colorTempRatio, which is the format applyPreset and refreshPreset read back.
        PrefsManager.getInstance().putInt("F_CCT_TEMP_DIY_LIGHT_" + id, lightSeekBar.getProgress());
        refreshPreset(id,img,text);
    }

    //获取手机接收的数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnGetModeEvent(SyncRequestClient.DeviceStatusWrapper data) {
        applyState(data.value);
    }




}
