/*
 * Plays an audio file from a content URI with MediaPlayer and turns Visualizer FFT data into color
 * frames for a VisualizerListener. play() resets and prepares the player, and startPlayback()
 * starts it, creates the Visualizer once and starts a handler chain that picks a random scene
 * color. Each FFT capture scales that color's brightness by a thresholded bin-0 magnitude and
 * calls onFrame. On completion the state becomes 5, which calls startPlayback again. stop() pauses
 * and clears scene and track, which also ends the color chain.
 */
package welrerio.telinkmeshlight.Record;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.widget.Toast;

import androidx.annotation.Nullable;

import color.ColorMath;

import java.util.Random;

import welrerio.telinkmeshlight.Common.WelrerioLightApplication;
import welrerio.telinkmeshlight.data.model.NamePair;
import welrerio.telinkmeshlight.data.model.ParamSet;

public class MusicVisualizerPlayer {
    private final Context context;
    private ParamSet scene;
    private NamePair track;
    @Nullable
    private Visualizer visualizer;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(WelrerioLightApplication.getMainHandler().getLooper()) {
        // Each what-4 message picks a random color from the scene's values and schedules the next
        // pick; the delay range depends on the scene index.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 4) {
                ParamSet s = scene;
                // After stop() clears scene, the chain ends here without rescheduling.
                if (s == null) return;
                int index = s.getIndex();

                int[] colors = s.getValues();
                if (colors != null && colors.length != 0) {
                    int colorIndex = random.nextInt(colors.length);
                    color = colors[colorIndex];
                }


                int delaySeconds;

                // Whole-second delays: index 3 gives 0 to 1 s, index 0 gives 0 to 4 s, any other
                // index 0 to 9 s.
                if (index == 3) delaySeconds = random.nextInt(2);
                else if (index == 0) delaySeconds = random.nextInt(5);
                else delaySeconds = random.nextInt(10);

                scheduleRandomChange(delaySeconds * 1000);
            }
        }
    };
    /**
     * Codes set here: 1 playing, 2 stopped, 3 load failure, 4 preparing, 5 finished; only 3 and 5
     * trigger actions in setState.
     */
    private int state = 0;
    private MediaPlayer player;
    private int color;
    private VisualizerListener listener;
    private Random random = new Random();

    public MusicVisualizerPlayer(Context context) {
        this.context = context;
        initPlayer();
    }

    /**
     * Only bin 0 (bytes 0 and 1) is read. The squared sum is capped at 255 and cast to a byte.
     * For example, 12 and 5 give 169, while 20 and 0 give 400, which becomes 255. Null or
     * arrays of 2 bytes or fewer return 0.
     */
    private byte fftMagnitude(byte[] fft) {
        if (fft == null || fft.length <= 2) {
            return 0;
        }
        int n = fft.length / 2;

        int[] magnitudes = new int[n];
        for (int i = 0; i < 1; i++) {
            int rfk = fft[2 * i], ifk = fft[2 * i + 1];
            magnitudes[i] = rfk * rfk + ifk * ifk;
        }

        return (byte) Math.min(magnitudes[0], 255);
    }

    private void initPlayer() {
        player = new MediaPlayer();
        player.setOnCompletionListener(mp -> setState(5));
    }

    private void initVisualizer() {
        visualizer = new Visualizer(player.getAudioSessionId());
        // Uses the largest capture size the platform allows.
        visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {

            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
                // Frames are skipped while paused, so listeners hear nothing between stop() and
                // the next start.
                if (player != null && !player.isPlaying()) {
                    return;
                }


                // Masking undoes the signed byte cast, e.g. 169 stored as -87 comes back as 169.
                int unsignedFft = fftMagnitude(fft) & 0xFF;
                // Values below 100 give 0, 100 to 149 give 30, and 150 and up pass through; e.g.
                // 120 yields level 30/255, about 0.12.
                if (unsignedFft < 100) {
                    unsignedFft = 0;
                } else if (unsignedFft < 150) {
                    unsignedFft = 30;
                }

                float level = unsignedFft / 255.0f;

                int argb = ColorMath.applyBrightness(color, level);

                float scale = 0.2f;

                // Scene indices 2 and 3 send a scale of 0, the others 0.2.
                if (scene != null && (scene.getIndex() == 2 || scene.getIndex() == 3))
                    scale = 0;

                // The listener is called without a null check, so setListener must come before
                // playback starts.
                listener.onFrame(argb, scale, level);


            }


        }, (Visualizer.getMaxCaptureRate() / 2), false, true);
    }

    private void scheduleRandomChange(int delay) {
        // Clearing first keeps a single color chain even when playback restarts.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(4, delay);//ms
    }

    private void setState(int state) {
        this.state = state;
        if (state == 5) this.startPlayback();
        else if (state == 3) {
            this.track = null;
            WelrerioLightApplication.getMainHandler().post(() ->
                    Toast.makeText(context, "音乐播放失败，请重新设置场景信息", Toast.LENGTH_SHORT).show());
        }
    }

    public ParamSet getScene() {
        return scene;
    }

    public int getState() {
        return state;
    }

    public void stop() {
        this.player.pause();
        this.scene = null;
        this.track = null;
        if (!this.player.isPlaying()) this.setState(2);
        if (this.handler != null) this.handler.removeCallbacksAndMessages(null);
    }

    public void setListener(VisualizerListener listener) {

        this.listener = listener;
    }

    public void play(ParamSet scene, NamePair track) {
        this.scene = scene;
        NamePair t = this.track;
        // Same URI as the current track: only the scene is updated and playback continues
        // undisturbed.
        if (this.track != null && track != null && t.getThird().equals(track.getThird())) {
            return;
        }
        this.track = track;

        if (visualizer != null)
            visualizer.setEnabled(true);

        player.reset();
        setState(4);
        // A null track leaves the player reset and in state 4.
        if (track == null) return;

        // The descriptor is closed when this block ends, after prepare() has returned.
        try (ParcelFileDescriptor pfd = context.getContentResolver().
                    openFileDescriptor(Uri.parse(track.getThird()), "r")) {


            player.setDataSource(pfd.getFileDescriptor());
            player.prepare();

        } catch (Exception ignored) {
            // Any failure here, including a null descriptor, sets state 3, which clears track and
            // shows a toast on the main handler.
            setState(3);
        }

    }

    public void startPlayback() {
        if (this.visualizer == null) initVisualizer();
        this.visualizer.setEnabled(true);
        this.player.start();
        // State 1 is set only if the player actually reports playing.
        if (this.player.isPlaying()) this.setState(1);
        if (this.handler != null) {
            scheduleRandomChange(100);
        }
    }


    public interface VisualizerListener {
        void onFrame(int color, float scale, float magnitude);
    }
}
