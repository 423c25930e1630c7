/*
 * Drives a single-channel light from a wheel: the wheel angle is folded into a 0..1 brightness,
 * which either goes to the tab activity as a full-cold temperature command or as a plain 0..255
 * level, depending on the device type read in bindViews. Two buttons jump straight to off and
 * full. While the fragment is started, EventBus delivers device reports on the main thread, and
 * updatePreview shows their warm-white level as a white swatch and a percentage.
 */
package welrerio.telinkmeshlight;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welrerio.telinkmeshlight.R;

import color.ColorMath;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import welrerio.telinkmeshlight.COMM.SyncRequestClient;
import welrerio.telinkmeshlight.COMM.status.LightState;
import welrerio.telinkmeshlight.Devices.device.DeviceTypeFactory;
import welrerio.telinkmeshlight.view.BorderTextView;
import welrerio.telinkmeshlight.view.HSVBrightnessWheel;

public class CoolFragment extends BaseTabFragment {
    BorderTextView previewColor;
    HSVBrightnessWheel colorWheel;
    TextView lightValue;
    ImageButton blackButton;
    ImageButton warmButton;
    /**
     * Chosen once per view from the device type; it selects between the two send paths in
     * setBrightness.
     */
    boolean coolMode = false;

    /**
     * Set on the first local change; after that, reports are shown whatever their mode.
     */
    private boolean lightTouched = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cool, null);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart()
    {
        super.onStart();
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
    }

    private void bindViews(View view) {
        coolMode = DeviceTypeFactory.create(getTabActivity().getDeviceType()).isTypeA();
        colorWheel = (HSVBrightnessWheel) view.findViewById(R.id.f_cool_hSVCoolColor);
        previewColor = (BorderTextView) view.findViewById(R.id.f_cool_tvColorPrivew);
        lightValue = (TextView) view.findViewById(R.id.f_cool_tvLightValue);
        blackButton = (ImageButton) view.findViewById(R.id.f_cool_imgbtnBlack);
        warmButton = (ImageButton) view.findViewById(R.id.f_cool_imgbtnWarm);

        colorWheel.setListener((angle, fromUser) -> {
            // angles past 180 fold back so both halves of the wheel span 0..1
            if (angle > 180) angle = 180-(angle-180);
            float brightness = angle / 180F;
            setBrightness(brightness);
            // Changes the user makes are sent but not previewed here; the preview follows the
            // device reports instead.
            if (!fromUser) {
                updatePreview(brightness);
            }
        });

        blackButton.setOnClickListener(v -> {
            colorWheel.setAngle(0);
            updatePreview(0F);
            setBrightness(0f);
        });

        warmButton.setOnClickListener(v -> {
            colorWheel.setAngle(180);
            updatePreview(1f);
            setBrightness(1f);
        });
    }

    private void updatePreview(float brightness) {
        // -1 as an ARGB int is opaque white, so the swatch is white scaled by brightness. The
        // percentage is truncated: 0.999 shows 99%.
        int color = ColorMath.applyBrightness(-1, brightness);
        previewColor.setBackgroundColor(color);
        lightValue.setText("" + ((int) (brightness * 100)) + "%");
    }

    private void setBrightness(float brightness) {
        lightTouched = true;
        // Truncates, so 0.5 becomes level 127; only an exact 0 turns the power icon off.
        int level = (int) (brightness * 255);
        getTabActivity().updatePowerIcon(level != 0);

        if (coolMode) {
            // A ratio of 1 asks for all cold channel at the given brightness.
            getTabActivity().sendBrightnessTemperature(1f, brightness);
        } else {
            getTabActivity().sendLevelCommand(level);
        }
    }

    //获取手机接收的数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnGetModeEvent(SyncRequestClient.DeviceStatusWrapper data) {

        LightState state = data.value;

        // Before any local change, only mode-0 reports update the preview.
        if (state.mode != 0 && !lightTouched)
            return;

        updatePreview(state.warmWhite / 255f);
    }
}
