/*
 * Shows a full-screen dimmed popup for choosing a bead count from 1 to 150 with a seek bar, plus
 * and minus buttons, a cancel text and a calibration button. Every input path goes through
 * setCount, which clamps the value and keeps the seek bar, the number label and currentCount in
 * step. Subclasses get the results through three abstract callbacks: count changed, calibration
 * started and cancelled. The constructor inflates the layout and wires the listeners, so show can
 * be called right after construction, and dismiss does nothing before show.
 */
package welrerio.telinkmeshlight.UserControl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welrerio.telinkmeshlight.R;

public abstract class BeadsCountPopup extends BasePopup {
    PopupWindow popupWindow;
    /**
     * Holds -1 until setCount first runs; pressing plus first makes it 0, which setCount raises to
     * 1.
     */
    int currentCount = -1;
    TextView cancelText;
    SeekBar beadsSeekBar;
    ImageView addButton;
    ImageView reduceButton;
    Button calibrationButton;
    TextView pointsText;

    public BeadsCountPopup(Context context) {
        super(context);

        inflateView(R.layout.pop_symphony_controller_settings);

        bindViews();
    }


    private void bindViews() {
        beadsSeekBar= getView().findViewById(R.id.sb_beadsCount);
        pointsText = getView().findViewById(R.id.tv_points);
        reduceButton = getView().findViewById(R.id.iv_reduce);
        addButton = getView().findViewById(R.id.iv_add);
        reduceButton = getView().findViewById(R.id.iv_reduce);
        cancelText = getView().findViewById(R.id.tv_cancel);
        calibrationButton = getView().findViewById(R.id.btn_startCalibration);



        // The raw increment can step past the bounds, e.g. 150 becomes 151, but setCount clamps it
        // back to 150 and stores that in currentCount before the callback reports it.
        addButton.setOnClickListener(v -> {
            setCount(++currentCount);
            onBeadsCountChanged(currentCount);
        });

        reduceButton.setOnClickListener((v) ->{
            setCount(--currentCount);
            onBeadsCountChanged(currentCount);
        });


        // Cancel closes the popup before notifying the subclass, whereas the calibration button
        // leaves it open.
        cancelText.setOnClickListener((v) -> {
            dismiss();
            onCancel();
        });

        calibrationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCalibrationStart();
            }
        });

        // While dragging, each progress change only updates the label and currentCount; the
        // subclass is told once, when the finger lifts.
        beadsSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setCount(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                onBeadsCountChanged(currentCount);
            }
        });
    }




    public void setCount(int count){
        if (count < 1)
            count = 1;
        if(count > 150)
            count = 150;
        currentCount = count;
        beadsSeekBar.setProgress(count);
        pointsText.setText(currentCount + "");
    }



    public void show(View anchor){
        popupWindow = new PopupWindow(getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(200,0,0,0)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    public void dismiss(){
        if(popupWindow != null)
            popupWindow.dismiss();
    }


    public abstract void onCalibrationStart();

    public abstract void onBeadsCountChanged(int count);

    public abstract void onCancel();
}
