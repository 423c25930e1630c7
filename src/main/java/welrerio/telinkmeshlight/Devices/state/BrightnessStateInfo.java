/*
 * State item holding just a brightness fraction parsed from the raw brightness byte; it renders an
 * OFF label or a rounded-up percentage and reports no colour scale.
 */
package welrerio.telinkmeshlight.Devices.state;

import android.content.Context;

import com.welrerio.telinkmeshlight.R;

import welrerio.telinkmeshlight.COMM.status.StateItem;

public class BrightnessStateInfo extends StateItem {
    public float brightness = 0;

    public BrightnessStateInfo(StateData state) {
        super(state);
    }

    public static BrightnessStateInfo fromRawBrightness(StateData state) {
        BrightnessStateInfo info = new BrightnessStateInfo(state);
        // Masking with 0xFF reads the signed byte as 0–255, so raw 50 gives 0.5 and the title
        // shows 50%.
        info.brightness = (state.brightnessRaw & 0xFF) / 100.0f;
        return info;
    }

    @Override
    public String getTitle(Context context) {
        if (!isActive()) {
            return context.getString(R.string.txt_OFF);
        }
        int percent = (int) Math.ceil(brightness * 100);
        return percent + "%";
    }

    @Override
    public float getScale() {
        return -1;
    }
}
