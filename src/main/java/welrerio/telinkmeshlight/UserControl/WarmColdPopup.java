/*
 * Lets the user set the brightness of a warm or cool white through an angle wheel in a dimmed
 * full-screen popup, reporting a 0..1 ratio through onBrightnessConfirm. The mode passed to the
 * constructor picks the wheel image and the preview's base colour. Mode 2 selects the cool wheel
 * with -1 as the base; any other value selects the warm wheel with yellow. Each angle change folds
 * the angle, stores brightnessRatio and repaints the preview and the percent label. Confirm sends
 * the stored ratio.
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
import android.widget.TextView;

import com.welrerio.telinkmeshlight.R;

import color.ColorMath;

import welrerio.telinkmeshlight.view.BorderTextView;
import welrerio.telinkmeshlight.view.HSVBrightnessWheel;

public abstract class WarmColdPopup extends BasePopup {
    private HSVBrightnessWheel brightnessWheel;
    /**
     * Read in initViews and again on every angle change; only the value 2 is treated specially.
     */
    private int mode;
    BorderTextView previewView;
    private PopupWindow popupWindow;

    public abstract void onBrightnessConfirm(float brightness);

    public WarmColdPopup(Context context, int mode) {
        super(context);
        this.mode = mode;
        inflateView(R.layout.pop_mode_seletor_warm_cold);
        initViews();
    }

    private void initViews() {
        this.brightnessWheel = (HSVBrightnessWheel) getView().findViewById(R.id.pop_mode_seletor_warm_hSVCoolColor);
        this.previewView = (BorderTextView) getView().findViewById(R.id.pop_mode_seletor_warm_tvColorPrivew);
        if (this.mode == 2) {
            this.brightnessWheel.set_wheelImgRecID(R.drawable.hsv_coolcolor_wheel);
            this.previewView.setBackgroundColor(-1);
        } else {
            this.brightnessWheel.set_wheelImgRecID(R.drawable.hsv_warm_wheel);
            this.previewView.setBackgroundColor(Color.YELLOW);
        }
        this.brightnessText = (TextView) getView().findViewById(R.id.pop_mode_seletor_warm_tvLightValue);
        TextView cancelButton = (TextView) getView().findViewById(R.id.pop_mode_seletor_warm_btnCancel);
        ((TextView) getView().findViewById(R.id.pop_mode_seletor_warm_btnConfirm)).setOnClickListener(this.confirmListener);
        cancelButton.setOnClickListener(this.confirmListener);
        // Set before the listener is registered, so this start angle fires no callback. 180
        // matches brightnessRatio's start value of 1.0.
        this.brightnessWheel.setAngle(180);
        this.brightnessWheel.setListener(new HSVBrightnessWheel.AngleChangeListener() {
            @Override
            public void onAngleChanged(int value, boolean moveByUsr) {
                int baseColor;
                // Fold the angle so that 180 is full brightness on both sides of the wheel
                if (value > 180) {
                    int half = value - 180;
                    value = 180 - half;
                }
                // Example: angle 270 folds to 90 and gives 0.5, and angle 180 gives 1.0.
                WarmColdPopup.this.brightnessRatio = ((float) value) / 180.0f;
                if (WarmColdPopup.this.mode == 2) {
                    baseColor = -1;
                } else {
                    baseColor = Color.YELLOW;
                }
                WarmColdPopup.this.previewView.setBackgroundColor(ColorMath.applyBrightness(baseColor, WarmColdPopup.this.brightnessRatio));
                // The cast truncates: angle 91 gives 0.5055..., which shows as 50%.
                WarmColdPopup.this.brightnessText.setText(String.valueOf((int) (WarmColdPopup.this.brightnessRatio * 100.0f)) + "%");
            }
        });
    }
    /**
     * Starts at full brightness to match the start angle of 180, so confirming without touching
     * the wheel sends 1.0.
     */
    float brightnessRatio = 1.0f;
    TextView brightnessText;
    View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.pop_mode_seletor_warm_btnConfirm) {
                WarmColdPopup.this.dismiss();
                // The exact ratio is sent, not the truncated percent shown in the label.
                onBrightnessConfirm(WarmColdPopup.this.brightnessRatio);
            } else if (v.getId() == R.id.pop_mode_seletor_warm_btnCancel) {
                WarmColdPopup.this.dismiss();
            }
        }
    };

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
