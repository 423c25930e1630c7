/*
 * Binds the music screen's views, drives a MusicPlayer and keeps both in step with a
 * MusicPlayerViewModel held in this fragment's own ViewModelStore. onCreateView must get the view
 * model, then run setupViews and then observeViewModel, because the player and the colour-list
 * observer need the adapter and the view model to exist. A Handler loop on message 4 picks a
 * colour from the view model's list and writes it to selectedIndex. The delay until the next pick
 * depends on the current MusicStyle. Player callbacks update the seek bar, the play button and
 * track advance. Lifecycle and visibility hooks pause or restart that loop and start or stop
 * MusicService depending on playback state.
 */
package welrerio.telinkmeshlight;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welrerio.telinkmeshlight.R;

import color.TimeFormatUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import welrerio.telinkmeshlight.Common.LedMeshUtils;
import welrerio.telinkmeshlight.Common.WelrerioLightApplication;
import welrerio.telinkmeshlight.Common.WelrerioLog;
import welrerio.telinkmeshlight.Record.MusicService;
import welrerio.telinkmeshlight.UserControl.ActionSheet;
import welrerio.telinkmeshlight.UserControl.MusicListDialog;
import welrerio.telinkmeshlight.UserControl.RgbPopup;
import welrerio.telinkmeshlight.adapter.MusicColorAdapter;
import welrerio.telinkmeshlight.model.ListValueItem;
import welrerio.telinkmeshlight.model.MusicStyle;
import welrerio.telinkmeshlight.model.PreventConfusionModels.Music;
import welrerio.telinkmeshlight.model.PreventConfusionModels.MusicColor;
import welrerio.telinkmeshlight.music.MusicPlayer;
import welrerio.telinkmeshlight.x7.music.MusicPlayerViewModel;

public class FragmentMusic2 extends BaseTabFragment {
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.music_name)
    TextView musicNameTextView;
    @BindView(R.id.tv_music_instruction)
    TextView musicInstructionTextView;
    @BindView(R.id.btn_music_state)
    ImageView playStateButton;
    @BindView(R.id.btn_music_play_model)
    ImageView playModelImageView;
    @BindView(R.id.seekBar)
    SeekBar mSeekBar;
    @BindView(R.id.maxTime)
    TextView maxTimeTextView;
    @BindView(R.id.currentTime)
    TextView currentTimeTextView;
    @BindView(R.id.button)
    Button musicStyleButton;
    @BindView(R.id.music_control_parent)
    View controlRootView;
    @BindView(R.id.btn_add_music)
    Button addMusicButton;
    /**
     * Assigned in onCreateView before setupViews, which passes it to the MusicPlayer constructor,
     * so every listener below relies on it being non-null.
     */
    MusicPlayerViewModel viewModel;
    private MusicPlayer playerController;
    private MusicColorAdapter adapter;
    private Random random = new Random();
    /**
     * Kept as a field so onDestroyView can remove the exact instance that observeForever
     * registered; that registration is not tied to a lifecycle and would otherwise keep this
     * fragment attached.
     */
    private Observer<Music> musicObserver = this::updateMusic;

    /**
     * Passes every track change, including null, to the player. Playback only restarts when
     * selectionReset was set by next, previous or an end-of-track state; the flag is cleared here
     * so later changes such as loadState do not start audio by themselves.
     */
    private void updateMusic(Music music) {
        if (music == null) {
            musicNameTextView.setText(R.string.str_no_add_music);
        } else {
            musicNameTextView.setText(music.getName());
        }
        playerController.play(music);
        if (viewModel.selectionReset) {
            Log.i("FragmentMusic2","playMusic");
            startAudioCapture();
            viewModel.selectionReset = false;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 4) {
                MusicStyle s = viewModel.style.getValue();
                List<MusicColor> list = viewModel.colorList.getValue();
                if (list != null && !list.isEmpty()) {
                    Log.i("FragmentMusic2", "handleMessage: " + list.size());
                    int index = random.nextInt(list.size());
                    MusicColor musicColor = list.get(index);
                    int colorInt = musicColor.getRGB();
                    int last = viewModel.lastIndex.getValue();
                    if (last == 1) {
                        colorInt = random.nextBoolean() ? LedMeshUtils.accentColor : Color.WHITE;
                    }
                    if (last == 2) {
                        colorInt = LedMeshUtils.accentColor;
                    }
                    if (last == 3) {
                        colorInt = Color.WHITE;
                    }
                    viewModel.selectedIndex.setValue(colorInt);
                }
                // The value counts seconds and is converted at the schedule call. ROCK gives 0 or
                // 1 s, DEFAULT 0 to 4 s, JOY, SAD, HORROR and FEAR a fixed 10 s, and any other
                // style 0 to 9 s. For example, nextInt(2) returning 1 yields a 1000 ms delay,
                // while 0 fires again at once.
                int ms = 10;
                if (s == MusicStyle.ROCK) {
                    ms = random.nextInt(2);
                } else if (s == MusicStyle.DEFAULT) {
                    ms = random.nextInt(5);
                } else if (s == MusicStyle.JOY || s == MusicStyle.SAD || s == MusicStyle.HORROR || s == MusicStyle.FEAR) {
                    ms = 10;
                } else {
                    ms = random.nextInt(10);
                }
                scheduleNextAction(ms * 1000);
            }
        }
    };

    /**
     * Clearing every pending message first keeps a single loop alive. Callers such as the style
     * observer and setUserVisibleHint restart the timing instead of stacking a second chain of
     * ticks.
     */
    private void scheduleNextAction(int ms) {
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(4, ms);
    }

    /**
     * The play button's selected state mirrors playback: onStateChanged sets it on state 1 and
     * clears it on 2 or 4. Unselected therefore means start, through the permission check, and
     * selected means pause.
     */
    @OnClick({R.id.btn_music_state, R.id.btn_add_music, R.id.btn_music_play_model, R.id.btn_music_next, R.id.btn_music_previous, R.id.btn_music_list})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_music_list: {
                showMusicList();
                break;
            }
            case R.id.btn_add_music: {
                showMusicSelectDialog();
                break;
            }
            case R.id.btn_music_state: {
                if (!v.isSelected()) {
                    startAudioCapture();
                } else {
                    playerController.pause();
                }
                break;
            }
            case R.id.btn_music_play_model: {
                viewModel.togglePlayMode();
                break;
            }
            case R.id.btn_music_next: {
                // Set before playNext so that updateMusic resumes playback when the new
                // currentMusic arrives. The same applies to previous.
                viewModel.selectionReset = true;
                viewModel.playNext();
                break;
            }
            case R.id.btn_music_previous: {
                viewModel.selectionReset = true;
                viewModel.playPrevious();
                break;
            }
            default:
                break;
        }
    }

    private void showMusicList() {
        DialogFragment dialog = MusicListBottomSheetFragment.newInstance();
        dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
    }

    /**
     * Without storage permission on API 23 and above it only requests it with code 1.
     * onRequestPermissionsResult calls this method again once permission is granted. The picker
     * hands the chosen list to setMusicList, which feeds the musicList observer.
     */
    private void showMusicSelectDialog() {
        AlertDialog msd;
        if (Build.VERSION.SDK_INT >= 23) {
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                String[] perms = {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
                requestPermissions(perms, 1);
            } else {
                msd = new MusicListDialog(activity, list -> viewModel.setMusicList(list));
                msd.show();
            }
        } else {
            msd = new MusicListDialog(activity, list -> viewModel.setMusicList(list));
            msd.show();
        }
    }

    /**
     * Most observers use the view lifecycle owner and stop with the view. currentMusic uses
     * observeForever and needs the manual removal in onDestroyView.
     */
    private void observeViewModel() {
        viewModel.colorList.observe(getViewLifecycleOwner(), adapter::submitList);

        viewModel.musicList.observe(getViewLifecycleOwner(), list -> {
            // An empty library shows only the add button; any tracks hide it and reveal the player
            // controls.
            addMusicButton.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            controlRootView.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
        });
        viewModel.currentMusic.observeForever(musicObserver);
        viewModel.style.observe(getViewLifecycleOwner(), s -> {
            // Restarting the loop 100 ms after any style change makes the new delay range apply at
            // once. A style missing from the chain below leaves the button label as it was.
            scheduleNextAction(100);
            if (s == MusicStyle.CLASSICAL) {
                musicStyleButton.setText(R.string.music_classical);
            } else if (s == MusicStyle.DEFAULT) {
                musicStyleButton.setText(R.string.music_normal);
            } else if (s == MusicStyle.JAZZ) {
                musicStyleButton.setText(R.string.music_jazz);
            } else if (s == MusicStyle.ROCK) {
                musicStyleButton.setText(R.string.music_rock);
            } else if (s == MusicStyle.JOY) {
                musicStyleButton.setText(R.string.str_joy);
            } else if (s == MusicStyle.SAD) {
                musicStyleButton.setText(R.string.str_sad);
            } else if (s == MusicStyle.HORROR) {
                musicStyleButton.setText(R.string.str_horror);
            } else if (s == MusicStyle.FEAR) {
                musicStyleButton.setText(R.string.str_fear);
            }
        });
        viewModel.playMode.observe(getViewLifecycleOwner(), mode -> {
            // Mode 2 shows the random icon, 3 the single-repeat icon and every other value the
            // list-repeat icon.
            if (mode == 2) {
                playModelImageView.setImageResource(R.drawable.music_list_random);
            } else if (mode == 3) {
                playModelImageView.setImageResource(R.drawable.music_sing_cycle);
            } else {
                playModelImageView.setImageResource(R.drawable.music_list_cycle);
            }
        });
        viewModel.positionText.observe(getViewLifecycleOwner(), musicInstructionTextView::setText);
    }

    private void setupViews() {
        // Created here, before observeViewModel, because the adapter::submitList reference is
        // evaluated when the observer is registered.
        adapter = new MusicColorAdapter();
        mRecyclerView.setAdapter(adapter);
        adapter.setListener(new MusicColorAdapter.MusicColorListener() {
            @Override
            public void onAddClick() {
                // Brightness is hidden since only RGB is stored; a confirmed pick becomes a new
                // MusicColor appended through the view model.
                RgbPopup rgbPopup = new RgbPopup(activity) {
                    @Override
                    public void onRgbConfirm(int r, int g, int b) {
                        MusicColor musicColor = new MusicColor();
                        musicColor.red = r;
                        musicColor.green = g;
                        musicColor.blue = b;
                        viewModel.addColor(musicColor);
                    }
                };
                rgbPopup.setBrightnessVisible(View.GONE);
                rgbPopup.show(mRecyclerView);
            }

            @Override
            public void onColorClick(int index) {
                RgbPopup rgbPopup = new RgbPopup(activity) {
                    @Override
                    public void onRgbConfirm(int r, int g, int b) {
                        viewModel.setColor(index, r, g, b);
                    }
                };
                rgbPopup.setBrightnessVisible(View.GONE);
                rgbPopup.show(mRecyclerView);
            }

            @Override
            public void onColorLongClick(MusicColor color) {
                ActionSheet sheet = new ActionSheet(activity) {
                    @Override
                    public void onItemSelected(int position, ListValueItem objValue) {
                        // The sheet holds a single entry at position 0, so only that choice
                        // deletes the long-pressed colour.
                        if (position == 0) {
                            viewModel.removeColor(color);
                        }
                    }
                };
                ArrayList<ListValueItem> items = new ArrayList<>();
                items.add(new ListValueItem(0, getString(R.string.str_delete)));
                sheet.setItems(items);
                sheet.show(mRecyclerView);
            }
        });
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Seeks only when the drag ends, so moving the thumb does not issue a seek for every
            // intermediate position.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                playerController.seekTo(seekBar.getProgress());
            }
        });
        // Built after viewModel exists and before any observer can deliver currentMusic, because
        // updateMusic calls into this player.
        playerController = new MusicPlayer(getTabActivity(), viewModel);
        playerController.setListener(new MusicPlayer.ProgressListener() {
            @Override
            public void onProgress(int pos, int max) {
                mSeekBar.setProgress(pos);
                mSeekBar.setMax(max);
                maxTimeTextView.setText(TimeFormatUtil.formatTime(max));
                currentTimeTextView.setText(TimeFormatUtil.formatTime(pos));
            }

            @Override
            public void onStateChanged(int state) {
                // 1 marks playback running, 5 moves on to the next track
                switch (state) {
                    // States 2 and 4 both show the button as not playing.
                    case 2:
                    //fall through
                    case 4: {
                        playStateButton.setSelected(false);
                        break;
                    }
                    case 1: {
                        playStateButton.setSelected(true);
                        break;
                    }
                    case 5: {
                        // Flagging the reset makes the next track start playing by itself once
                        // updateMusic receives it.
                        viewModel.selectionReset = true;
                        viewModel.playNext();
                        break;
                    }
                    case 3: {
                        activity.showToastRes(R.string.str_play_music_error);
                        break;
                    }
                }
            }
        });
        // The sheet offers four styles with ids 0 to 3. MusicStyleDialog receives this fragment
        // along with the activity.
        musicStyleButton.setOnClickListener(view -> {
            ActionSheet sheet = new MusicStyleDialog(this, activity);
            ArrayList<ListValueItem> items = new ArrayList<>();
            items.add(new ListValueItem(0, getString(R.string.music_jazz)));
            items.add(new ListValueItem(1, getString(R.string.music_classical)));
            items.add(new ListValueItem(2, getString(R.string.music_normal)));
            items.add(new ListValueItem(3, getString(R.string.music_rock)));
            sheet.setItems(items);
            sheet.show(mRecyclerView);
        });
    }

    /**
     * Playback resumes only once recording permission is held. On API 23 and above a missing grant
     * triggers request code 110, and the result callback re-enters this method.
     */
    private void startAudioCapture() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                String[] perms = {
                        Manifest.permission.RECORD_AUDIO
                };
                requestPermissions(perms, 110);
            } else {
                playerController.resume();
            }
        } else {
            playerController.resume();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        WelrerioLog.logInfo("FragmentMusic2  onCreateView");
        View view = inflater.inflate(R.layout.fragment_music2, container, false);
        ButterKnife.bind(this, view);
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().getApplication());
        // Scoping to the fragment's own store ties the view model's lifetime to this fragment
        // rather than to the hosting activity.
        viewModel = new ViewModelProvider(getViewModelStore(), factory).get(MusicPlayerViewModel.class);
        setupViews();
        observeViewModel();
        // Runs after the observers are attached so the loaded state reaches the views.
        viewModel.loadState();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Tears down in order: the forever observer, the background service, pending colour ticks,
        // then the player. Nulling the player lets the null checks in setUserVisibleHint skip it
        // afterwards.
        viewModel.currentMusic.removeObserver(musicObserver);
        WelrerioLightApplication.getInstance().stopService(new Intent(requireContext(), MusicService.class));
        WelrerioLog.logInfo("FragmentMusic2  onDestroyView");
        handler.removeCallbacksAndMessages(null);
        if (playerController != null) {
            playerController.stop();
            playerController = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Stays false when the request code is unknown or the first result is not a grant. In
        // those cases the denial branch below runs.
        boolean granted = false;
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    granted = true;
                    showMusicSelectDialog();
                }
                break;
            }
            case 110: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    granted = true;
                    startAudioCapture();

                }
                break;
            }
        }
        if (!granted) {
            // Any request code other than 1 is treated as the audio permission here. The settings
            // prompt appears only when the system will no longer show a rationale.
            if (!shouldShowRequestPermissionRationale(requestCode == 1
                    ? Manifest.permission.WRITE_EXTERNAL_STORAGE : Manifest.permission.RECORD_AUDIO)) {
                // 勾选了不再提醒。
                String title = getString(R.string.permission_apply);
                String content = getString(R.string.apply_permission_message);
                activity.showConfirmDialog(title, content, b -> {
                    if (b) {
                        // Opens this app's details page in system settings so the user can grant
                        // the permission by hand.
                        Uri packageURI = Uri.parse("package:" + WelrerioLightApplication.getInstance().packageName);
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                        startActivity(intent);
                    }
                });
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Maps the control type's ordinal to lastIndex for the colour loop: 8 becomes 1, 7 becomes
        // 3, 6 becomes 2 and anything else 0. For example, ordinal 7 stores 3, so every tick sends
        // white.
        int m = 0;
        switch (getTabActivity().getWritingControlType().ordinal()) {
            case 8: {
                m = 1;
                break;
            }
            case 7: {
                m = 3;
                break;
            }
            case 6: {
                m = 2;
                break;
            }
            default:
                break;
        }
        viewModel.lastIndex.setValue(m);
        getTabActivity().onStateChanged(false);
        if (userVisible) {
            getTabActivity().setPowerMenusVisible(false);
        }
        // Stops any background service started by onStop, since the fragment is now in the
        // foreground.
        WelrerioLightApplication.getInstance().stopService(new Intent(requireContext(), MusicService.class));
    }

    @Override
    public void onStop() {
        super.onStop();
        // State 1 is playback running; only then is MusicService started with the flag extra so
        // the music keeps going while the fragment is stopped.
        if (playerController.getState() == 1) {
            Intent intent = new Intent(WelrerioLightApplication.getInstance(), MusicService.class);
            intent.putExtra("INTENT_FLAG_KEY", "INTENT_START_APP_CONTROL");
            WelrerioLightApplication.getInstance().startService(intent);
        }
    }

    /**
     * Hiding the tab cancels colour ticks, pauses running playback and shows the power menus.
     * Showing it restarts the loop after 100 ms and hides them. The viewCreated checks skip menu
     * changes before the view exists.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (!isVisibleToUser) {
            if (handler != null)
                handler.removeCallbacksAndMessages(null);
            if (playerController != null && playerController.getState() == 1) {
                playerController.pause();
            }
            if (viewCreated)
                getTabActivity().setPowerMenusVisible(true);
        } else {
            if (handler != null) {
                scheduleNextAction(100);
            }
            if (viewCreated)
                getTabActivity().setPowerMenusVisible(false);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}
