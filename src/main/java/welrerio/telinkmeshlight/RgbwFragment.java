/*
 * Fragment for picking an RGBW light's color and brightness. It offers a hue wheel, a 0..255
 * brightness SeekBar, a preview view and five preset slots, each stored in PrefsManager as a color
 * key and a light key suffixed 1 to 5. Every input sets currentColor, and that value chooses the
 * command sent through the tab activity: 0 sends a level command, Color.WHITE a color-temperature
 * command, and any other color sendBrightness with the color scaled by the SeekBar. EventBus
 * status events, received between onStart and onStop, repaint the controls. modeSet becomes true
 * once the user sends a command here; until then, status with a nonzero mode is ignored.
 */
package welrerio.telinkmeshlight;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import welrerio.telinkmeshlight.Devices.WritingControlType;
import welrerio.telinkmeshlight.UserControl.RgbBrightnessPopup;
import welrerio.telinkmeshlight.view.HSVUnitizeColorWheel;
import welrerio.telinkmeshlight.view.RGBView;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * 供RGBW调色使用
 */
public class RgbwFragment extends BaseTabFragment {

    /**
     * Anchor view for the color picker popup.
     */
    private View rootLayout;
    private RGBView rgbView;
    private HSVUnitizeColorWheel colorWheel;
    private TextView lightValueText;
    private SeekBar lightSeekBar;
    private TextView tvCs1;
    private TextView tvCs2;
    private TextView tvCs3;
    private TextView tvCs4;
    private TextView tvCs5;

    private View layoutCs1;
    private View layoutCs2;
    private View layoutCs3;
    private View layoutCs4;
    private View layoutCs5;

    private RoundedImageView ivCs1;
    private RoundedImageView ivCs2;
    private RoundedImageView ivCs3;
    private RoundedImageView ivCs4;
    private RoundedImageView ivCs5;

    /**
     * Set by every path that sends a command and never cleared. It gates OnGetModeEvent for
     * nonzero modes.
     */
    private boolean modeSet = false;

    // 0 selects the level command, Color.WHITE the white command; any other value is an RGB color.
    private int currentColor = -1;

    public RgbwFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so the inflater does not apply its root
        // layout_* attributes.
        return inflater.inflate(R.layout.fragment_rgbw, null);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Status events arrive only while the fragment is started. The subscriber runs on the main
        // thread, so it may touch views directly.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootLayout = view.findViewById(R.id.fragment_layout_root);

        rgbView = view.findViewById(R.id.f_rgbw_rGBView1);
        colorWheel = view.findViewById(R.id.f_rgbw_hSVColorWheel1);
        lightValueText = view.findViewById(R.id.f_rgbw_tvLightValue);
        lightSeekBar = view.findViewById(R.id.f_rgbw_seekBarLight);

        tvCs1 = view.findViewById(R.id.f_rgbw_tvfish_cs1);
        tvCs2 = view.findViewById(R.id.f_rgbw_tvfish_cs2);
        tvCs3 = view.findViewById(R.id.f_rgbw_tvfish_cs3);
        tvCs4 = view.findViewById(R.id.f_rgbw_tvfish_cs4);
        tvCs5 = view.findViewById(R.id.f_rgbw_tvfish_cs5);

        layoutCs1 = view.findViewById(R.id.f_rgbw_layoutfish_cs1);
        layoutCs2 = view.findViewById(R.id.f_rgbw_layoutfish_cs2);
        layoutCs3 = view.findViewById(R.id.f_rgbw_layoutfish_cs3);
        layoutCs4 = view.findViewById(R.id.f_rgbw_layoutfish_cs4);
        layoutCs5 = view.findViewById(R.id.f_rgbw_layoutfish_cs5);

        ivCs1 = view.findViewById(R.id.f_rgbw_ivfish_cs1);
        ivCs2 = view.findViewById(R.id.f_rgbw_ivfish_cs2);
        ivCs3 = view.findViewById(R.id.f_rgbw_ivfish_cs3);
        ivCs4 = view.findViewById(R.id.f_rgbw_ivfish_cs4);
        ivCs5 = view.findViewById(R.id.f_rgbw_ivfish_cs5);

        colorWheel.setListener(wheelListener);

        lightSeekBar.setOnSeekBarChangeListener(seekBarListener);

        layoutCs1.setOnClickListener(diyClickListener);
        layoutCs2.setOnClickListener(diyClickListener);
        layoutCs3.setOnClickListener(diyClickListener);
        layoutCs4.setOnClickListener(diyClickListener);
        layoutCs5.setOnClickListener(diyClickListener);

        layoutCs1.setOnLongClickListener(diyLongClickListener);
        layoutCs2.setOnLongClickListener(diyLongClickListener);
        layoutCs3.setOnLongClickListener(diyLongClickListener);
        layoutCs4.setOnLongClickListener(diyLongClickListener);
        layoutCs5.setOnLongClickListener(diyLongClickListener);

        // The preview view shares the slot click listener; its id opens the color picker instead
        // of loading a slot.
        rgbView.setOnClickListener(diyClickListener);

        // Defaults must be written before the slots are painted, so that slots 1 to 3 show red,
        // green and blue on first use.
        initDiyDefaults();

        refreshDiySlot(1, ivCs1, tvCs1);
        refreshDiySlot(2, ivCs2, tvCs2);
        refreshDiySlot(3, ivCs3, tvCs3);
        refreshDiySlot(4, ivCs4, tvCs4);
        refreshDiySlot(5, ivCs5, tvCs5);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnGetModeEvent(SyncRequestClient.DeviceStatusWrapper event) {
        LightState status = event.value;
        if (status.mode != 0) {
            if (modeSet) applyModeState(status);
        } else {
            applyModeState(status);
        }

    }

    /**
     * Chooses level or color display from the device's control type and the reported channels.
     * Every branch ends in setProgress, which fires onProgressChanged with fromUser false when the
     * value changes; that repaints the text and preview but sends nothing and leaves modeSet
     * alone.
     */
    private void applyModeState(LightState status) {
        WritingControlType type = getTabActivity().getWritingControlType();

        // Warm light mode: use brightness level for the SeekBar.
        if (type == WritingControlType.WritingControlType_DIM_WARM
                || type == WritingControlType.WritingControlType_CCT) {
            currentColor = 0;
            rgbView.setColor(Color.BLACK);
            colorWheel.setColor(currentColor);

            // The reported brightness is used directly as the 0..255 bar position.
            lightSeekBar.setProgress(status.brightness);
            return;
        }

        // Level only: brightness set while all RGB channels are zero.
        if (status.brightness != 0 && status.red == 0 && status.green == 0 && status.blue == 0) {
            currentColor = 0;
            rgbView.setColor(Color.BLACK);
            colorWheel.setColor(currentColor);
            lightSeekBar.setProgress(status.brightness);
            return;
        }

        // Color mode: show the RGB color and derive the SeekBar position from its brightness.
        int c = Color.rgb(status.red, status.green, status.blue);
        currentColor = c;
        rgbView.setColor(c);

        colorWheel.setColor(c);

        ColorMath.brightnessOf(currentColor);
        // The color's brightness factor is scaled by 255 and rounded; a factor of 0.5 gives
        // Math.round(127.5) = 128.
        int progress = Math.round(ColorMath.brightnessOf(currentColor) * 255);
        // A black color reaches this branch when brightness is also 0, because the level branch
        // needs brightness above 0. Its factor gives 0, so the bar is set to full 255 instead.
        if (progress == 0) progress = 255;
        lightSeekBar.setProgress(progress);
    }

    /**
     * Wheel picks set currentColor and send at once, using the current SeekBar position as
     * brightness.
     */
    HSVUnitizeColorWheel.WheelListener wheelListener = new HSVUnitizeColorWheel.WheelListener() {

        @Override
        public void onWhiteSelected(boolean end) {
            currentColor = Color.WHITE;
            // Progress 128 gives lightness 0.502, and the white is scaled by that before it is
            // sent as a color temperature.
            float lightness = lightSeekBar.getProgress() / 255.0f;
            int bl = ColorMath.applyBrightness(currentColor, lightness);
            rgbView.setColor(bl);

            getTabActivity().updatePowerIcon(lightness != 0);

            RgbwFragment.this.getTabActivity().sendColorTemperaturePercent(bl);
            modeSet = true;
        }

        @Override
        public void onColorSelected(int color, boolean end) {
            currentColor = color;

            float lightness = lightSeekBar.getProgress() / 255.0f;
            getTabActivity().updatePowerIcon(lightness != 0);
            int bl = ColorMath.applyBrightness(currentColor, lightness);
            rgbView.setColor(bl);

            // The color sent is already scaled by the bar, not the raw wheel color.
            RgbwFragment.this.getTabActivity().sendBrightness(bl);
            modeSet = true;
        }

        @Override
        public void onBlackSelected(boolean end) {
            // 0 switches the fragment into level mode: the preview turns black and the bar's
            // progress is sent as a level.
            currentColor = 0;

            rgbView.setColor(Color.BLACK);

            RgbwFragment.this.getTabActivity().sendLevelCommand(lightSeekBar.getProgress());

            getTabActivity().updatePowerIcon(lightSeekBar.getProgress() != 0);
            modeSet = true;
        }
    };

    /**
     * Both callbacks compute the same percentage; progress 128 gives 0.502, shown as
     * Math.round(50.2) = "50%".
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            final float percent = progress / 255.0f;

            getTabActivity().updatePowerIcon(percent != 0);


            // The preview and text update on every change, including programmatic ones. Commands
            // go out only when fromUser is true, and the early returns skip setting modeSet.
            if (currentColor == 0) {
                rgbView.setColor(Color.BLACK);
                lightValueText.setText(Math.round(percent * 100) + "%");
                if (!fromUser) return;
                RgbwFragment.this.getTabActivity().sendLevelCommand(progress);
            } else {
                int bl = ColorMath.applyBrightness(currentColor, percent);
                lightValueText.setText(Math.round(percent * 100) + "%");
                rgbView.setColor(bl);

                if (!fromUser) return;
                // currentColor starts at -1, which is the int value of Color.WHITE, so before any
                // selection the bar sends color-temperature commands.
                if (currentColor == Color.WHITE) {
                    RgbwFragment.this.getTabActivity().sendColorTemperaturePercent(ColorMath.applyBrightness(Color.WHITE, percent));
                } else {
                    RgbwFragment.this.getTabActivity().sendBrightness(bl);
                }
            }
            modeSet = true;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        // When the drag ends, the final position is sent once more by the same color rule as
        // onProgressChanged.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            final int progress = seekBar.getProgress();
            final float percent = progress / 255.0f;

            getTabActivity().updatePowerIcon(percent != 0);

            if (currentColor == 0) {
                rgbView.setColor(Color.BLACK);
                lightValueText.setText(Math.round(percent * 100) + "%");
                RgbwFragment.this.getTabActivity().sendLevelCommand(progress);
            } else {
                int bl = ColorMath.applyBrightness(currentColor, percent);
                lightValueText.setText(Math.round(percent * 100) + "%");
                rgbView.setColor(bl);

                if (currentColor == Color.WHITE) {
                    final int pp = seekBar.getProgress();
                    final float p = pp / 255.0f;
                    bl = ColorMath.applyBrightness(Color.WHITE, p);
                    RgbwFragment.this.getTabActivity().sendColorTemperaturePercent(bl);
                } else {
                    RgbwFragment.this.getTabActivity().sendBrightness(bl);
                }
            }
            modeSet = true;
        }
    };

    /**
     * Maps each slot layout to slot number 1 to 5. Unknown ids are ignored.
     */
    View.OnClickListener diyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = 0;
            if (v.getId() == R.id.f_rgbw_layoutfish_cs1) {
                id = 1;
            } else if (v.getId() == R.id.f_rgbw_layoutfish_cs2) {
                id = 2;
            } else if (v.getId() == R.id.f_rgbw_layoutfish_cs3) {
                id = 3;
            } else if (v.getId() == R.id.f_rgbw_layoutfish_cs4) {
                id = 4;
            } else if (v.getId() == R.id.f_rgbw_layoutfish_cs5) {
                id = 5;
            } else if (v.getId() == R.id.f_rgbw_rGBView1) {
                openColorPicker();
                return;
            } else {
                return;
            }
            applyDiyColor(id);

        }
    };

    /**
     * -2 marks an unset key; both the color and the light must be stored before the slot is
     * applied. currentColor is assigned before setProgress, so the programmatic onProgressChanged
     * it triggers already previews the slot's color.
     */
    private void applyDiyColor(int id) {
        int color = PrefsManager.getInstance().getInt("FRAGMENT_RGB_UNITIZE_DIY_COLOR_" + id, -2);
        int light = PrefsManager.getInstance().getInt("FRAGMENT_RGB_UNITIZE_DIY_LIGHT_" + id, -2);
        if (color != -2 && light != -2) {
            currentColor = color;
            lightSeekBar.setProgress(light);

            float percent = light / 255.0f;
            lightValueText.setText(Math.round(percent * 100) + "%");
            colorWheel.setColor(color);

            // A stored color of 0 is a level-mode slot, so the stored light is sent as a level.
            if (color == 0) {
                RgbwFragment.this.getTabActivity().sendLevelCommand(light);
                modeSet = true;
                rgbView.setColor(Color.BLACK);
            } else {
                colorWheel.setColor(color);
                int bl = ColorMath.applyBrightness(color, percent);
                rgbView.setColor(bl);

                if (color == Color.WHITE) {
                    RgbwFragment.this.getTabActivity().sendColorTemperaturePercent(bl);
                } else {
                    RgbwFragment.this.getTabActivity().sendBrightness(bl);
                }
                modeSet = true;
            }

        } else {
            // A slot with no stored values only shows a note.
            Toast.makeText(getActivity(), R.string.rgbVCtrller_DIY_note, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes red, green and blue at full light into slots 1 to 3, but only where either key is
     * missing. Slots 4 and 5 stay unset until a long press saves them.
     */
    private void initDiyDefaults() {
        int[] defaultColors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 1; i < 4; i++) {
            int color = PrefsManager.getInstance().getInt("FRAGMENT_RGB_UNITIZE_DIY_COLOR_" + i, -2);
            int light = PrefsManager.getInstance().getInt("FRAGMENT_RGB_UNITIZE_DIY_LIGHT_" + i, -2);
            if (color == -2 || light == -2) {
                PrefsManager.getInstance().putInt("FRAGMENT_RGB_UNITIZE_DIY_COLOR_" + i, defaultColors[i - 1]);
                PrefsManager.getInstance().putInt("FRAGMENT_RGB_UNITIZE_DIY_LIGHT_" + i, 255);
            }
        }
    }

    /**
     * Paints one slot's thumbnail and percentage; light 255 shows "100%".
     */
    private void refreshDiySlot(int id, ImageView view, TextView textView) {
        int color = PrefsManager.getInstance().getInt("FRAGMENT_RGB_UNITIZE_DIY_COLOR_" + id, -2);
        int light = PrefsManager.getInstance().getInt("FRAGMENT_RGB_UNITIZE_DIY_LIGHT_" + id, -2);
        if (color != -2 && light != -2) {
            if (color == 0) {
                // Level-mode slots have no RGB color, so a fixed warm tint stands in for their
                // thumbnail.
                view.setImageBitmap(BitmapFactoryUtil.createColorBitmap(200, 200, Color.rgb(255, 197, 143)));
                textView.setText(String.valueOf(Math.round(light / 255.0f * 100)) + "%");
            } else {
                view.setImageBitmap(BitmapFactoryUtil.createColorBitmap(200, 200, color));
                textView.setText(String.valueOf(Math.round(light / 255.0f * 100)) + "%");
            }

        } else {
            // An unset slot gets a fully transparent bitmap, and its text is left unchanged.
            view.setImageBitmap(BitmapFactoryUtil.createColorBitmap(200, 200, 0));// empty
        }
    }


    /**
     * A long press overwrites the pressed slot with the current state. Returning true consumes the
     * press.
     */
    View.OnLongClickListener diyLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (v.getId() == R.id.f_rgbw_layoutfish_cs1) {
                saveDiySlot(1, ivCs1, tvCs1);
            } else if (v.getId() == R.id.f_rgbw_layoutfish_cs2) {
                saveDiySlot(2, ivCs2, tvCs2);
            } else if (v.getId() == R.id.f_rgbw_layoutfish_cs3) {
                saveDiySlot(3, ivCs3, tvCs3);
            } else if (v.getId() == R.id.f_rgbw_layoutfish_cs4) {
                saveDiySlot(4, ivCs4, tvCs4);
            } else if (v.getId() == R.id.f_rgbw_layoutfish_cs5) {
                saveDiySlot(5, ivCs5, tvCs5);
            }

            return true;
        }
    };

    /**
     * Stores the current mode value (0, white or an RGB color) with the bar position, then
     * repaints the slot from what was stored.
     */
    private void saveDiySlot(int ii, ImageView diyView, TextView diyTextView) {
        PrefsManager.getInstance().putInt("FRAGMENT_RGB_UNITIZE_DIY_COLOR_" + ii, currentColor);
        PrefsManager.getInstance().putInt("FRAGMENT_RGB_UNITIZE_DIY_LIGHT_" + ii, lightSeekBar.getProgress());
        refreshDiySlot(ii, diyView, diyTextView);
    }


    /**
     * The popup starts from currentColor and is anchored on rootLayout. Both callbacks send the
     * color unscaled through sendBrightness.
     */
    private void openColorPicker() {
        RgbBrightnessPopup popup = new RgbBrightnessPopup(activity, currentColor) {
            @Override
            public void onColorConfirmed(int r, int g, int b) {
                currentColor = Color.rgb(r, g, b);
                colorWheel.setColor(currentColor);
                rgbView.setColor(currentColor);
                // The bar follows the confirmed color's own brightness factor, scaled to 0..255.
                lightSeekBar.setProgress(Math.round(ColorMath.brightnessOfRgb(r, g, b) * 255));
                getTabActivity().sendBrightness(currentColor);
                modeSet = true;
            }

            @Override
            public void onColorChanged(int r, int g, int b) {
                // Live changes only send and record the color. The wheel, preview and bar are
                // updated only on confirm.
                currentColor = Color.rgb(r, g, b);
                getTabActivity().sendBrightness(currentColor);
                modeSet = true;
            }
        };

        popup.show(rootLayout);
    }

}
