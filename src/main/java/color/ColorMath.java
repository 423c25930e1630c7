package color;

import android.graphics.Color;

/**
 * Colour maths for the control screens: HSV value (brightness) of a colour, HSV to colour,
 * black-body colour of a Kelvin temperature and a linear range map.
 */
public class ColorMath {

    /**
     * Keeps hue, saturation and alpha and sets the HSV value to brightness (0..1).
     */
    public static int applyBrightness(int color, float brightness) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = Math.max(0f, Math.min(1f, brightness));
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /**
     * HSV value of the colour, 0..1.
     */
    public static float brightnessOf(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return hsv[2];
    }

    public static float brightnessOfRgb(int r, int g, int b) {
        return brightnessOf(Color.rgb(r, g, b));
    }

    /**
     * h in degrees (0..360), s and v 0..1.
     */
    public static int hsvToColor(double h, double s, double v) {
        return Color.HSVToColor(new float[]{(float) h, (float) s, (float) v});
    }

    public static int rgbToColor(int r, int g, int b) {
        return Color.rgb(r, g, b);
    }

    /**
     * Approximate RGB of a black body at the given temperature (1000..40000 K).
     */
    public static int kelvinToColor(int kelvin) {
        double t = Math.max(1000, Math.min(40000, kelvin)) / 100.0;
        double r, g, b;
        if (t <= 66) {
            r = 255;
            g = 99.4708025861 * Math.log(t) - 161.1195681661;
        } else {
            r = 329.698727446 * Math.pow(t - 60, -0.1332047592);
            g = 288.1221695283 * Math.pow(t - 60, -0.0755148492);
        }
        if (t >= 66) {
            b = 255;
        } else if (t <= 19) {
            b = 0;
        } else {
            b = 138.5177312231 * Math.log(t - 10) - 305.0447927307;
        }
        return Color.rgb(clamp(r), clamp(g), clamp(b));
    }

    private static int clamp(double v) {
        return (int) Math.round(Math.max(0, Math.min(255, v)));
    }

    /**
     * Maps value linearly from [inMin, inMax] onto [outMin, outMax], without clamping.
     */
    public static float mapRange(float inMin, float inMax, float outMin, float outMax, float value) {
        return outMin + (value - inMin) * (outMax - outMin) / (inMax - inMin);
    }
}
