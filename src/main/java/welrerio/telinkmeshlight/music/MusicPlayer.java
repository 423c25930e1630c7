/*
 * Plays one audio track from a content URI through MediaPlayer and, while it plays, turns the
 * sound's spectrum into light commands. Visualizer FFT captures go through computeFftLevel and a
 * threshold step to a brightness f. The music style then picks the color and weights, and
 * applyColor sends them through the activity. State codes reported to the listener are 0 stopped,
 * 1 playing, 2 paused, 3 error, 4 preparing and 5 completed. Callers choose a track with play,
 * start sound and light with resume, and finish with stop.
 */
package welrerio.telinkmeshlight.music;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.annotation.Nullable;

import color.ColorMath;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import welrerio.telinkmeshlight.ActivityTabBase;
import welrerio.telinkmeshlight.Common.LedMeshUtils;
import welrerio.telinkmeshlight.Devices.WritingControlType;
import welrerio.telinkmeshlight.model.MusicStyle;
import welrerio.telinkmeshlight.model.MusicUtils;
import welrerio.telinkmeshlight.model.PreventConfusionModels.Music;
import welrerio.telinkmeshlight.model.PreventConfusionModels.MusicColor;
import welrerio.telinkmeshlight.x7.music.MusicPlayerViewModel;

public class MusicPlayer {
    private Random random = new Random();
    private Music music;
    private int state;
    private MediaPlayer mediaPlayer;
    private ProgressListener listener;
    @Nullable
    private Visualizer visualizer;
    private Disposable progressTimer;
    private MusicPlayerViewModel viewModel;
    private ActivityTabBase activity;

    public interface ProgressListener {
        void onProgress(int pos, int max);

        void onStateChanged(int state);
    }

    public MusicPlayer(ActivityTabBase activity, MusicPlayerViewModel viewModel) {
        this(activity, viewModel, null);
    }

    public MusicPlayer(ActivityTabBase activity, MusicPlayerViewModel viewModel, Music music) {
        this.activity = activity;
        this.music = music;
        this.viewModel = viewModel;
        // The MediaPlayer must exist before play runs, because play resets it.
        setupPlayer();
        if (music != null) {
            play(music);
        }

    }

    /**
     * Only bytes 0 and 1 are used. The sum of squares is capped at 255 before the byte cast.
     * For example, x=10 and y=5 give 125, x=12 and y=12 give 288, which becomes 255, and x=-128
     * and y=-128 give 32768, which also becomes 255.
     */
    private byte computeFftLevel(byte[] bytes) {
        if (bytes == null) {
            return 0;
        }

        int len = bytes.length;
        // Arrays of two bytes or fewer also return 0, even though bytes 0 and 1 would exist.
        if (len <= 2) {
            return 0;
        }

        // 只计算第一组 Fft 数据的模的平方
        int[] modulusArray = new int[1];
        int x;
        int y;
        for (int i = 0; i < 1; i++) {
            x = bytes[i * 2];
            y = bytes[i * 2 + 1];
            modulusArray[i] = x * x + y * y;
        }
        // A capped value from 128 to 255 wraps to a negative byte; for example, 200 becomes -56,
        // and the caller masks with 255 to get 200 back.
        return (byte) Math.min(modulusArray[0], 255);
    }

    private void setupPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(player -> {
            // 播放完成
            setState(5);
        });
    }

    private void setupVisualizer() {
        visualizer = new Visualizer(mediaPlayer.getAudioSessionId());
        // getCaptureSizeRange returns {min, max}, so index 1 requests the largest capture size.
        visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] bytes,
                                         int samplingRate) {
                // Captures that arrive while the player is paused or finished are ignored, so no
                // light command is sent for silence.
                if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                    return;
                }
                int fft = computeFftLevel(bytes);

                int r = 255 & fft;
                // Levels below 100 become 0, and levels from 100 to 149 collapse to a dim 30; 150
                // and above pass unchanged. For example, 120 gives f = 30/255 ≈ 0.118, and 200
                // gives f ≈ 0.784.
                if (r < 100) {
                    r = 0;
                } else if (r < 150) {
                    r = 30;
                }

                float f = r * 1.0f / 255;
                MusicStyle style = viewModel.style.getValue();
                // color comes from the current selectedIndex, before the random pick below, so a
                // newly picked color is applied from the next capture on.
                int color = ColorMath.applyBrightness(viewModel.selectedIndex.getValue(), f);

                if (style == MusicStyle.JOY || style == MusicStyle.SAD ||
                        style == MusicStyle.HORROR || style == MusicStyle.FEAR) {
                    Log.i("MusicBG", "f:" + f);
                    // For these four styles a silent capture sends nothing and leaves the light as
                    // it was.
                    if (f == 0) {
                        return;
                    }
                    //随机颜色
                    List<MusicColor> colors = viewModel.colorList.getValue();
                    if (colors != null && !colors.isEmpty()) {
                        int index = random.nextInt(colors.size());
                        int rgb = colors.get(index).getRGB();
                        viewModel.selectedIndex.setValue(rgb);
                    }
                    // Once a level passes the threshold, these styles use a fixed brightness of
                    // 0.7 instead of the measured one.
                    f = 0.7f;
                }

                // w and c are passed to applyColor as its w and hsl arguments. SAD and any style
                // not listed keep w = 0.2 and c = 0, and FEAR is the only style with a nonzero c.
                float w = 0.2f, c = 0;
                if (style == MusicStyle.JAZZ || style == MusicStyle.ROCK) {
                    w = 0;
                } else if (style == MusicStyle.JOY) {
                    w = 0.3f;
                } else if (style == MusicStyle.HORROR) {
                    w = 0.1f;
                } else if (style == MusicStyle.FEAR) {
                    w = 0;
                    c = 0.1f;
                }

                applyColor(color, w, f, 0, c);
            }
        }, Visualizer.getMaxCaptureRate() / 2, false, true);
    }

    private void applyColor(int rgb, float w, float f, float s, float hsl) {
        int red = Color.red(rgb);
        int green = Color.green(rgb);
        int blue = Color.blue(rgb);
        // Any color with a channel equal to one of these listed values is dropped without sending
        // a command or updating the power icon.
        if (red == 221 || green == 221 || blue == 221) {
            return;
        }
        if (red == 204 || green == 204 || blue == 204) {
            return;
        }
        if (red == 187 || green == 187 || blue == 187) {
            return;
        }
        if (red == 153 || green == 153 || blue == 153) {
            return;
        }
        if (red == 136 || green == 136 || blue == 136) {
            return;
        }
        if (red == 86 || green == 86 || blue == 86) {
            return;
        }
        // lastIndex chooses the command. Mode 1 sends an HSL command, mode 2 sends a brightness
        // byte plus w, and a DIM_COOL device gets an HSL command with the flag fixed to 1.
        // Anything else sends the RGB color with w, s and hsl.
        int mode = viewModel.lastIndex.getValue();
        if (mode == 1) {
            int lightness = viewModel.selectedIndex.getValue();
            // -1 is the int form of opaque white (0xFFFFFFFF), so the flag is 1 only when white is
            // selected, unless that value equals LedMeshUtils.accentColor.
            boolean whiteOpen = lightness == -1 ? true : false;
            if (viewModel.selectedIndex.getValue() == LedMeshUtils.accentColor) {
                whiteOpen = false;
            }
            activity.sendHslColor(whiteOpen ? 1 : 0, f, w);
        } else if (mode == 2) {
            // f in the range 0 to 1 is scaled to 0 to 255; for example, f = 0.7 sends 178 after
            // truncation.
            activity.sendFloatPairCommand((int) (255 * f), w);
        } else if (activity.getWritingControlType() == WritingControlType.WritingControlType_DIM_COOL) {
            activity.sendHslColor(1, f, w);
        } else {
            int color = Color.rgb(red, green, blue);
            activity.sendHslValue(color, w, s, hsl);
        }
        activity.updatePowerIcon(f != 0);
    }

    /**
     * 通知进度
     */
    private void notifyProgress(int position, int duration) {
        if (listener != null) {
            listener.onProgress(position, duration);
        }
    }

    private void setState(int state) {
        this.state = state;
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }

    private void startProgressTimer() {
        // Only one interval subscription is kept, so later play calls reuse it.
        if (progressTimer != null) {
            return;
        }
        // Every 500 ms, on the main thread, the listener receives the position and duration in
        // milliseconds.
        progressTimer = Observable.interval(500L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> {
                    notifyProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                });
    }

    public int getState() {
        return state;
    }

    public void pause() {
        mediaPlayer.pause();
        if (visualizer != null) {
            // The capture listener is detached and the Visualizer released, so resume has to build
            // a new one.
            visualizer.setDataCaptureListener(null, Visualizer.getMaxCaptureRate() / 2, false, false);
            visualizer.release();
            visualizer = null;
        }
        // State 2 is reported only if the player has actually stopped playing.
        if (!mediaPlayer.isPlaying()) {
            // 已暂停
            setState(2);
        }
    }

    public void stop() {
        // 已停止
        setState(0);
        if (progressTimer != null && !progressTimer.isDisposed()) {
            progressTimer.dispose();
        }
        if (visualizer != null) {
            visualizer.setEnabled(false);
            visualizer.release();
            visualizer = null;
        }
        mediaPlayer.release();
        mediaPlayer = null;
    }

    public void seekTo(int pos) {
        mediaPlayer.seekTo(pos);
    }

    public void play(@Nullable Music music) {
        // Choosing the track that is already loaded, matched by URL, returns at once without
        // resetting or restarting it.
        if (this.music != null && music != null) {
            if (this.music.getUrl().equals(music.getUrl())) {
                return;
            }
        }
        this.music = music;
        if (visualizer != null) {
            visualizer.setEnabled(true);
        }
        // reset clears the previous data source so a new one can be set; a null music stops here
        // in the preparing state.
        mediaPlayer.reset();
        // 准备中
        setState(4);

        if (music == null) {
            return;
        }
        try {
            Uri uri = Uri.parse(music.getUrl());
            // The descriptor is closed when the block exits; MediaPlayer allows this once
            // setDataSource has returned.
            try (ParcelFileDescriptor descriptor = activity.getContentResolver().openFileDescriptor(uri, "r")) {
                mediaPlayer.setDataSource(descriptor.getFileDescriptor());
            }
            mediaPlayer.prepare();
            notifyProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
            startProgressTimer();
        } catch (Exception e) {
            // On any failure the track is looked up again by name. A match at a different URL may
            // replace the stored entry and become currentMusic, and a track that is not found is
            // removed from the saved list; every other path ends in state 3.
            Music m = MusicUtils.findMusicByName(music.getName(), activity);
            ArrayList<Music> musics = MusicUtils.loadSavedMusic();
            if (m != null) {
                //要是同一个地址
                if (m.getUrl() != null && m.getUrl().equals(music.getUrl())) {
                    // 出错
                    setState(3);
                    return;
                }
                // Only when this returns true are the list and currentMusic updated; otherwise
                // control falls through to state 3.
                boolean isExists = MusicUtils.replaceMusicByName(musics, m);
                if (isExists) {
                    viewModel.setMusicList(musics);
                    viewModel.currentMusic.setValue(m);
                    return;
                }
            } else {
                //从列表中移除该音乐
                MusicUtils.removeMusicByName(musics, music.getName());
                viewModel.setMusicList(musics);
            }
            this.setState(3);
        }
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    public void resume() {
        // The Visualizer is built lazily on the player's audio session, on the first resume or
        // after a pause.
        if (visualizer == null) {
            setupVisualizer();
        }
        visualizer.setEnabled(true);
        mediaPlayer.start();
        // State 1 is reported only if start actually got the player running.
        if (mediaPlayer.isPlaying()) {
            // 播放中
            setState(1);
        }
    }
}
