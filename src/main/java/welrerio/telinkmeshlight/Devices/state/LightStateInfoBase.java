/*
 * Turns the raw brightness, mode and value bytes of a StateData into a brightness fraction, a
 * colour mode, a packed colour and a temperature. StateFactory picks a factory by status code:
 * fromBrightness reads brightness only, and the other two decode mode and colour the same way.
 * getTitle shows OFF or the brightness percentage; getScale returns the packed colour as a float
 * in RGB and CCT modes, else -1.
 */
package welrerio.telinkmeshlight.Devices.state;

import android.content.Context;

import com.welrerio.telinkmeshlight.R;

import color.ColorMath;
import welrerio.telinkmeshlight.COMM.status.StateItem;

public class LightStateInfoBase extends StateItem {
    public float brightness = 0;
    public DeviceStateModeType mode = DeviceStateModeType.DeviceStateModeType_RGB;
    /**
     * Packed colour from ColorMath, or -1 when no colour was decoded (brightness-only parsing,
     * Dynamic or Other mode).
     */
    public int colorValue;
    public int temperature;

    public enum DeviceStateModeType {
        DeviceStateModeType_RGB(0),
        DeviceStateModeType_CCT(1),
        DeviceStateModeType_Dynamic(2),
        DeviceStateModeType_Other(3);

        int value;

        DeviceStateModeType(int value) {
            this.value = value;
        }

        /**
         * Maps a 0–3 code to its constant; any other value falls back to RGB.
         */
        public static DeviceStateModeType fromValue(int value) {
            for (DeviceStateModeType type : DeviceStateModeType.values()) {
                if (value == type.getValue()) {
                    return type;
                }
            }
            return DeviceStateModeType_RGB;
        }

        public int getValue() {
            return value;
        }
    }

    public LightStateInfoBase(StateData state) {
        super(state);
    }

    public static LightStateInfoBase fromBrightness(StateData state) {
        LightStateInfoBase info = new LightStateInfoBase(state);
        info.brightness = (state.brightnessRaw & 0xFF) / 100.0f;
        // -1 marks no colour; since mode stays at its RGB default, getScale returns -1.0 for this
        // item.
        info.colorValue = -1;
        return info;
    }

    public static LightStateInfoBase parseStateWithMode(StateData state) {
        LightStateInfoBase info = new LightStateInfoBase(state);
        info.brightness = (state.brightnessRaw & 0xFF) / 100.0f;

        // The top two bits of the mode byte pick the mode; raw 0x80 gives 2, Dynamic, which leaves
        // the colour at -1.
        DeviceStateModeType mode = DeviceStateModeType.fromValue((state.modeRaw & 0xC0) >> 6);
        info.mode = mode;

        int colorValue = -1;

        if (mode == DeviceStateModeType.DeviceStateModeType_RGB) {

            // Hue spans 0–360 over the unsigned value byte, so 128 gives about 180.7 degrees; the
            // low six bits of the mode byte give saturation, 63 meaning 1.0.
            float hue = (((float) ((long) (state.valueRaw & 0xFF)) / 255.0f) * 360.0f);


            long intMode = (long) state.modeRaw & 0x3f;
            float sat = ((float) intMode / 63.0f);

            colorValue = ColorMath.hsvToColor(hue, sat, 1.0);

        } else if (mode == DeviceStateModeType.DeviceStateModeType_CCT) {

            // Values above 100, read unsigned, are clamped in the passed StateData itself, so the
            // caller's object is changed too.
            if ((state.valueRaw & 0xFF) > 100) {
                state.valueRaw = 100;
            }

            info.temperature = state.valueRaw & 0xFF;
            // The clamped 0–100 value goes to mapRange with bounds 0–100 and 2800–6500, and the
            // result is truncated to an int before kelvinToColor.
            colorValue = ColorMath.kelvinToColor((int) ColorMath.mapRange(0.0f, 100.0f, 2800.0f, 6500.0f, state.valueRaw));
        }

        info.colorValue = colorValue;

        return info;
    }


    // Parses brightness/mode/value bytes
    public static LightStateInfoBase parseStateFromBytes(StateData state) {
        LightStateInfoBase info = new LightStateInfoBase(state);

        info.brightness = (state.brightnessRaw & 0xFF) / 100.0f;
        DeviceStateModeType mode = DeviceStateModeType.fromValue((state.modeRaw & 0xC0) >> 6);
        info.mode = mode;

        int colorValue = -1;

        if (mode == DeviceStateModeType.DeviceStateModeType_RGB) {
            float hue = ((state.valueRaw & 0xFF) / 255.0f) * 360.0f;
            int sat = (state.modeRaw & 0x3F);
            float saturation = (sat / 63.0f);
            colorValue = ColorMath.hsvToColor(hue, saturation, 1.0);
        } else if (mode == DeviceStateModeType.DeviceStateModeType_CCT) {
            if ((state.valueRaw & 0xFF) > 100) {
                state.valueRaw = 100;
            }

            info.temperature = state.valueRaw & 0xFF;

            colorValue = ColorMath.kelvinToColor((int) ColorMath.mapRange(0.0f, 100.0f, 2800.0f, 6500.0f, state.valueRaw));
        }

        info.colorValue = colorValue;
        return info;
    }

    @Override
    public String getTitle(Context context) {
        if (!isActive())
            return context.getString(R.string.txt_OFF);

        return (int) Math.ceil(brightness * 100) + "%";
    }

    @Override
    public float getScale() {
        if (mode == DeviceStateModeType.DeviceStateModeType_RGB ||
                mode == DeviceStateModeType.DeviceStateModeType_CCT) {
            return (float) colorValue;
        }
        return -1;
    }
}
