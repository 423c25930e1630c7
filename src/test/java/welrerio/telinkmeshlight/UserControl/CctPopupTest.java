/*
 * Builds a CctPopup on a bare BaseActivity with onCctConfirm overridden to record its four
 * arguments. The popup's view is laid out at 1048x1920, the brightness bar is set to 80, the
 * temperature view is tapped a quarter of the way along and confirm is pressed. The asserts then
 * check the ratio, the brightness and the warm and cool parts.
 */
package welrerio.telinkmeshlight.UserControl;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.welrerio.telinkmeshlight.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import welrerio.telinkmeshlight.Activity.BaseActivity;

/**
 * The colour-temperature popup of the light control screen: its layout holds the views it looks up,
 * and a touch on the temperature bar plus the brightness bar reach onCctConfirm.
 */
@RunWith(RobolectricTestRunner.class)
public class CctPopupTest {

    @Test
    public void cctPopupReportsTheTouchedTemperatureAndBrightness() {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        float[] got = new float[4];
        CctPopup popup = new CctPopup(host) {
            @Override
            public void onCctConfirm(float ratio, float brightness, int warm, int cool) {
                got[0] = ratio;
                got[1] = brightness;
                got[2] = warm;
                got[3] = cool;
            }
        };
        View root = popup.getView();
        // The view is never attached to a window, so it is measured and laid out by hand; without
        // this every width and height is 0.
        root.measure(View.MeasureSpec.makeMeasureSpec(1048, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1048, 1920);
        ((SeekBar) root.findViewById(R.id.pop_mode_seletor_cct_seekBarLight)).setProgress(80);
        View cct = root.findViewById(R.id.pop_mode_seletor_cct_colorTemperatureView1);
        // The tap x assumes the track runs from r to width minus r: at width 1000 and height 100,
        // x = 50 + 0.25 * 900 = 275.
        float r = cct.getHeight() / 2f;
        // a quarter of the way from warm to cool
        float x = r + 0.25f * (cct.getWidth() - 2 * r);
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_UP is sent, with no ACTION_DOWN before it.
        cct.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, r, 0));
        root.findViewById(R.id.pop_mode_seletor_cct_btnConfirm).performClick();

        assertEquals(0.25f, got[0], 0.001f);
        assertEquals(0.8f, got[1], 0.001f);
        // With brightness 80 and ratio 0.25, warm is 80 * 0.75 = 60 and cool is 80 * 0.25 = 20.
        assertEquals(60, (int) got[2]);
        assertEquals(20, (int) got[3]);
    }
}
