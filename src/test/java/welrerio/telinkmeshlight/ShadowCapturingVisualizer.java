package welrerio.telinkmeshlight;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

/**
 * Robolectric's Visualizer answers no capture size range (null) and a capture rate of 0; a device
 * answers 128..1024 bytes at up to 20 captures a second. Keeps the visualizer that was given a
 * capture listener last, so a test can hand it audio data.
 */
@Implements(Visualizer.class)
public class ShadowCapturingVisualizer extends ShadowVisualizer {
    public static ShadowVisualizer latest;

    @Implementation
    protected static int[] getCaptureSizeRange() {
        return new int[]{128, 1024};
    }

    @Implementation
    protected static int getMaxCaptureRate() {
        return 20000;
    }

    @Implementation
    @Override
    protected int setDataCaptureListener(Visualizer.OnDataCaptureListener listener, int rate, boolean waveform, boolean fft) {
        latest = this;
        return super.setDataCaptureListener(listener, rate, waveform, fft);
    }
}
