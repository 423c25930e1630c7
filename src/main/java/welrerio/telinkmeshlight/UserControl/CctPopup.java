/*
 * Lets the user pick a colour temperature and a brightness in a full-screen dimmed popup, then
 * hands the result to the subclass through onCctConfirm. The constructor inflates the layout and
 * wires the views. Moving the temperature view updates colorRatio, the warm and cool levels and
 * the kelvin label, while the seek bar only updates its percent label. show must run to create the
 * window that dismiss closes, and Confirm reads the stored state plus the seek bar's current
 * progress.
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

import welrerio.telinkmeshlight.view.BorderTextView;
import welrerio.telinkmeshlight.view.CCTTemperatureView;

public abstract class CctPopup extends BasePopup {
    private CCTTemperatureView cctView;
    /**
     * Position on the temperature view, starting at the middle; the label text set in initViews
     * assumes this start value.
     */
    private float colorRatio = 0.5f;
    private int coolLevel = 50;

    public abstract void onCctConfirm(float ratio, float brightness, int warm, int cool);

    public CctPopup(Context context) {
        super(context);
        inflateView(R.layout.pop_mode_seletor_cct);
        initViews();
    }

    private void initViews() {
        this.cctView = (CCTTemperatureView) getView().findViewById(R.id.pop_mode_seletor_cct_colorTemperatureView1);
        BorderTextView w_pre = (BorderTextView) getView().findViewById(R.id.pop_mode_seletor_cct_previewColor);
        this.seekBar = (SeekBar) getView().findViewById(R.id.pop_mode_seletor_cct_seekBarLight);
        this.lightValueText = (TextView) getView().findViewById(R.id.pop_mode_seletor_cct_tvLightValue);
        this.temperatureText = (TextView) getView().findViewById(R.id.pop_mode_seletor_cct_tvTemperatureValue);
        // 4650 is the midpoint of 2800 and 6500, the range the listener maps colorRatio onto, so
        // the label matches the start ratio of 0.5 before any touch.
        this.temperatureText.setText("4650k");
        TextView cancelButton = (TextView) getView().findViewById(R.id.pop_mode_seletor_cct_btnCancel);
        ((TextView) getView().findViewById(R.id.pop_mode_seletor_cct_btnConfirm)).setOnClickListener(this.confirmListener);
        // Confirm and Cancel share one listener, which tells them apart by view id.
        cancelButton.setOnClickListener(this.confirmListener);
        this.seekBar.setOnSeekBarChangeListener(this.seekListener);
        this.cctView.setOnTemperatureListener((value, fromUser) -> {
            float brightnessRatio = ((float) CctPopup.this.seekBar.getProgress()) / 100.0f;
            // At brightness 0 the levels keep their earlier values, but the ratio and label below
            // still update. Example: progress 80 and value 0.25 give warm round(0.75*0.8*100)=60
            // and cool round(0.8*0.25*100)=20.
            if (brightnessRatio > 0.0f) {
                CctPopup.this.warmLevel = Math.round((1.0f - value) * brightnessRatio * 100.0f);
                CctPopup.this.coolLevel = Math.round(brightnessRatio * value * 100.0f);
            }
            CctPopup.this.colorRatio = value;
            CctPopup.this.temperatureText.setText(((int) ColorMath.mapRange(0.0f, 1.0f, 2800.0f, 6500.0f, CctPopup.this.colorRatio)) + "k");
        });
    }

    /**
     * Reverses the split made in the temperature listener: warm 60 and cool 20 give 20/80 = 0.25.
     * The sum is an int but the division is float, so both levels at 0 give NaN, not an exception.
     */
    public static float calcRatio(int warmLevel, int coolLevel) {
        return (float) coolLevel / (warmLevel + coolLevel);
    }

    private SeekBar seekBar;
    private TextView lightValueText;
    private TextView temperatureText;
    private PopupWindow popupWindow;
    private int warmLevel = 50;
    View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.pop_mode_seletor_cct_btnConfirm) {
                CctPopup.this.dismiss();
                // The warm and cool levels reflect the brightness at the last temperature change,
                // while the brightness argument reads the seek bar now. The popup closes before
                // the callback runs.
                onCctConfirm(CctPopup.this.colorRatio, ((float) CctPopup.this.seekBar.getProgress()) / 100.0f, CctPopup.this.warmLevel, CctPopup.this.coolLevel);
            } else if (v.getId() == R.id.pop_mode_seletor_cct_btnCancel) {
                CctPopup.this.dismiss();
            }
        }
    };
    SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            CctPopup.this.lightValueText.setText(String.valueOf(progress) + "%");
        }
    };

    public void dismiss() {
        if (this.popupWindow != null) {
            this.popupWindow.dismiss();
        }
    }

    public void show(View v) {
        // Each call builds a new window and replaces the field, so dismiss closes only the most
        // recent one.
        this.popupWindow = new PopupWindow(getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // Black at alpha 200 of 255 dims whatever lies behind the popup.
        this.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setFocusable(true);
        this.popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
    }
}
