/*
 * Drives an RGB light from a color wheel, a 0–255 brightness slider, a preview swatch and five
 * preset slots. `currentColor` holds the full-strength color, and the slider scales it through
 * `ColorMath.applyBrightness` before it is shown or passed to `sendHueValue` on the tab activity.
 * Presets live in `PrefsManager` as paired color and light keys per slot, with -2 meaning unset.
 * Device status arrives over `EventBus` only between `onStart` and `onStop`. `onViewCreated` must
 * bind views before slot previews are drawn.
 */
package welrerio.telinkmeshlight;

import android.graphics.Bitmap;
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

import color.ColorMath;

import color.BitmapFactoryUtil;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import welrerio.telinkmeshlight.COMM.SyncRequestClient;
import welrerio.telinkmeshlight.COMM.status.LightState;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.UserControl.RgbBrightnessPopup;
import welrerio.telinkmeshlight.view.HSVColorWheel;
import welrerio.telinkmeshlight.view.RGBView;
import com.makeramen.roundedimageview.RoundedImageView;

public class RgbControlFragment extends BaseTabFragment {
    private HSVColorWheel colorWheel;
    private SeekBar lightSeekBar;
    /**
     * Full-strength color before slider scaling; starts as opaque white, and is what slots save
     * and the picker opens with.
     */
    private int currentColor = 0xFFFFFFFF;
    private View rootLayout;
    private TextView lightValueText;
    private RGBView rgbView;
    /**
     * Set by every user-driven change; once true, incoming device status is applied whatever its
     * mode.
     */
    private boolean userAdjusted = false;
    private TextView fishSlotLabel1;
    private TextView fishSlotLabel2;
    private TextView fishSlotLabel3;
    private TextView fishSlotLabel4;
    private TextView fishSlotLabel5;
    private View fishSlotLayout1;
    private View fishSlotLayout2;
    private View fishSlotLayout3;
    private View fishSlotLayout4;
    private View fishSlotLayout5;
    private RoundedImageView fishSlotImage1;
    private RoundedImageView fishSlotImage2;
    private RoundedImageView fishSlotImage3;
    private RoundedImageView fishSlotImage4;
    private RoundedImageView fishSlotImage5;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params from the container are not applied to the
        // root view.
        View view = inflater.inflate(R.layout.fragment_rgb, null);
        return view;
    }

    /**
     * Copies a reported device color into the wheel, swatch and slider. `setProgress` fires
     * `onProgressChanged` with fromUser false when the value changes, so text and swatch refresh
     * without echoing a send back to the device.
     */
    private void applyLightState(LightState status) {
        this.currentColor = Color.rgb(status.red, status.green, status.blue);
        this.rgbView.setColor(this.currentColor);
        this.colorWheel.setColor(this.currentColor);
        ColorMath.brightnessOf(this.currentColor);
        // Brightness in 0..1 mapped to the slider's 0–255 range, e.g. 0.5 gives 128.
        int progress = Math.round(ColorMath.brightnessOf(this.currentColor) * 255.0F);
        // A zero reading keeps the slider at full brightness
        if (progress == 0) {
            progress = 255;
        }

        this.lightSeekBar.setProgress(progress);
    }

    private void bindViews(View view) {
        this.rootLayout = view.findViewById(R.id.fragment_layout_root);
        this.rgbView = (RGBView)view.findViewById(R.id.f_rgbw_rGBView1);
        this.colorWheel = (HSVColorWheel)view.findViewById(R.id.f_rgbw_hSVColorWheel1);
        this.lightValueText = (TextView)view.findViewById(R.id.f_rgbw_tvLightValue);
        this.lightSeekBar = (SeekBar)view.findViewById(R.id.f_rgbw_seekBarLight);
        this.fishSlotLabel1 = (TextView)view.findViewById(R.id.f_rgbw_tvfish_cs1);
        this.fishSlotLabel2 = (TextView)view.findViewById(R.id.f_rgbw_tvfish_cs2);
        this.fishSlotLabel3 = (TextView)view.findViewById(R.id.f_rgbw_tvfish_cs3);
        this.fishSlotLabel4 = (TextView)view.findViewById(R.id.f_rgbw_tvfish_cs4);
        this.fishSlotLabel5 = (TextView)view.findViewById(R.id.f_rgbw_tvfish_cs5);
        this.fishSlotLayout1 = view.findViewById(R.id.f_rgbw_layoutfish_cs1);
        this.fishSlotLayout2 = view.findViewById(R.id.f_rgbw_layoutfish_cs2);
        this.fishSlotLayout3 = view.findViewById(R.id.f_rgbw_layoutfish_cs3);
        this.fishSlotLayout4 = view.findViewById(R.id.f_rgbw_layoutfish_cs4);
        this.fishSlotLayout5 = view.findViewById(R.id.f_rgbw_layoutfish_cs5);
        this.fishSlotImage1 = (RoundedImageView)view.findViewById(R.id.f_rgbw_ivfish_cs1);
        this.fishSlotImage2 = (RoundedImageView)view.findViewById(R.id.f_rgbw_ivfish_cs2);
        this.fishSlotImage3 = (RoundedImageView)view.findViewById(R.id.f_rgbw_ivfish_cs3);
        this.fishSlotImage4 = (RoundedImageView)view.findViewById(R.id.f_rgbw_ivfish_cs4);
        this.fishSlotImage5 = (RoundedImageView)view.findViewById(R.id.f_rgbw_ivfish_cs5);
        this.colorWheel.setListener(colorWheelListener);
        this.lightSeekBar.setOnSeekBarChangeListener(lightSeekBarListener);
        this.fishSlotLayout1.setOnClickListener(fishSlotClickListener);
        this.fishSlotLayout2.setOnClickListener(fishSlotClickListener);
        this.fishSlotLayout3.setOnClickListener(fishSlotClickListener);
        this.fishSlotLayout4.setOnClickListener(fishSlotClickListener);
        this.fishSlotLayout5.setOnClickListener(fishSlotClickListener);
        this.fishSlotLayout1.setOnLongClickListener(fishSlotLongClickListener);
        this.fishSlotLayout2.setOnLongClickListener(fishSlotLongClickListener);
        this.fishSlotLayout3.setOnLongClickListener(fishSlotLongClickListener);
        this.fishSlotLayout4.setOnLongClickListener(fishSlotLongClickListener);
        this.fishSlotLayout5.setOnLongClickListener(fishSlotLongClickListener);
        this.rgbView.setOnClickListener(fishSlotClickListener);
    }

    /**
     * Restores a saved preset. Either key missing shows a hint toast instead; slots 4 and 5 start
     * this way.
     */
    private void applySavedSlot(int slot) {
        int savedColor = PrefsManager.getInstance().getInt("FRAGMENT_RGB_DIY_COLOR_" + slot, -2);
        int savedLight = PrefsManager.getInstance().getInt("FRAGMENT_RGB_DIY_LIGHT_" + slot, -2);
        if (savedColor != -2 && savedLight != -2) {
            // `currentColor` is set before `setProgress` so the resulting `onProgressChanged`
            // scales the new color, not the old one.
            this.currentColor = savedColor;
            this.lightSeekBar.setProgress(savedLight);
            // Example: a saved light of 128 gives 128/255 ≈ 0.502, shown as 50%.
            float brightness = (float)savedLight / 255.0F;
            this.lightValueText.setText(String.valueOf(Math.round(100.0F * brightness)) + "%");
            this.colorWheel.setColor(savedColor);
            this.colorWheel.setColor(savedColor);
            // The scaled color is what the device receives; the unscaled one stays in
            // `currentColor` and the wheel.
            int rgbColor = ColorMath.applyBrightness(savedColor, brightness);
            this.rgbView.setColor(rgbColor);
            this.getTabActivity().sendHueValue(rgbColor, 0f);
            // A saved light of 0 shows the power icon as off.
            this.getTabActivity().updatePowerIcon(savedLight != 0);
            this.userAdjusted = true;
        } else {
            Toast.makeText(this.getActivity(), R.string.rgbVCtrller_DIY_note, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Seeds slots 1–3 with the ARGB values of `Color.RED`, `Color.GREEN` and `Color.BLUE` at full
     * light. A slot is written only when one of its keys is missing, so user-saved presets
     * survive. Slots 4 and 5 are left empty.
     */
    private void initDefaultSlots() {
        int[] fishSlotDefaultColors = new int[]{-65536, -16711936, -16776961};

        // Runs for i = 1..3, and `i - 1` indexes the three defaults.
        for(int i = 1; i < 4; ++i) {
            int savedColor = PrefsManager.getInstance().getInt("FRAGMENT_RGB_DIY_COLOR_" + i, -2);
            int savedLight = PrefsManager.getInstance().getInt("FRAGMENT_RGB_DIY_LIGHT_" + i, -2);
            if (savedColor == -2 || savedLight == -2) {
                PrefsManager.getInstance().putInt("FRAGMENT_RGB_DIY_COLOR_" + i, fishSlotDefaultColors[i - 1]);
                PrefsManager.getInstance().putInt("FRAGMENT_RGB_DIY_LIGHT_" + i, 255);
            }
        }

    }

    /**
     * Draws a slot's swatch as a 200×200 bitmap. An empty slot gets color 0 and its label text is
     * left untouched.
     */
    private void refreshSlotPreview(int slot, ImageView image, TextView label) {
        int savedColor = PrefsManager.getInstance().getInt("FRAGMENT_RGB_DIY_COLOR_" + slot, -2);
        int savedLight = PrefsManager.getInstance().getInt("FRAGMENT_RGB_DIY_LIGHT_" + slot, -2);
        Bitmap bm;
        if (savedColor != -2 && savedLight != -2) {
            bm = BitmapFactoryUtil.createColorBitmap(200, 200, savedColor);
            image.setImageBitmap(bm);
            // Example: light 255 gives 100%, 64 gives 25%.
            label.setText(String.valueOf(Math.round((float)savedLight / 255.0F * 100.0F)) + "%");
        } else {
            bm = BitmapFactoryUtil.createColorBitmap(200, 200, 0);
            image.setImageBitmap(bm);
        }

    }

    private void openColorPicker() {
        // The popup starts from the unscaled `currentColor`; its two callbacks differ in whether
        // they commit the choice.
        RgbBrightnessPopup diaLog = new RgbBrightnessPopup(this.activity, this.currentColor) {
            @Override
            public void onColorConfirmed(int red, int green, int blue) {
                // The confirmed color becomes the new base color for wheel, swatch and future
                // slider scaling.
                RgbControlFragment.this.currentColor = Color.rgb(red, green, blue);
                RgbControlFragment.this.colorWheel.setColor(RgbControlFragment.this.currentColor);
                RgbControlFragment.this.rgbView.setColor(RgbControlFragment.this.currentColor);

                // The slider is moved to the picked color's own brightness; the resulting
                // `onProgressChanged` (fromUser false) refreshes the swatch with `currentColor`
                // scaled by that value.
                float brightness = ColorMath.brightnessOfRgb(red, green, blue);
                RgbControlFragment.this.lightSeekBar.setProgress(Math.round(brightness * 255.0f));

                // The confirmed color goes to the device unscaled, as `Color.rgb` built it.
                RgbControlFragment.this.getTabActivity().sendHueValue(RgbControlFragment.this.currentColor, 0f);
                RgbControlFragment.this.getTabActivity().updatePowerIcon(true);
                RgbControlFragment.this.userAdjusted = true;
            }

            @Override
            public void onColorChanged(int red, int green, int blue) {
                int previewColor = Color.rgb(red, green, blue);
                RgbControlFragment.this.getTabActivity().sendHueValue(previewColor, 0f);
                RgbControlFragment.this.getTabActivity().updatePowerIcon(true);
                RgbControlFragment.this.userAdjusted = true;
            }
        };
        diaLog.show(this.rootLayout);
    }

    /**
     * Stores the unscaled color and raw slider value, then redraws that slot's swatch and
     * percentage so the change shows at once.
     */
    private void saveSlot(int slot, ImageView image, TextView label) {
        PrefsManager.getInstance().putInt("FRAGMENT_RGB_DIY_COLOR_" + slot, this.currentColor);
        PrefsManager.getInstance().putInt("FRAGMENT_RGB_DIY_LIGHT_" + slot, this.lightSeekBar.getProgress());
        this.refreshSlotPreview(slot, image, label);
    }

    /**
     * Delivered on the main thread, so the view updates here need no extra posting.
     */
    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void OnGetModeEvent(SyncRequestClient.DeviceStatusWrapper event) {
        LightState status = event.value;
        // Device state is taken in mode 0, or once the user has changed the color here
        if (status.mode == 0 || this.userAdjusted) {
            this.applyLightState(status);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with `unregister` in `onStop`, so status events reach this fragment only while it
        // is started.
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
        // Fields must be bound first, since the calls below use the slot views.
        this.bindViews(view);
        // Runs before the previews so that seeded defaults appear on first display.
        this.initDefaultSlots();
        this.refreshSlotPreview(1, this.fishSlotImage1, this.fishSlotLabel1);
        this.refreshSlotPreview(2, this.fishSlotImage2, this.fishSlotLabel2);
        this.refreshSlotPreview(3, this.fishSlotImage3, this.fishSlotLabel3);
        this.refreshSlotPreview(4, this.fishSlotImage4, this.fishSlotLabel4);
        this.refreshSlotPreview(5, this.fishSlotImage5, this.fishSlotLabel5);
    }

    /**
     * A long press saves the current color and brightness into the pressed slot.
     */
    View.OnLongClickListener fishSlotLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (v.getId() == R.id.f_rgbw_layoutfish_cs1) {
                RgbControlFragment.this.saveSlot(1, RgbControlFragment.this.fishSlotImage1, RgbControlFragment.this.fishSlotLabel1);
            } else if (v.getId() == R.id.f_rgbw_layoutfish_cs2) {
                RgbControlFragment.this.saveSlot(2, RgbControlFragment.this.fishSlotImage2, RgbControlFragment.this.fishSlotLabel2);
            } else if (v.getId() == R.id.f_rgbw_layoutfish_cs3) {
                RgbControlFragment.this.saveSlot(3, RgbControlFragment.this.fishSlotImage3, RgbControlFragment.this.fishSlotLabel3);
            } else if (v.getId() == R.id.f_rgbw_layoutfish_cs4) {
                RgbControlFragment.this.saveSlot(4, RgbControlFragment.this.fishSlotImage4, RgbControlFragment.this.fishSlotLabel4);
            } else if (v.getId() == R.id.f_rgbw_layoutfish_cs5) {
                RgbControlFragment.this.saveSlot(5, RgbControlFragment.this.fishSlotImage5, RgbControlFragment.this.fishSlotLabel5);
            }

            // Returning true consumes the press, so the click listener does not also apply the
            // slot.
            return true;
        }
    };
    /**
     * Shared by the five slot layouts and the swatch: a slot tap restores that preset, and a
     * swatch tap opens the color picker.
     */
    View.OnClickListener fishSlotClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.f_rgbw_layoutfish_cs1) {
                RgbControlFragment.this.applySavedSlot(1);
            } else if (v.getId() == R.id.f_rgbw_layoutfish_cs2) {
                RgbControlFragment.this.applySavedSlot(2);
            } else if (v.getId() == R.id.f_rgbw_layoutfish_cs3) {
                RgbControlFragment.this.applySavedSlot(3);
            } else if (v.getId() == R.id.f_rgbw_layoutfish_cs4) {
                RgbControlFragment.this.applySavedSlot(4);
            } else if (v.getId() == R.id.f_rgbw_layoutfish_cs5) {
                RgbControlFragment.this.applySavedSlot(5);
            } else if (v.getId() == R.id.f_rgbw_rGBView1) {
                RgbControlFragment.this.openColorPicker();
            }

        }
    };
    /**
     * Progress 0–255 is the brightness factor applied to `currentColor`.
     */
    SeekBar.OnSeekBarChangeListener lightSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            float lightBrightness = (float)progress / 255.0F;
            // Progress 0 shows the power icon as off.
            RgbControlFragment.this.getTabActivity().updatePowerIcon(lightBrightness != 0.0F);
            int displayColor = ColorMath.applyBrightness(RgbControlFragment.this.currentColor, lightBrightness);
            RgbControlFragment.this.lightValueText.setText(String.valueOf(Math.round(lightBrightness * 100.0F)) + "%");
            RgbControlFragment.this.rgbView.setColor(displayColor);
            // Only drags by the user reach the device. Calls to `setProgress` from device status,
            // presets or the picker only refresh the display, so they are not echoed back.
            if (fromUser) {
                RgbControlFragment.this.getTabActivity().sendHueValue(displayColor, 0f);
                RgbControlFragment.this.userAdjusted = true;
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        // On release the final value is sent again and marked as a user change.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Example: releasing at 191 gives 191/255 ≈ 0.749, shown as 75%.
            float lightBrightness = (float)seekBar.getProgress() / 255.0F;
            RgbControlFragment.this.getTabActivity().updatePowerIcon(lightBrightness != 0.0F);
            int displayColor = ColorMath.applyBrightness(RgbControlFragment.this.currentColor, lightBrightness);
            RgbControlFragment.this.lightValueText.setText(String.valueOf(Math.round(lightBrightness * 100.0F)) + "%");
            RgbControlFragment.this.rgbView.setColor(displayColor);
            RgbControlFragment.this.getTabActivity().sendHueValue(displayColor, 0f);
            RgbControlFragment.this.userAdjusted = true;
        }
    };
    /**
     * The wheel picks hue and saturation at full strength, and the slider's current value supplies
     * brightness.
     */
    HSVColorWheel.ColorChangeListener colorWheelListener = new HSVColorWheel.ColorChangeListener() {
        @Override
        public void onColorChanged(int color, boolean fromUser) {
            // The unscaled wheel color is kept so that later slider moves rescale from it.
            RgbControlFragment.this.currentColor = color;
            float lightBrightness = (float)RgbControlFragment.this.lightSeekBar.getProgress() / 255.0F;
            RgbControlFragment.this.getTabActivity().updatePowerIcon(lightBrightness != 0.0F);
            int displayColor = ColorMath.applyBrightness(color, lightBrightness);
            RgbControlFragment.this.rgbView.setColor(displayColor);
            RgbControlFragment.this.getTabActivity().sendHueValue(displayColor, 0f);
            RgbControlFragment.this.userAdjusted = true;
        }
    };
}
