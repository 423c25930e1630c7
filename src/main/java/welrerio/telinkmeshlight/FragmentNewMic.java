/*
 * Runs the microphone tab. Once the record-audio permission is granted, it binds to RecordService.
 * Each spectrum callback from the service forwards a colour to the tab activity and pushes a
 * scaled spectrum frame to a TextureRenderer drawing on the TextureView. A MicColorViewModel holds
 * the user-edited colour list. Each change to that list goes to the adapter and, after the service
 * connects, to the binder. Showing the tab (setUserVisibleHint or onStart) starts the permission
 * and bind sequence, and hiding the tab or destroying the view calls close(), which unbinds and
 * detaches the spectrum callback.
 */
package welrerio.telinkmeshlight;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;

import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.Common.WelrerioLightApplication;
import welrerio.telinkmeshlight.Record.RecordService;
import welrerio.telinkmeshlight.Record.ResourceCloser;
import welrerio.telinkmeshlight.UserControl.RgbPopup;
import welrerio.telinkmeshlight.UserControl.ActionSheet;
import welrerio.telinkmeshlight.adapter.MusicColorAdapter;
import welrerio.telinkmeshlight.model.ListValueItem;
import welrerio.telinkmeshlight.model.PreventConfusionModels.MusicColor;
import welrerio.telinkmeshlight.view.visualizer.AudioFrame;
import welrerio.telinkmeshlight.view.visualizer.SurfaceCallback;
import welrerio.telinkmeshlight.view.visualizer.TextureRenderer;
import welrerio.telinkmeshlight.view.visualizer.TextureSurface;
import welrerio.telinkmeshlight.x7.music.MicColorViewModel;

public class FragmentNewMic extends BaseTabFragment implements ResourceCloser {

    @BindView(R.id.gl_view)
    TextureView glView;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.f_mic_seekBarCorrection)
    SeekBar seekBarCorrection;
    @BindView(R.id.f_mic_tvNote)
    TextView tvNote;
    @BindView(R.id.button)
    Button musicStyleButton;
    @BindView(R.id.root)
    ConstraintLayout root;

    /**
     * Set by setUserVisibleHint; onViewCreated and onStart read it to decide whether to request
     * the permission and bind.
     */
    private boolean visibleToUser = false;
    /**
     * Set in onCreateView so setUserVisibleHint only touches the tab activity once the view
     * exists.
     */
    private boolean viewInflated = false;
    /**
     * Non-null while a bind is outstanding: created lazily in bindRecordService and cleared in
     * close(); onStart uses it to decide whether to re-enable auto connect.
     */
    private ServiceConnection serviceConnection = null;
    /**
     * Fixed brightness passed to sendHslValue on every forwarded colour.
     */
    float brightness = .2f;
    /**
     * Passed unchanged as the last argument of sendHslValue.
     */
    float minLevel = 0;
    /**
     * Assigned in onServiceConnected and cleared in close(); every use in this class checks it for
     * null first.
     */
    RecordService.RecordBinder recordBinder = null;
    MicColorViewModel viewModel;

    private Unbinder unbinder;

    private MusicColorAdapter adapter;

    private TextureRenderer textureRenderer;

    /**
     * Splits the colour into channels and drops it if any channel equals one of the listed values.
     * For example, 0xFF88FF is dropped because its green channel is 0x88. Otherwise the rgb goes
     * to the tab activity with the fixed brightness and minLevel.
     */
    private void sendColor(int rgb, float level) {
        int r = Color.red(rgb), g = Color.green(rgb), b = Color.blue(rgb);
        // Colours containing any of these channel values are not sent
        if (r == 0xdd ||
                g == 0xdd ||
                b == 0xdd ||
                r == 0xcc ||
                g == 0xcc ||
                b == 0xcc ||
                r == 0xbb ||
                g == 0xbb ||
                b == 0xbb ||
                r == 0x99 ||
                g == 0x99 ||
                b == 0x99 ||
                r == 0x88 ||
                g == 0x88 ||
                b == 0x88 ||
                r == 0x56 ||
                g == 0x56 ||
                b == 0x56) return;

        // The spectrum callback can arrive while the fragment is detached, when getTabActivity()
        // is null.
        if (getTabActivity() != null)
            getTabActivity().sendHslValue(rgb, brightness, 0, minLevel);
    }

    /**
     * On API 23 and up, a missing grant triggers a runtime request with code 110, answered in
     * onRequestPermissionsResult. A present grant binds at once. Below 23 the permission is
     * granted at install, so the method binds directly.
     */
    @TargetApi(23)
    private void requestAudioPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            String[] requestPermission = {Manifest.permission.RECORD_AUDIO};
            int checkResult = activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            if (checkResult != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(requestPermission, 110);
            } else {
                bindRecordService();
            }
        } else {
            bindRecordService();
        }
    }

    /**
     * Tied to the view lifecycle owner, so the observer is removed with the view. Each emission is
     * turned into an int array of RGB values, handed to the adapter, and sent to the service if it
     * is bound.
     */
    private void observeColors() {
        viewModel.colorList.observe(getViewLifecycleOwner(), colorList -> {
            int[] colors = new int[colorList.size()];
            for (int i = 0; i < colorList.size(); i++) {
                colors[i] = colorList.get(i).getRGB();
            }

            adapter.submitList(colorList);

            if (recordBinder != null) {
                recordBinder.setColors(colors);
            }
        });
    }

    /**
     * Reuses the existing connection object if there is one, and BIND_AUTO_CREATE starts
     * RecordService if it is not running.
     */
    private void bindRecordService() {
        Intent intent = new Intent(requireActivity(), RecordService.class);
        if (serviceConnection == null) {
            serviceConnection = new RecordServiceConnection();
        }
        getTabActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void setupViews() {
        // getCaptureSizeRange returns {min, max}; the max is capped at 512 and halved for the
        // renderer, so a max of 1024 gives 512 and the renderer receives 256.
        int width = Math.min(Visualizer.getCaptureSizeRange()[1], 512);
        textureRenderer = new TextureRenderer(getTabActivity(), width / 2);
        glView.setSurfaceTextureListener(textureRenderer);
        // Forwards every layout change of the TextureView to the renderer as a size change, with
        // no SurfaceTexture.
        glView.addOnLayoutChangeListener(
                (View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) -> {
                    textureRenderer.onSurfaceTextureSizeChanged(null, v.getWidth(), v.getHeight());
                });
        glView.requestLayout();

        // -1 means no value was saved, in which case the slider keeps its layout default.
        int correction = PrefsManager.getInstance().getInt("MicphoneCorrection", -1);
        if (correction != -1) {
            seekBarCorrection.setProgress(correction);
        }
        // The renderer asks for its drawing surface through this callback, and the surface is
        // attached back to the same renderer.
        textureRenderer.setSurfaceCallback(new SurfaceCallback() {
            @Override
            public void onCreateSurface(Context context, int width, int height) {
                TextureSurface surface = new TextureSurface(context, width, height);
                textureRenderer.attachSurface(surface);
            }
        });

        // Gain follows the slider live, but the value is persisted only when the touch ends.
        seekBarCorrection.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (recordBinder != null) {
                    recordBinder.setGain(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                PrefsManager.getInstance().putInt("MicphoneCorrection", seekBar.getProgress());
            }
        });

        // Also stored in the field, because observeColors submits lists through it.
        MusicColorAdapter adapter = new MusicColorAdapter();
        this.adapter = adapter;
        recyclerView.setAdapter(adapter);

        tvNote.setText(R.string.mic_note);

        adapter.setListener(new MusicColorAdapter.MusicColorListener() {
            @Override
            public void onAddClick() {
                // A confirmed pick is wrapped in a new MusicColor and appended through the view
                // model; the list observer then refreshes the adapter and the service.
                RgbPopup popup = new RgbPopup(activity) {
                    @Override
                    public void onRgbConfirm(int r, int g, int b) {
                        MusicColor color = new MusicColor();
                        color.red = r;
                        color.green = g;
                        color.blue = b;

                        viewModel.addColor(color);
                    }
                };
                popup.setBrightnessVisible(View.GONE);
                popup.show(recyclerView);
            }

            @Override
            public void onColorClick(int position) {
                // Edits the colour at the clicked position in place through the view model.
                RgbPopup popup = new RgbPopup(activity) {
                    @Override
                    public void onRgbConfirm(int r, int g, int b) {
                        viewModel.setColor(position, r, g, b);
                    }
                };
                popup.setBrightnessVisible(View.GONE);
                popup.show(recyclerView);
            }

            @Override
            public void onColorLongClick(MusicColor color) {
                // At least one colour must remain, so a list of one or fewer is refused with a
                // toast instead of offering deletion.
                if (viewModel.colorList.getValue().size() <= 1) {
                    Toast.makeText(requireContext(), R.string.str_cannot_delete, Toast.LENGTH_LONG)
                            .show();
                } else {
                    ActionSheet actionSheet = new ActionSheet(requireContext()) {
                        @Override
                        public void onItemSelected(int tag, ListValueItem item) {
                            // Tag 0 is the single Delete entry added below.
                            if (tag == 0) {
                                viewModel.removeColor(color);
                            }
                        }
                    };
                    ArrayList<ListValueItem> items = new ArrayList<>();
                    items.add(new ListValueItem(0, getString(R.string.txt_delete)));
                    actionSheet.setItems(items);
                    actionSheet.show(recyclerView);
                }
            }
        });

        // Label starts at the normal style; NewMicStyleDialog receives this fragment and four
        // entries tagged 0 to 3.
        musicStyleButton.setText(R.string.music_normal);
        musicStyleButton.setOnClickListener(v -> {

            NewMicStyleDialog actionSheet = new NewMicStyleDialog(this, activity);
            ArrayList<ListValueItem> items = new ArrayList<>();
            items.add(new ListValueItem(0, getString(R.string.music_jazz)));
            items.add(new ListValueItem(1, getString(R.string.music_classical)));
            items.add(new ListValueItem(2, getString(R.string.music_normal)));
            items.add(new ListValueItem(3, getString(R.string.music_rock)));

            actionSheet.setItems(items);
            actionSheet.show(root);

        });
    }

    /**
     * On connect, stores the binder, installs the spectrum callback with mode 5, and applies the
     * slider's current gain. Only then does it start observing colours, so the first list emission
     * reaches a bound service. Disconnect leaves recordBinder as it is.
     */
    class RecordServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            if (iBinder != null) {
                recordBinder = (RecordService.RecordBinder) iBinder;
                if (audioListener != null) {
                    recordBinder.setCallback(audioListener);
                    recordBinder.setMode(5);
                }
                recordBinder.setGain(seekBarCorrection.getProgress());

                observeColors();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    }

    /**
     * Runs once per spectrum delivered by the service: forwards the colour, rescales the spectrum
     * bytes in place, then hands the array to the renderer.
     */
    private RecordService.SpectrumCallback audioListener = new RecordService.SpectrumCallback() {
        @Override
        public void onSpectrum(int color, float level, byte[] spectrum) {
            sendColor(color, level);

            // Scale the spectrum by the correction slider
            int correction = seekBarCorrection.getProgress();
            // Slider 45 gives ratio 1.0 and slider 30 gives 0.67. Above 1 an extra 0.5 is added,
            // so slider 90 gives 2.0 + 0.5 = 2.5.
            float ratio = correction / 45f;
            if (ratio > 1)
                ratio += 0.5f;

            for (int i = 0; i < spectrum.length; i++) {
                // Bytes are read unsigned (0 to 255) before scaling, and results above 127 are
                // clamped. At ratio 2.5, byte 80 becomes 200 and is stored as 127; at ratio 1,
                // byte 0xff (255) also becomes 127.
                int v = (int) ((spectrum[i] & 0xff) * ratio);
                if (v > 127)
                    v = 127;
                else if (v < -128)
                    v = -127;
                spectrum[i] = (byte) v;
            }

            // The frame is built from the whole rescaled array, with 0 and half the array length
            // as its other arguments.
            textureRenderer.pushAudioFrame(new AudioFrame(spectrum, 0, spectrum.length / 2));
        }
    };


    public static FragmentNewMic newInstance() {
        FragmentNewMic fragmentNewMic = new FragmentNewMic();
        return fragmentNewMic;
    }


    /**
     * Called on each hide and from onDestroyView. Clearing serviceConnection after unbinding keeps
     * a second call from unbinding twice; unbindService throws for an unregistered connection.
     * Detaching the callback stops spectrum deliveries into this fragment.
     */
    @Override
    public void close() {
        if (getTabActivity() != null) {
            ConnectionManager.getInstance().setAutoConnectDisabled(true);
        }

        if (serviceConnection != null) {
            requireActivity().unbindService(serviceConnection);
            serviceConnection = null;
        }

        if (recordBinder != null) {
            recordBinder.setCallback(null);
            recordBinder = null;
        }
    }

    /**
     * Code 121 returns from the app-settings screen opened in onRequestPermissionsResult; the
     * grant is checked again there and binding happens only if it is now present.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 121: {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int checkResult = activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO);
                    if (checkResult == PackageManager.PERMISSION_GRANTED) {
                        bindRecordService();
                    }
                }
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_mic, container, false);
        // The Unbinder is kept so onDestroyView can release the bound views.
        unbinder = ButterKnife.bind(this, view);
        viewInflated = true;
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Runs before unbind so no spectrum callback can still read seekBarCorrection after
        // ButterKnife nulls it.
        close();

        unbinder.unbind();
    }

    /**
     * A grant for code 110 binds the service. A denial with no rationale to show leads to a
     * confirm dialog that opens this app's settings page with request code 121. An empty result,
     * as when the request is interrupted, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 110: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    bindRecordService();
                } else if (grantResults.length > 0) {
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                        String title = getString(R.string.permission_apply);
                        String message = getString(R.string.apply_permission_message);
                        activity.showConfirmDialog(title, message, confirmed -> {
                            if (confirmed) {
                                Uri uri = Uri.parse("package:" + WelrerioLightApplication.getInstance().packageName);
                                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri);

                                startActivityForResult(intent, 121);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Auto connect is re-enabled only when a service connection exists. A visible tab requests
     * permission (which binds) and hides the power menus.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (serviceConnection != null)
            ConnectionManager.getInstance().setAutoConnectDisabled(false);

        if (visibleToUser) {
            requestAudioPermission();

            getTabActivity().setPowerMenusVisible(false);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The view model is scoped to this fragment's own ViewModelStore, so it lives as long as
        // the fragment rather than the activity.
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().getApplication());
        viewModel = new ViewModelProvider(getViewModelStore(), factory).get(MicColorViewModel.class);

        // The pager may already have marked the tab visible before the view existed, in which case
        // setUserVisibleHint skipped the request.
        if (visibleToUser) {
            requestAudioPermission();
        }

        // Views and the adapter must exist before colours load, because the colour observer
        // submits to the adapter.
        setupViews();
        viewModel.loadColors();
    }

    /**
     * The pager may call this before the view exists. viewInflated guards the tab activity calls,
     * while close() runs on every hide.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        visibleToUser = isVisibleToUser;
        // Hiding restores the power menus and releases the service. Showing hides them and starts
        // the permission and bind sequence.
        if (!isVisibleToUser) {
            if (viewInflated)
                getTabActivity().setPowerMenusVisible(true);
            close();
        } else {
            if (viewInflated) {
                getTabActivity().setPowerMenusVisible(false);

                requestAudioPermission();
            }
        }
    }
}
