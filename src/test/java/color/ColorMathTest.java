package color;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import welrerio.telinkmeshlight.COMM.Protocol.LightCommands;

@RunWith(RobolectricTestRunner.class)
public class ColorMathTest {

    /** Brightness changes the HSV value only, and reads back as set. */
    @Test
    public void brightnessKeepsHue() {
        int dim = ColorMath.applyBrightness(Color.rgb(255, 128, 0), 0.5f);
        assertEquals(0.5f, ColorMath.brightnessOf(dim), 0.01f);
        assertEquals(dim, ColorMath.applyBrightness(dim, 0.5f));
        float[] hsv = new float[3];
        Color.colorToHSV(dim, hsv);
        assertEquals(30f, hsv[0], 1f);
        assertEquals(1f, hsv[1], 0.01f);
        // the white slider: a grey of brightness p gives p back
        assertEquals(0.3f, ColorMath.brightnessOf(ColorMath.applyBrightness(Color.WHITE, 0.3f)), 0.01f);
        assertEquals(Color.rgb(0, 255, 0), ColorMath.hsvToColor(120, 1, 1));
    }

    /** Warm temperatures are red-heavy, the cold end is near white. */
    @Test
    public void kelvinColours() {
        int warm = ColorMath.kelvinToColor(2800);
        int cold = ColorMath.kelvinToColor(6500);
        assertEquals(255, Color.red(warm));
        assertTrue(Color.blue(warm) < Color.green(warm));
        assertTrue(Color.blue(warm) < Color.blue(cold));
        assertTrue(Color.red(cold) > 240 && Color.green(cold) > 240 && Color.blue(cold) > 240);
    }

    /** mapRange is linear, also over a falling range, as the white level byte uses it. */
    @Test
    public void mapRangeDrivesWhiteLevel() {
        assertEquals(4650f, ColorMath.mapRange(0, 1, 2800, 6500, 0.5f), 0.01f);
        assertEquals(0.25f, ColorMath.mapRange(100, 0, 0, 1, 75), 0.001f);
        assertArrayEquals(new byte[]{4, 2, 1, 3}, LightCommands.buildWhiteLevel(2, 1f, 3, 4));
        assertArrayEquals(new byte[]{4, 2, (byte) 255, 3}, LightCommands.buildWhiteLevel(2, 0f, 3, 4));
    }
}
