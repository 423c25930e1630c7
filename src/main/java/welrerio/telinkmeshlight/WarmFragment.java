/*
 * Fragment for a warm-light device's brightness. It has a wheel whose angle folds onto 0..1, off
 * and full buttons, and an auxiliary-light toggle. Each brightness change repaints a yellow
 * preview and a percentage, then sends a 0..255 level command through the tab activity and
 * refreshes its power icon. EventBus status events, received between onStart and onStop, repaint
 * only the preview. Events with a nonzero mode are ignored until the user has changed the
 * brightness here.
 */
package welrerio.telinkmeshlight;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welrerio.telinkmeshlight.R;

import color.ColorMath;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import welrerio.telinkmeshlight.COMM.SyncRequestClient;
import welrerio.telinkmeshlight.COMM.status.LightState;
import welrerio.telinkmeshlight.Devices.BaseDevice;
import welrerio.telinkmeshlight.Devices.device.traits.ColorCapable;
import welrerio.telinkmeshlight.Devices.flags.Toggleable;
import welrerio.telinkmeshlight.view.BorderTextView;
import welrerio.telinkmeshlight.view.HSVBrightnessWheel;

public class WarmFragment extends BaseTabFragment {
    HSVBrightnessWheel colorWheel;
    BorderTextView colorPreview;
    TextView lightValueText;
    ImageButton warmButton;
    ImageButton blackButton;

    private LinearLayout assistLayout;
    private ImageButton assistButton;

    /**
     * Local copy of the auxiliary light's switch state; it is read from the device when the view
     * is created and flipped on each toggle press.
     */
    private boolean assistOn;
    /**
     * The last brightness sent, from 0 to 1. It stays 0 until applyBrightness runs and feeds the
     * power icon when the toggle is pressed.
     */
    private float brightness;

    private boolean isAssistDevice = false;
    private boolean isAssistVisible = false;

    public WarmFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_warm, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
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


        assistLayout = view.findViewById(R.id.ll_assist);
        assistButton = view.findViewById(R.id.btn_assist);

        // The first device of the tab activity decides the layout, so the device list must not be
        // empty.
        BaseDevice d = getTabActivity().getDevices().get(0);
        isAssistDevice = d instanceof Toggleable;
        // The toggle is shown only for Toggleable devices whose control is not ColorCapable. A
        // Toggleable color device keeps the layout's own visibility but still reads its switch
        // state.
        isAssistVisible = !(d.getControl() instanceof ColorCapable);

        if (isAssistDevice) {
            if (isAssistVisible)
                assistLayout.setVisibility(View.VISIBLE);

            assistOn = ((Toggleable) d).isOn();
            updateAssistIcon(assistOn);
        } else {
            assistLayout.setVisibility(View.GONE);
        }


        colorWheel = view.findViewById(R.id.f_warm_hSVCoolColor);
        colorPreview = view.findViewById(R.id.f_warm_tvColorPrivew);
        lightValueText = view.findViewById(R.id.f_warm_tvLightValue);
        blackButton = view.findViewById(R.id.f_warm_imgbtnBlack);
        warmButton = view.findViewById(R.id.f_warm_imgbtnWarm);


        colorWheel.setListener((value, end) -> {
            // The wheel runs 0..360; both halves map onto 0..1.
            if (value > 180) {
                // Angles past 180 are mirrored: 270 becomes 90, giving lightness 0.5, and 360
                // becomes 0.
                value = 180 - (value - 180);
            }
            float lightness = value / 180.0f;
            updatePreview(lightness);
            applyBrightness(lightness);
        });

        // Off sets the wheel to 0 and sends level 0. The full button sets 180 and sends 255.
        blackButton.setOnClickListener(v -> {
            colorWheel.setAngle(0);
            updatePreview(0.0f);
            applyBrightness(0.0f);
        });

        warmButton.setOnClickListener(v -> {
            colorWheel.setAngle(180);
            updatePreview(1.0f);
            applyBrightness(1.0f);
        });

        // The new switch state is sent first. The power icon stays on while either the brightness
        // or the auxiliary light is on.
        assistButton.setOnClickListener(v -> {
            assistOn = !assistOn;
            getTabActivity().sendSwitchState(assistOn);

            updateAssistIcon(assistOn);
            getTabActivity().updatePowerIcon(brightness != 0f || assistOn);
        });


    }

    private void updateAssistIcon(boolean assistOn) {
        assistButton.setImageResource(assistOn ? R.drawable.auxiliary_light_on : R.drawable.auxiliary_light_off);
    }

    private void updatePreview(float lightness) {
        int c = ColorMath.applyBrightness(Color.YELLOW, lightness);
        colorPreview.setBackgroundColor(c);
        // The cast truncates, so 0.999 shows "99%".
        lightValueText.setText(String.valueOf((int) (lightness * 100)) + "%");
    }

    /**
     * Set by the first brightness the user sends and never cleared. It gates status events with a
     * nonzero mode.
     */
    private boolean userTouched = false;

    private void applyBrightness(final float brightness) {
        this.brightness = brightness;
        userTouched = true;
        // The cast truncates: brightness 0.5 gives level 127, and 1.0 gives 255.
        int br = ((int) (brightness * 255));
        getTabActivity().sendLevelCommand(br);
        if (isAssistDevice) {
            getTabActivity().updatePowerIcon(br != 0 || assistOn);
        } else {
            getTabActivity().updatePowerIcon(br != 0);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnGetModeEvent(SyncRequestClient.DeviceStatusWrapper event) {
        LightState status = event.value;
        if (status.mode != 0) {
            if (userTouched) applyMode(status);
        } else {
            applyMode(status);
        }

    }

    private void applyMode(LightState status) {
        // Reported status repaints only the preview and text. The wheel angle and the stored
        // brightness are not changed.
        float lightness = status.brightness / 255.0f;
        updatePreview(lightness);
    }

}
