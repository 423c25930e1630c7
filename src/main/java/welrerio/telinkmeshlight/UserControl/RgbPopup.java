/*
 * Lets the user pick a colour on an HSV wheel and scale it with a brightness slider in a dimmed
 * full-screen popup, reporting red, green and blue through onRgbConfirm. The wheel listener stores
 * its value in selectedHue. Both the wheel and slider listeners pass that value to
 * ColorMath.applyBrightness to refresh the RGBView preview. Confirm repeats the same calculation
 * with the slider's current progress and splits the result into channels.
 */
package welrerio.telinkmeshlight.UserControl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welrerio.telinkmeshlight.R;

import color.ColorMath;

import welrerio.telinkmeshlight.view.HSVColorWheel;
import welrerio.telinkmeshlight.view.RGBView;

public abstract class RgbPopup extends BasePopup {
    HSVColorWheel colorWheel;
    /**
     * Holds the int last reported by the wheel. It starts at -1 and is passed as is to
     * applyBrightness if Confirm is pressed before the wheel moves.
     */
    int selectedHue = -1;
    SeekBar brightnessSeekBar;
    TextView brightnessText;
    RGBView rgbView;
    PopupWindow popupWindow;

    public abstract void onRgbConfirm(int red, int green, int blue);

    public RgbPopup(Context context) {
        super(context);
        inflateView(R.layout.pop_mode_seletor_rgb);
        initViews();
    }

    private void initViews() {
        this.colorWheel = (HSVColorWheel) getView().findViewById(R.id.pop_mode_seletor_rgb_hSVColorWheel1);
        this.rgbView = (RGBView) getView().findViewById(R.id.pop_mode_seletor_rgb_rGBView1);
        this.brightnessSeekBar = (SeekBar) getView().findViewById(R.id.pop_mode_seletor_rgb_seekBarLight);
        this.brightnessText = (TextView) getView().findViewById(R.id.pop_mode_seletor_rgb_tvLightValue);
        TextView cancelButton = (TextView) getView().findViewById(R.id.pop_mode_seletor_rgb_btnCancel);
        ((TextView) getView().findViewById(R.id.pop_mode_seletor_rgb_btnConfirm)).setOnClickListener(this.confirmListener);
        cancelButton.setOnClickListener(this.confirmListener);
        this.brightnessSeekBar.setOnSeekBarChangeListener(this.seekListener);
        this.colorWheel.setListener(new HSVColorWheel.ColorChangeListener() {
            @Override
            public void onColorChanged(int value, boolean moveByUsr) {
                RgbPopup.this.selectedHue = value;
                // The brightness factor is the slider progress as a fraction: progress 40 gives
                // 0.4.
                int color = ColorMath.applyBrightness(RgbPopup.this.selectedHue, ((float) RgbPopup.this.brightnessSeekBar.getProgress()) / 100.0f);
                RgbPopup.this.applyColor(color);
            }
        });
    }

    /**
     * Takes an Integer, so the int results are boxed. Only the red, green and blue channels reach
     * the preview.
     */
    private void applyColor(Integer color) {
        this.rgbView.setRgb(Color.red(color), Color.green(color), Color.blue(color));
    }

    View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.pop_mode_seletor_rgb_btnConfirm) {
                RgbPopup.this.dismiss();
                // The colour is worked out again from selectedHue and the slider when Confirm is
                // pressed; the preview is not read back.
                int color = ColorMath.applyBrightness(RgbPopup.this.selectedHue, ((float) RgbPopup.this.brightnessSeekBar.getProgress()) / 100.0f);
                onRgbConfirm(Color.red(color), Color.green(color), Color.blue(color));
            } else if (v.getId() == R.id.pop_mode_seletor_rgb_btnCancel) {
                RgbPopup.this.dismiss();
            }
        }
    };
    SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags refresh the label and the preview; a setProgress call from code
            // changes neither.
            if (fromUser) {
                int color = ColorMath.applyBrightness(RgbPopup.this.selectedHue, ((float) progress) / 100.0f);
                RgbPopup.this.brightnessText.setText(String.valueOf(progress) + "%");
                RgbPopup.this.applyColor(color);
            }
        }
    };

    /**
     * Takes a View visibility constant such as View.GONE. A hidden slider keeps its progress, so
     * Confirm still scales the colour by it.
     */
    public void setBrightnessVisible(int visible) {
        this.brightnessSeekBar.setVisibility(visible);
        this.brightnessText.setVisibility(visible);
        // The static caption is found here by id rather than kept in a field.
        getView().findViewById(R.id.pop_mode_seletor_rgb_tvLight).setVisibility(visible);
    }

    public void dismiss() {
        if (this.popupWindow != null) {
            this.popupWindow.dismiss();
        }
    }

    public void show(View v) {
        this.popupWindow = new PopupWindow(getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setFocusable(true);
        this.popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
    }
}
