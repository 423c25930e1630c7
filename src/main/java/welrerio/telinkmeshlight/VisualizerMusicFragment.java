/*
 * Plays the user's chosen audio files and turns their sound into light commands for the connected
 * mesh. Buttons for picking tracks, play, pause, next and previous drive a MediaPlayer. Once
 * record permission is granted, a Visualizer on the player's audio session delivers FFT frames,
 * whose level becomes a brightness sent through the tab activity, with the checked style deciding
 * thresholds and floor levels. A Timer flips beatToggle to alternate white and warm colors.
 * initPlayer runs after permission handling, and close() tears everything down when the tab is
 * hidden or its view destroyed.
 */
package welrerio.telinkmeshlight;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welrerio.telinkmeshlight.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import welrerio.telinkmeshlight.Activity.BaseActivity;
import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.Common.LedMeshUtils;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.Common.WelrerioLightApplication;
import welrerio.telinkmeshlight.Devices.WritingControlType;
import welrerio.telinkmeshlight.UserControl.MusicListDialog;
import welrerio.telinkmeshlight.model.PreventConfusionModels.Music;
import welrerio.telinkmeshlight.view.CircleView;
import info.hoang8f.android.segmented.SegmentedGroup;

public class VisualizerMusicFragment extends BaseTabFragment {

    /**
     * Last visibility reported by setUserVisibleHint; onViewCreated reads it to ask for record
     * permission when the tab was shown before its view existed.
     */
    private boolean visibleToUser = false;
    /**
     * While false, setupVisualizer returns at once, so music still plays but no light commands are
     * produced.
     */
    private boolean recordGranted = false;

    private ImageView playButton, stopButton;
    private TextView musicNameView;
    private Gson gson = new Gson();
    private CircleView circleView;
    private SegmentedGroup styleGroup;
    private MediaPlayer mediaPlayer;
    private Visualizer visualizer;

    /**
     * Flipped between 0 and 1 on the timer thread and read in the capture callback; 1 selects
     * white, 0 the warm tone.
     */
    private int beatToggle = 0;

    /**
     * Non-null only while a beat timer runs; applyLightEffect treats null as no beat, which is the
     * case for the normal and rock styles.
     */
    private Timer timer;

    private int ledColor;

    /**
     * Tracks in play order, persisted as JSON under a key built from the mesh owner's id.
     */
    ArrayList<Music> musicList = new ArrayList<>();

    /**
     * Can point past the end, for example when the list is empty; the click handler and
     * updateControls treat that as nothing selected.
     */
    private int currentIndex = 0;
    /**
     * Position in milliseconds saved on pause; above 0 it makes Play resume, and every track
     * change sets it back to 0.
     */
    int resumePosition = 0;

    /**
     * Twelve colors that applyLightEffect picks from at random while no beat timer runs.
     */
    private final int[] colors = new int[]{
            Color.rgb(0xff, 0x00, 0x00), Color.rgb(0x00, 0xff, 0x00), Color.rgb(0x00, 0x00, 0xff),
            Color.rgb(0xff, 0xff, 0x00), Color.rgb(0x00, 0xff, 0xff), Color.rgb(0xff, 0x00, 0xff),
            Color.rgb(0xff, 0x80, 0x00),  Color.rgb(0x80, 0x00, 0xff),  Color.rgb(0x00, 0xff, 0x80),
            Color.rgb(0xff, 0x00, 0x80),  Color.rgb(0x00, 0x80, 0xff),  Color.rgb(0x80, 0xff, 0x00)
    };

    /**
     * Level of the last processed frame, used to drop frames that changed by less than 10.
     */
    private int lastLevel = 0;

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_music, null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 110 belongs to the microphone request made in requestRecordPermission.
        if (requestCode == 110) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                recordGranted = true;
            } else {
                recordGranted = false;
                // When the system will no longer show a rationale, as after a permanent denial,
                // the prompt cannot appear again, so the user is offered the app's settings page
                // instead.
                if(!shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                    String permission_apply = getString(R.string.permission_apply);
                    String apply_permission_message = getString(R.string.apply_permission_message);

                    activity.showConfirmDialog(permission_apply, apply_permission_message, new BaseActivity.BooleanCallback() {
                        @Override
                        public void onResult(boolean isConfirm) {
                            if (isConfirm) {
                                Uri packageURI = Uri.parse("package:" + requireActivity().getPackageName());
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                startActivity(intent);
                            }
                        }
                    });
                }
            }

            // Runs whether or not permission was granted, so the player and controls exist either
            // way; without the grant setupVisualizer skips itself.
            initPlayer();
        } else if (requestCode == 1) {
            // Code 1 belongs to the storage request made in checkStoragePermission; a grant opens
            // the picker straight away.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showMusicPicker();
            } else {

                String permission_apply = getString(R.string.permission_apply);
                String apply_permission_store = getString(R.string.apply_permission_store);
                activity.showConfirmDialog(permission_apply, apply_permission_store, new BaseActivity.BooleanCallback() {
                    @Override
                    public void onResult(boolean isConfirm) {
                        if (isConfirm) {
                            Uri packageURI = Uri.parse("package:" + WelrerioLightApplication.getInstance().packageName);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);

        // Reads the list that showMusicPicker saves under the same owner-based key; an empty
        // result means nothing was saved, and the list is left as it is.
        String json = PrefsManager.getInstance().getString("MusicUser=" + ConnectionManager.getInstance().getMeshPlace().getOwnerUniID(), "");
        if (!TextUtils.isEmpty(json)) {
            Type collectionType = new TypeToken<ArrayList<Music>>() {
            }.getType();
            ArrayList<Music> musices = gson.fromJson(json, collectionType);
            musicList.clear();
            musicList.addAll(musices);
        }

        // Covers a tab that became visible before its view existed, when setUserVisibleHint could
        // not request permission yet.
        if(visibleToUser) {
            requestRecordPermission();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkStoragePermission() {
        boolean permissionGranted = true;
        // Below API level M, permissions are granted at install, so permissionGranted stays true
        // and the picker opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String [] permissionArray = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
            };

            for (String permission : permissionArray) {
                int checkSelfPermission = activity.checkSelfPermission(permission);

                if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = false;
                    break;
                }
            }
        }

        if (permissionGranted) {
            showMusicPicker();
        } else {
            String[] permissionArray = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
            };
            requestPermissions(permissionArray, 1);
        }
    }


    @TargetApi(Build.VERSION_CODES.M)
    private void requestRecordPermission() {
        boolean microPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String [] permissionArray = new String[]{
                    Manifest.permission.RECORD_AUDIO,
            };

            for (String permission : permissionArray) {
                int checkSelfPermission = activity.checkSelfPermission(permission);

                if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
                    microPermission = false;
                    break;
                }
            }
        }

        // If permission is already granted, initPlayer runs at once; otherwise it waits for the
        // result callback with code 110.
        if (microPermission) {
            recordGranted = true;
            initPlayer();
        } else {
            String[] permissionArray = new String[]{
                    Manifest.permission.RECORD_AUDIO,
            };
            requestPermissions(permissionArray, 110);
        }
    }

    // Squared magnitude of the first FFT bin, capped at 255
    private byte fftMagnitude(byte[] fft) {
        // A worked example: bytes 12 and 12 give 144+144 = 288, capped at 255, which the caller
        // gets after masking. The sum of two squared bytes is at most 32768, so it fits an int.
        if (fft == null || fft.length <= 2) return 0;

        int offset = 0;
        int size = 1;
        // Size 1 at offset 0 means the loop reads only fft[0] and fft[1], which the length check
        // above guarantees exist.
        int magSqr[] = new int[size];

        for (int i = 0; i < size; i++) {
            magSqr[i] = fft[offset + i * 2] * fft[offset + i * 2] + fft[offset + i * 2 + 1] * fft[offset + i * 2 + 1];
        }
        return (byte) Math.min(magSqr[0], 255);
    }

    @Override
    public void onDestroyView() {
        // Releasing the visualizer here ends the capture callbacks, which use circleView and
        // styleGroup, before the views go away.
        close();
        super.onDestroyView();
    }

    private void stopBeatTimer(){
        if (this.timer != null) {
            this.timer.cancel();

            // Nulling matters, because applyLightEffect takes a null timer to mean no beat and
            // switches to random palette colors.
            this.timer = null;
        }
    }

    private void initPlayer() {
        // Releases any earlier player, since this runs again after each permission result and each
        // time the tab is shown.
        if (this.mediaPlayer != null) this.mediaPlayer.release();
        this.mediaPlayer = new MediaPlayer();
        // Must follow the new player, because the visualizer attaches to that player's audio
        // session id.
        setupVisualizer();
        // Matches the classical style checked by default in bindViews, whose listener is not
        // attached yet when that check happens.
        startBeatTimer(4);
        updateControls();
    }

    private void startBeatTimer(int interval) {
        stopBeatTimer();

        this.timer = new Timer();
        // The interval is in seconds and the first run is immediate; with 4, the toggle fires at 0
        // s, 4 s, 8 s and so on.
        this.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                beatToggle = (beatToggle > 0) ? 0 : 1;
            }
        }, 0, interval*1000);
    }

    private void bindViews(View v) {
        playButton = v.findViewById(R.id.f_music_btnPlay);
        stopButton = v.findViewById(R.id.f_music_btnStop);
        playButton.setOnClickListener(clickListener);
        stopButton.setOnClickListener(clickListener);
        v.findViewById(R.id.f_music_btnNext).setOnClickListener(clickListener);
        v.findViewById(R.id.f_music_btnPrev).setOnClickListener(clickListener);
        v.findViewById(R.id.f_music_btnSelectMusic).setOnClickListener(clickListener);
        circleView = v.findViewById(R.id.f_music_circleView1);

        styleGroup = v.findViewById(R.id.f_music_segment_Group);
        // Checked before the listener is attached, so this first choice starts no timer;
        // initPlayer starts the matching 4-second timer.
        styleGroup.check(R.id.f_music_rdbtnClassical);
        musicNameView = v.findViewById(R.id.f_music_tvMusicName);

        styleGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.f_music_rdbtnJazz:
                case R.id.f_music_rdbtnClassical:
                    this.startBeatTimer(4);
                    break;
                case R.id.f_music_rdbtnNormal:
                case R.id.f_music_rdbtnRock:
                    this.stopBeatTimer();
                    break;
            }
        });
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.f_music_btnPlay) {
                // With an empty list, size minus 1 is -1, so even index 0 fails this test and the
                // user is asked to pick music.
                if(currentIndex > musicList.size() - 1) {
                    Toast.makeText(activity, getString(R.string.music_select), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (resumePosition > 0) {
                    resumePlayback(resumePosition);
                } else {
                    playMusic(musicList.get(currentIndex));
                }
            } else if (v.getId() == R.id.f_music_btnStop) {
                // Stop pauses instead of stopping, which keeps the player prepared so
                // resumePlayback can seek and start again.
                resumePosition = mediaPlayer.getCurrentPosition();
                mediaPlayer.pause();
                if (visualizer != null) visualizer.setEnabled(false);
            } else if (v.getId() == R.id.f_music_btnNext) {
                if(currentIndex > musicList.size() - 1) {
                    Toast.makeText(activity, getString(R.string.music_select), Toast.LENGTH_SHORT).show();
                    return;
                }

                playNext();
            } else if (v.getId() == R.id.f_music_btnPrev) {
                if(currentIndex > musicList.size() - 1) {
                    Toast.makeText(activity, getString(R.string.music_select), Toast.LENGTH_SHORT).show();
                    return;
                }

                playPrevious();
            }
            else {
                // The picker path returns early because the picker's own callback refreshes the
                // controls.
                if (v.getId() == R.id.f_music_btnSelectMusic) {
                    checkStoragePermission();
                }
                return;
            }

            updateControls();
        }
    };


    private void playPrevious() {
        // Wraps backwards: with 3 tracks, index 0 becomes 2.
        currentIndex = currentIndex < 1 ? musicList.size() - 1 : currentIndex - 1;
        resumePosition = 0;
        playMusic(musicList.get(currentIndex));
    }

    private void playNext() {
        // Wraps forwards: with 3 tracks, index 2 is incremented to 3, which is not below 3, so it
        // becomes 0.
        currentIndex = ++currentIndex >= musicList.size() ? 0 : currentIndex;
        resumePosition = 0;
        playMusic(musicList.get(currentIndex));
    }

    private void playMusic(Music music) {
        try {
            if (visualizer != null) visualizer.setEnabled(true);
            // reset returns the player to the idle state, the only state that accepts
            // setDataSource, whether it was playing, paused or new.
            mediaPlayer.reset();
            // The descriptor is closed when the block ends, after setDataSource has handed it to
            // the player.
            try (ParcelFileDescriptor pfd = requireContext().getContentResolver().openFileDescriptor(Uri.parse(music.getUrl()), "r")) {
                mediaPlayer.setDataSource(pfd.getFileDescriptor());
            }
            // prepare blocks the calling thread until the data is ready.
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(mp -> {
                playNext();
                updateControls();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resumePlayback(int position) {
        mediaPlayer.seekTo(position);
        if (visualizer != null) visualizer.setEnabled(true);
        mediaPlayer.start();
    }

    private void setupVisualizer() {
        if(!recordGranted) return;

        visualizer = new Visualizer(mediaPlayer.getAudioSessionId());
        // Index 1 of the range is the largest supported capture size.
        visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        // Registered at half the maximum capture rate with FFT capture on and waveform capture
        // off, so only onFftDataCapture receives data.
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                // The mask undoes the byte cast: a level of 200 arrives as -56 and becomes 200
                // again.
                final int level = fftMagnitude(bytes) & 0xFF;
                Log.v("onFftDataCapture", "" + level);

                // After a processed level of 100, a frame at 105 is dropped, while one at 112 is
                // processed and becomes the new lastLevel.
                if (Math.abs(lastLevel - level) < 10) return;
                lastLevel = level;

                // With no timer running, beatToggle keeps its last value, so the color stays
                // fixed.
                ledColor = beatToggle > 0 ? 0xffffffff : Color.rgb(0xff, 0xc5, 0x8f);
                // Example: level 153 gives a brightness of 0.6.
                float brightness = (float)level / 255;
                float minLevel = 0;

                // Suppress weak levels for the classical and rock styles
                if(styleGroup.getCheckedRadioButtonId() == R.id.f_music_rdbtnClassical ||
                        styleGroup.getCheckedRadioButtonId() == R.id.f_music_rdbtnRock) {
                    // Example: level 90 gives 0.35 and becomes 0, level 120 gives 0.47 and becomes
                    // 0.12, and level 160 gives 0.63 and is kept.
                    if(brightness < 0.4)
                        brightness = 0;
                    else if(brightness < 0.58)
                        brightness = 0.12f;
                }
                // minLevel ends up 0.2 for normal, 0.1 for classical and 0 for jazz and rock.
                if(styleGroup.getCheckedRadioButtonId() == R.id.f_music_rdbtnNormal)
                    minLevel = 0.2f;
                else if(styleGroup.getCheckedRadioButtonId() == R.id.f_music_rdbtnClassical)
                    minLevel = 0.1f;
                circleView.setProgressAndColor(brightness, ledColor);

                applyLightEffect(beatToggle, brightness, minLevel);
            }
        }, Visualizer.getMaxCaptureRate() / 2, false, true);
    }

    private void updateControls() {
        // The play and stop buttons share one spot, and the player's state decides which one is
        // visible.
        if (mediaPlayer.isPlaying()) {
            playButton.setVisibility(View.GONE);
            stopButton.setVisibility(View.VISIBLE);
        } else {
            playButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
        }

        if(currentIndex > musicList.size() - 1) {
            musicNameView.setText("");
        } else {
            Music music = musicList.get(currentIndex);
            musicNameView.setText(music.getName());
        }
    }

    public void close() {
        // The player is stopped but not released; initPlayer releases it the next time it runs.
        if (mediaPlayer != null) mediaPlayer.stop();
        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        // Resetting the index and position means the tab starts again from the first track when it
        // is shown.
        currentIndex = 0;
        resumePosition = 0;
    }

    private void showMusicPicker() {
        final MusicListDialog dialog = new MusicListDialog(activity, data -> {
            // Remembers the current track's URI so that track can be found again in the new
            // selection.
            final Music current = (currentIndex >= 0 && currentIndex <= musicList.size() - 1) ? musicList.get(currentIndex) : null;
            final String currentUrl = current==null? null : current.getUrl();

            musicList.clear();
            musicList.addAll(data);

            if(musicList.size() > 0) {
                // -1 marks the track as not found until the loop finds the same URI in the new
                // list.
                currentIndex = -1;
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).getUrl().equals(currentUrl)) {
                        currentIndex = i;
                        break;
                    }
                }

                // The earlier track is missing from the new list, so playback moves to the first
                // track and starts it from the beginning.
                if(currentIndex < 0) {
                    currentIndex = 0;
                    resumePosition = 0;
                    playMusic(musicList.get(0));
                }

                // Saved only for a non-empty list, under the key that onViewCreated reads back.
                PrefsManager.getInstance().putString("MusicUser=" + ConnectionManager.getInstance().getMeshPlace().getOwnerUniID(), gson.toJson(musicList));
            } else {
                // An empty selection silences the player and halts captures; updateControls then
                // clears the name.
                mediaPlayer.reset();
                if (visualizer != null) visualizer.setEnabled(false);
            }

            updateControls();
        });
        dialog.show();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Stored first so that onViewCreated can act on it if the view does not exist yet.
        visibleToUser = isVisibleToUser;

        if (!isVisibleToUser) {
            // Hiding the tab stops music and light effects and shows the power menus again.
            this.close();
            if (viewCreated) {
                getTabActivity().setPowerMenusVisible(true);
            }
        } else {
            if(viewCreated) {
                // Each time the tab is shown, permission is checked again and initPlayer builds a
                // new player and visualizer.
                requestRecordPermission();
                getTabActivity().setPowerMenusVisible(false);
            }
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    private void applyLightEffect(int beatToggle, float brightness, float minLevel) {
        // Without a tab activity there is nothing to send through, so the frame is dropped.
        if(getTabActivity() == null) return;

        if(getTabActivity().getWritingControlType()== WritingControlType.WritingControlType_CCT){
            // Example: the white beat color gives 1 unless white equals LedMeshUtils.accentColor,
            // and the warm tone gives 0.
            int isWhite = (ledColor == 0xffffffff) ? 1 : 0;
            int cct = (ledColor != LedMeshUtils.accentColor) ? isWhite : 0;
            getTabActivity().sendHslColor(cct, brightness, minLevel);
        } else if(getTabActivity().getWritingControlType() == WritingControlType.WritingControlType_DIM_WARM){
            // Brightness is scaled to the 0–255 range for this command, so 0.5 becomes 127.
            getTabActivity().sendFloatPairCommand((int)(brightness*255), minLevel);
        } else if(getTabActivity().getWritingControlType() == WritingControlType.WritingControlType_DIM_COOL){
            // Sends the fixed value 1 as the first argument, whatever the current color.
            getTabActivity().sendHslColor(1, brightness, minLevel);
        }

        // Only without a beat timer is ledColor replaced by a random palette entry.
        if(null == timer) {
            int index = new Random().nextInt(colors.length - 1);
            ledColor = colors[index];
        }
    }
}
