/*
 * Turns microphone loudness into a level delivered on the main thread. start() replaces any
 * running capture with a new AudioCaptureThread whose listener takes the RMS of each buffer,
 * smooths it, converts it to decibels against reference and maps it to a level. A main-looper
 * Handler then passes that level and a copy of the samples to the LevelCallback. setVolume
 * rescales reference.
 */
package welrerio.telinkmeshlight.Record;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class AudioLevelMeter {
    AudioLevelMeter self = this;
    LevelCallback listener;
    private double offset = 10;
    private double reference = 2500 / Math.pow(10, 4.5);
    private double smoothedPower;
    private double smoothing = 0;
    private int attenuation = 40;
    private AudioCaptureThread capture;
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            float level = msg.arg1 / 10000F;
            short[] samples = (short[]) msg.obj;

            // Read once into a local so the null check and the call see the same listener.
            LevelCallback listener = self.listener;


            if (listener != null) {
                listener.onLevel(self, level, samples);
            }
        }
    };

    public AudioLevelMeter() {
        reference = 2500 / Math.pow(10, 4.5);
        // With the default attenuation of 40, reference is about 0.0791 times 0.01, roughly
        // 0.000791; setVolume(70) gives attenuation 20 and a factor of 0.1 instead.
        reference *= Math.pow(10, -attenuation / 20.0);
    }

    public void setListener(LevelCallback listener) {
        this.listener = listener;
    }

    public void setVolume(int volume) {
        this.attenuation = 90 - volume;

        reference = 2500 / Math.pow(10, 4.5);
        reference *= Math.pow(10, -attenuation / 20.0);
    }

    public void start() {
        // Stopping first keeps only one capture thread feeding this meter.
        stop();

        this.capture = new AudioCaptureThread(new AudioCaptureThread.PcmDataListener() {
            @Override
            public void onSamples(short[] samples) {
                double power = 0;
                for (int i = 0; i < samples.length; i++) {
                    power += samples[i] * samples[i];
                }
                power = Math.sqrt(power / samples.length);
                // With smoothing at 0 the smoothed value is simply the current RMS.
                smoothedPower = smoothedPower * smoothing + (1 - smoothing) * power;
                double decibels = 20 * Math.log10(reference * smoothedPower);
                // Example: an RMS of 1000 gives 20*log10(0.791), about -2.0 dB, and a level of (10
                // - 2.0) / 60, about 0.13; an all-zero buffer gives negative infinity.
                float level = (float) ((offset + decibels) / 60);
                Message message = handler.obtainMessage(0);
                // The level travels as an int scaled by 10000 in arg1 and is divided back in
                // handleMessage, so it keeps four decimal places.
                message.arg1 = (int) (10000 * level);
                // A copy is sent, since the capture buffer is overwritten by the next read.
                message.obj = samples.clone();
                handler.sendMessage(message);
            }
        });
        this.capture.start();
    }

    public void stop() {
        if (capture != null) {
            capture.stop();
            capture = null;
        }
    }

    public interface LevelCallback {
        void onLevel(AudioLevelMeter sender, float level, short[] samples);
    }
}
