/*
 * Turns microphone input into colour and spectrum updates for a bound client. onCreate wires
 * AudioLevelMeter's listener, starts ColorCycler, the recorder and an 8-second reset timer, and
 * posts a foreground notification. Each audio callback clamps the level and widens the running
 * bounds, then turns the level into a brightness weight for the cycler's current colour. It sends
 * that colour, the weight and a 128-byte spectrum to the SpectrumCallback set through
 * RecordBinder. onUnbind stops the timer, cycler and recorder and drops the callback.
 */
package welrerio.telinkmeshlight.Record;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.welrerio.telinkmeshlight.R;

import java.util.Timer;
import java.util.TimerTask;

import color.ColorMath;
import welrerio.telinkmeshlight.ActivityTabForLight;
import welrerio.telinkmeshlight.Common.WelrerioLog;
import welrerio.telinkmeshlight.Common.handler.AppUtils;
import welrerio.telinkmeshlight.view.spectrum.Complex;

public class RecordService extends Service {
    private AudioLevelMeter recorder;
    private ColorCycler visualizer;
    private RecordBinder binder;
    private SpectrumCallback listener;

    Timer timer;

    /**
     * maxLevel starts at the top of the clamp range and is pushed down to the lowest level seen,
     * while minLevel starts at the bottom and is pushed up to the highest; setGain and the timer
     * task reset both.
     */
    float maxLevel = 1.2f;
    float minLevel = -0.3f;

    /**
     * Returns the magnitudes of the first n/2 FFT bins, each scaled by 2/n times the second
     * argument; with 512 samples and 62 that factor is 2 * 62 / 512 = 0.2421875. A single sample
     * returns the input array itself.
     */
    public static double[] computeSpectrum(double data[], int log2) {
        int n = data.length;
        if (n == 1) {
            return data;
        }

        Complex cdata[] = new Complex[data.length];

        for (int i = 0; i < n; i++) {
            cdata[i] = new Complex(data[i], 0);
        }

        cdata = fft(cdata);

        double spectrum[] = new double[n / 2];

        for (int i = 0; i < n / 2; i++) {
            spectrum[i] = Math.sqrt(Math.pow(cdata[i].re(), 2) + Math.pow(cdata[i].im(), 2));
            spectrum[i] = spectrum[i] / data.length * 2.0 * log2;
        }

        return spectrum;
    }

    /**
     * Splits the input into even- and odd-indexed elements, transforms each recursively and
     * combines them with twiddle factors e^(-2πik/N).
     */
    public static Complex[] fft(Complex x[]) {
        int N = x.length;

        // base case
        if (N == 1) return new Complex[]{x[0]};

        // radix 2 Cooley-Tukey FFT
        if (N % 2 != 0) {
            // Any length that is not a power of two eventually halves to an odd length above one
            // (6 splits into 3), so such input throws here.
            throw new IllegalArgumentException("n is not a power of 2");
        }

        // fft of even terms
        Complex[] half = new Complex[N / 2];
        for (int k = 0; k < N / 2; k++) half[k] = x[2 * k];
        Complex[] q = fft(half);

        // fft of odd terms
        for (int k = 0; k < N / 2; k++) half[k] = x[2 * k + 1];
        // Refilling half is harmless because the even result q is a separate array returned by the
        // recursive call.
        Complex[] r = fft(half);

        // combine
        Complex[] y = new Complex[N];
        // One product wk * r[k] serves two outputs: added to q[k] for the lower half and
        // subtracted for the upper half.
        for (int k = 0; k < N / 2; k++) {
            double kth = -2 * k * Math.PI / N;
            Complex wk = new Complex(Math.cos(kth), Math.sin(kth));
            y[k] = q[k].plus(wk.times(r[k]));
            y[k + N / 2] = q[k].minus(wk.times(r[k]));
        }
        return y;
    }

    private double maxValue(double[] s) {
        double max = 0;
        for (int i = 0; i < s.length; i++) {
            if (s[i] > max) {
                max = s[i];
            }
        }
        return max;
    }

    /**
     * Returns null when fewer than 1024 samples arrive or any step throws, so callbacks may get
     * null data. Only the first 512 samples are transformed, giving 256 bins of which 128 are
     * kept.
     */
    private byte[] toSpectrumBytes(short[] data) {
        if (data.length < 1024) {
            return null;
        }

        try {
            double[] samples = toDoubleArray(data);

            double[] reS = computeSpectrum(samples, 62);
            //取16~144 128个频谱作为展示

            double[] result = new double[128];
            // Bins 16 to 23 are scaled by 0.2, 24 to 35 by 0.4 and 36 to 47 by 0.6, and any result
            // still below 1280 is then scaled by 0.6.
            for (int k = 16; k < 144; k++) {

                if (k < 24) {
                    result[k - 16] = reS[k] * 0.2;
                } else if (k < 36) {
                    result[k - 16] = reS[k] * 0.4;
                } else if (k < 48) {
                    result[k - 16] = reS[k] * 0.6;
                } else {
                    result[k - 16] = reS[k];
                }

                if (result[k - 16] < 1280) {
                    result[k - 16] = result[k - 16] * 0.6;
                }
            }

            byte[] bs = new byte[128];
            int interval = 1;

            double max = maxValue(result);
            // large spectra are scaled down so the peak fits into a signed byte
            int divisor = max > 16384.0 ? (int) (max / 128.0) + 2 : 128;


            // A peak of 25600 gives divisor 25600 / 128 + 2 = 202 and a top byte of 126. A peak of
            // 16384 keeps divisor 128, so it reaches 128 and is clamped to 127.
            for (int i = 0; i < 128; i++) {
                double chunk = result[i * interval];
                double value = chunk / divisor;
                if (value > 127) {
                    bs[i] = 127;
                } else if (value < -128) {
                    bs[i] = -127;
                } else {

                    bs[i] = (byte) value;
                }
            }


            return bs;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

    }

    /**
     * Resets the level bounds so the next callbacks rebuild them, then passes the value to the
     * recorder if one is running.
     */
    public void setGain(int value) {

        maxLevel = 1.2f;
        minLevel = -0.3f;

        if (recorder != null) {
            recorder.setVolume(value);
        }
    }

    /**
     * Any running timer is cancelled first so only one reset task exists; the new task runs at
     * once and then every 8000 ms.
     */
    public void startTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        TimerTask task = new TimerTask() {

            @Override
            public void run() {

                maxLevel = 1.2f;
                minLevel = -0.3f;
            }
        };

        timer = new Timer();

        timer.schedule(task, 0, 8000);
    }

    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        WelrerioLog.logDebug("录音服务onCreate");

        recorder = new AudioLevelMeter();
        recorder.setListener((recorder, level, data) -> {
            // Callbacks arriving after onUnbind has cleared visualizer are ignored.
            if (visualizer == null) {
                return;
            }
            // Clamping to [-0.3, 1.2], the range the bounds reset to, keeps both bounds inside it.
            if (level < -0.3f) {
                level = -0.3f;
            }
            if (level > 1.2f) {
                level = 1.2f;
            }

            if (maxLevel > level) {
                maxLevel = level;
            }

            if (minLevel < level) {
                minLevel = level;
            }

            // The weight from ColorMath, based on the current bounds, the range 0 to 1 and this
            // level, sets the colour's brightness and is also sent as the callback's gain.
            float weight = ColorMath.mapRange(maxLevel, minLevel, 0, 1, level);

            int color = ColorMath.applyBrightness(visualizer.getCurrentColor(), weight);
            if (listener != null) {
                listener.onSpectrum(color, weight, toSpectrumBytes(data));
            }
        });
        visualizer = new ColorCycler();

        visualizer.startCycling();
        recorder.start();
        startTimer();
        showForegroundNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Stops everything onCreate started except the foreground notification; returning true makes
     * the system call onRebind instead of onBind for later clients.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        stopTimer();
        if (visualizer != null) {
            visualizer.stop();
            visualizer = null;
        }
        if (recorder != null) {
            recorder.stop();
            recorder = null;
        }
        listener = null;
        return true;
    }

    /**
     * On Android O and later a high-importance channel is created on each call; the notification
     * plays the default sound and is shown under id 999.
     */
    private void showForegroundNotification() {
        Intent intent = new Intent(getApplicationContext(), ActivityTabForLight.class);
        Notification.Builder notificationBuilder = new Notification.Builder(getApplicationContext())
                .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                .setContentTitle(AppUtils.getString2(R.string.mic_service_name))
                .setSmallIcon(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT ? R.mipmap.ic_launcher_small : R.mipmap.ic_launcher)
                .setContentText(AppUtils.getString2(R.string.mic_service_content)).setWhen(System.currentTimeMillis());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = AppUtils.getString2(R.string.mic_service_mode);
            String channelId = "com.welrerio.mic.channel";
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("");

            NotificationManager nm = getSystemService(NotificationManager.class);
            nm.createNotificationChannel(channel);
            notificationBuilder.setChannelId(channelId);
        }

        Notification notification = notificationBuilder.build();
        notification.defaults = Notification.DEFAULT_SOUND;
        startForeground(999, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (binder == null) {
            binder = new RecordBinder();
        }
        return binder;
    }

    /**
     * Copies only the first 512 samples; toSpectrumBytes passes at least 1024, so indexing stays
     * in range.
     */
    private double[] toDoubleArray(short[] data) {
        // These are the samples we want
        double[] doubs = new double[512];

        // Fill the new array with the first 512 samples
        for (int i = 0; i < 512; i++) {
            doubs[i] = data[i];
        }
        return doubs;
    }

    /**
     * Forwards client calls to the service; setColors and setMode act on the current cycler, which
     * onUnbind sets to null.
     */
    public class RecordBinder extends Binder {

        public void setGain(int value) {
            RecordService.this.setGain(value);
        }

        public void setColors(int[] colors) {
            visualizer.colors = colors;
        }

        public void setMode(int mode) {
            visualizer.restartCycling(mode);
        }

        public void setCallback(SpectrumCallback listener) {
            RecordService.this.listener = listener;
        }
    }

    /**
     * Receives the brightness-adjusted colour, the weight used for it, and the 128-byte spectrum
     * or null.
     */
    public interface SpectrumCallback {
        void onSpectrum(int color, float gain, byte[] data);
    }
}
