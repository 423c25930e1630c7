/*
 * Presents a full-screen popup for adjusting red, green and blue values with three seek bars and
 * plus/minus buttons, and leaves the reaction to subclasses. Each drag or button press reports the
 * current triple through onColorChanged, and the confirm button reports the final triple through
 * onColorConfirmed before closing. The constructor inflates the layout, wires the views, then
 * seeds the bars from a packed color. show must be called before cancel or confirm can close
 * anything, since it creates popupWindow.
 */
package welrerio.telinkmeshlight.UserControl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welrerio.telinkmeshlight.R;

public abstract class RgbBrightnessPopup extends BasePopup {

    TextView cancelButton,confirmButton;
    /**
     * Null until show runs; each show call builds a new window.
     */
    PopupWindow popupWindow;

    private TextView redValue;
    private TextView greenValue;
    private TextView blueValue;

    private SeekBar redSeekBar;
    private SeekBar greenSeekBar;
    private SeekBar blueSeekBar;

    /**
     * Only the three color channels of rgb are used; alpha is dropped.
     */
    public RgbBrightnessPopup(Context context, int rgb) {
        super(context);
        inflateView(R.layout.pop_trim_rgb_brightness);
        // Views are found through getView(), so the layout must be inflated first.
        initViews();

        // Each channel is 0 to 255; for example 0xFF3366 gives red 255, green 51, blue 102.
        int red = Color.red(rgb);
        int green = Color.green(rgb);
        int blue = Color.blue(rgb);

        // These programmatic changes reach seekBarListener with fromUser false, so they update the
        // number labels but do not fire onColorChanged.
        redSeekBar.setProgress(red);
        greenSeekBar.setProgress(green);
        blueSeekBar.setProgress(blue);
    }

    private void initViews() {
        cancelButton = (TextView) getView().findViewById(R.id.pop_trim_brightness_btnCancel);
        confirmButton = (TextView) getView().findViewById(R.id.pop_trim_brightness_btnConfirm);

        ImageButton btnAugmentR = (ImageButton) getView().findViewById(R.id.pop_trim_brightness_btnAugmentR);
        ImageButton btnAugmentG = (ImageButton) getView().findViewById(R.id.pop_trim_brightness_btnAugmentG);
        ImageButton btnAugmentB = (ImageButton) getView().findViewById(R.id.pop_trim_brightness_btnAugmentB);
        ImageButton btnDecreaseR = (ImageButton) getView().findViewById(R.id.pop_trim_brightness_btnDecreaseR);
        ImageButton btnDecreaseG = (ImageButton) getView().findViewById(R.id.pop_trim_brightness_btnDecreaseG);
        ImageButton btnDecreaseB = (ImageButton) getView().findViewById(R.id.pop_trim_brightness_btnDecreaseB);

        btnAugmentR.setOnClickListener(buttonListener);
        btnAugmentG.setOnClickListener(buttonListener);
        btnAugmentB.setOnClickListener(buttonListener);
        btnDecreaseR.setOnClickListener(buttonListener);
        btnDecreaseG.setOnClickListener(buttonListener);
        btnDecreaseB.setOnClickListener(buttonListener);

        redValue = (TextView) getView().findViewById(R.id.pop_trim_brightness_tvR);
        greenValue = (TextView) getView().findViewById(R.id.pop_trim_brightness_tvG);
        blueValue = (TextView) getView().findViewById(R.id.pop_trim_brightness_tvB);

        redSeekBar = (SeekBar) getView().findViewById(R.id.pop_trim_brightness_seekBarR);
        greenSeekBar = (SeekBar) getView().findViewById(R.id.pop_trim_brightness_seekBarG);
        blueSeekBar = (SeekBar) getView().findViewById(R.id.pop_trim_brightness_seekBarB);

        redSeekBar.setOnSeekBarChangeListener(seekBarListener);
        greenSeekBar.setOnSeekBarChangeListener(seekBarListener);
        blueSeekBar.setOnSeekBarChangeListener(seekBarListener);

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupWindow != null)
                    popupWindow.dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the bars rather than the listener's cached values, so the confirmed triple
                // is what the bars show.
                onColorConfirmed(redSeekBar.getProgress(), greenSeekBar.getProgress(), blueSeekBar.getProgress());
                if (popupWindow != null)
                    popupWindow.dismiss();
            }
        });
    }

    public abstract void onColorConfirmed(int r, int g, int b);

    public abstract void onColorChanged(int r, int g, int b);

    public void show(View parent) {
        // The window fills the parent and is focusable, so it takes touches and key events while
        // shown.
        popupWindow = new PopupWindow(getView(), LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);
        // 设置点击窗口外边窗口消失
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    View.OnClickListener buttonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Steps the matching bar by one. ProgressBar clamps the result to its range, so
            // presses at either end leave the value where it is.
            switch (v.getId()) {
                case R.id.pop_trim_brightness_btnAugmentR:
                    redSeekBar.setProgress(redSeekBar.getProgress() + 1);
                    break;
                case R.id.pop_trim_brightness_btnAugmentG:
                    greenSeekBar.setProgress(greenSeekBar.getProgress() + 1);
                    break;
                case R.id.pop_trim_brightness_btnAugmentB:
                    blueSeekBar.setProgress(blueSeekBar.getProgress() + 1);
                    break;
                case R.id.pop_trim_brightness_btnDecreaseR:
                    redSeekBar.setProgress(redSeekBar.getProgress() - 1);
                    break;
                case R.id.pop_trim_brightness_btnDecreaseG:
                    greenSeekBar.setProgress(greenSeekBar.getProgress() - 1);
                    break;
                case R.id.pop_trim_brightness_btnDecreaseB:
                    blueSeekBar.setProgress(blueSeekBar.getProgress() - 1);
                    break;
                default:
                    break;
            }
            // A setProgress call reports fromUser false, so the seek bar listener stays silent
            // here and this line sends the change instead. It runs even when a press at either end
            // did not move the bar.
            onColorChanged(redSeekBar.getProgress(), greenSeekBar.getProgress(), blueSeekBar.getProgress());
        }
    };

    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        // Last triple seen by the listener; each branch refreshes all three, so a report carries
        // the current value of every bar.
        int red, blue, green;

        {
            red = green = blue = 0;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // The moved bar supplies its new progress and its label is updated; the other two
            // channels are read from their bars.
            switch (seekBar.getId()) {
                case R.id.pop_trim_brightness_seekBarR:
                    redValue.setText(String.valueOf(progress));
                    red = progress;
                    blue = blueSeekBar.getProgress();
                    green = greenSeekBar.getProgress();
                    break;
                case R.id.pop_trim_brightness_seekBarG:
                    greenValue.setText(String.valueOf(progress));
                    red = redSeekBar.getProgress();
                    green = progress;
                    blue = blueSeekBar.getProgress();
                    break;
                case R.id.pop_trim_brightness_seekBarB:
                    blueValue.setText(String.valueOf(progress));
                    red = redSeekBar.getProgress();
                    blue = progress;
                    green = greenSeekBar.getProgress();
                    break;
                default:
                    break;
            }
            // Only drags and taps on the bars report here. Code-driven changes, such as the
            // constructor's seeding and the plus/minus buttons, are reported elsewhere or not at
            // all.
            if (fromUser)
                onColorChanged(red, green, blue);
        }
    };

}
