/*
 * Turns live microphone spectrum data into light commands while this tab is visible. The fragment
 * binds RecordService once recording permission is granted, and the connection hands the service
 * this fragment's spectrum callback and the slider's gain. Each frame is shown on the circle view
 * and forwarded to the tab activity, with the colour chosen by the control mode set in onStart.
 * Hiding the tab or destroying the view calls close, which drops the binder, unbinds the service
 * and reports the change to the tab activity. isBound keeps binding and unbinding paired.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welrerio.telinkmeshlight.R;

import color.ColorMath;

import java.util.Random;

import welrerio.telinkmeshlight.Activity.BaseActivity;
import welrerio.telinkmeshlight.Common.WelrerioLightApplication;
import welrerio.telinkmeshlight.Common.LedMeshUtils;
import welrerio.telinkmeshlight.Common.WelrerioLog;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.Devices.WritingControlType;
import welrerio.telinkmeshlight.Record.RecordService;
import welrerio.telinkmeshlight.Record.ResourceCloser;
import welrerio.telinkmeshlight.view.CircleView;

public class MicFragment extends BaseTabFragment implements ResourceCloser {

    /**
     * Created on the first bind and cleared in close, so each bind after a close gets a new
     * connection object.
     */
    private ServiceConnection serviceConnection;

    /**
     * True from the bind request until close unbinds; it stops a second bind.
     */
    private boolean isBound = false;
    /**
     * Copy of the last setUserVisibleHint value; onStart and onViewCreated start recording only
     * while it is true.
     */
    private boolean visibleToUser = false;

    private CircleView circleView;
    private TextView noteText;
    private SeekBar correctionSeekBar;

    /**
     * Last RGB colour sent in the default mode; onPause stores it under MusicLastColor.
     */
    private int lastColor = -1;

    /**
     * Set when the service connects and cleared in close; the slider changes gain only while it is
     * non-null.
     */
    private RecordService.RecordBinder recordBinder;

    private Random random = new Random();
    /**
     * Colour last chosen in CCT mode, reused between the once-per-second picks.
     */
    private int lastRandomColor;
    private  long lastColorTime = 0;
    // 1: CCT, 2: warm dimming, 3: cool dimming, 0: any other control type
    private int mode = 0;

    /**
     * Receives each spectrum frame from the service. A black colour keeps brightness 0 and stays
     * black. For any other colour, the mode decides what is sent: CCT switches between the accent
     * colour and white, warm dimming uses the accent colour, cool dimming uses white, and any
     * other mode keeps the detected colour.
     */
    private RecordService.SpectrumCallback recordCallback = new RecordService.SpectrumCallback() {
        @Override
        public void onSpectrum(int color, float light, byte[] data)  {
            // Frames can arrive while the fragment has no tab activity; they are dropped then.
            if (getTabActivity() == null) {
                return;
            }
            // brightness stays 0 when color is black, which hides the circle. Only values
            // above 0.36 show it.
            float brightness = 0;

            float showBright = ColorMath.mapRange(0.0f, 1.0f, 0.36f, 0.9f, light);
            int stableColor = Color.WHITE;
            if (color != Color.BLACK) {
                // The colour is re-picked at most once per 1000 ms, choosing at random between the
                // accent colour and white. Between picks the last choice is
                // reused so the light does not flicker on every frame.
                if (mode == 1) {
                    long curTime = System.currentTimeMillis();
                    if (curTime - lastColorTime >= 1000) {
                        if (random.nextBoolean()) {
                            stableColor = LedMeshUtils.accentColor;
                        }
                        lastRandomColor = stableColor;
                        lastColorTime = curTime;
                        color = stableColor;
                    } else {
                        color = lastRandomColor;
                    }
                    brightness = showBright;
                } else if (mode == 3) {
                    brightness = showBright;
                    // Cool dimming always sends white, whatever colour was detected.
                    color = Color.WHITE;
                } else {
                    if (mode == 2) {
                        color = LedMeshUtils.accentColor;
                    }
                    brightness = showBright;
                }
            }
            // The test is strictly greater, so a brightness of exactly 0.36 also hides the circle.
            // The frame is still drawn and sent to the lights while the circle is hidden.
            circleView.setVisibility(brightness > 0.36f ? View.VISIBLE : View.INVISIBLE);
            circleView.setProgressAndColor(brightness, color);
            Log.i("OnRecordService", Integer.toHexString(color) + "  light:" + brightness);
            applyRecordedColor(color, brightness);
        }
    };


    /**
     * Synchronized together with the isBound check, so two callers cannot both bind. isBound is
     * set as soon as the bind is requested, before onServiceConnected runs. BIND_AUTO_CREATE
     * starts the service if it is not already running.
     */
    private synchronized void bindRecordService() {
        if (isBound) {
            return;
        }
        WelrerioLog.logVerbose("FragmentMic initPlay");
        noteText.setText(getString(R.string.mic_note));

        Intent recordIntent = new Intent(activity, RecordService.class);
        if (serviceConnection == null) {
            serviceConnection = new RecordServiceConnection();
        }
        activity.bindService(recordIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        isBound = true;
    }


    /**
     * Restores the saved correction value; -1 means nothing was saved, so the layout's default
     * stays. Slider moves change the service gain at once, but the value is saved only when the
     * user lets go of the thumb.
     */
    private void initViews(View root) {
        noteText = root.findViewById(R.id.f_mic_tvNote);
        correctionSeekBar = root.findViewById(R.id.f_mic_seekBarCorrection);
        circleView = root.findViewById(R.id.f_mic_CircleView);
        int value = PrefsManager.getInstance().getInt("MicphoneCorrection", -1);
        if (value != -1) {
            correctionSeekBar.setProgress(value);
        }
        correctionSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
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
                int highBrightness = seekBar.getProgress();
                PrefsManager.getInstance().putInt("MicphoneCorrection", highBrightness);
            }
        });
    }



    /**
     * Sends one frame to the lights; every command takes 0.1f as its last argument. In CCT mode
     * the HSL command's first value is 1 for white and 0 for the accent or any other colour. Warm
     * dimming sends 255 × brightness truncated, so 0.63 becomes 160. Other modes check the writing
     * control type again and otherwise send the full RGB colour, remembering it in lastColor.
     */
    private void applyRecordedColor(int color, float brightness) {
        int redColor = Color.red(color);
        int greenColor = Color.green(color);
        int blueColor = Color.blue(color);
        // colours with any channel at one of these levels are not sent
        if (redColor == 221 || greenColor == 221 || blueColor == 221
                || redColor == 204 || greenColor == 204 || blueColor == 204
                || redColor == 187 || greenColor == 187 || blueColor == 187
                || redColor == 153 || greenColor == 153 || blueColor == 153
                || redColor == 136 || greenColor == 136 || blueColor == 136
                || redColor == 86 || greenColor == 86 || blueColor == 86) {
            return;
        }
        if (getTabActivity() == null) {
            return;
        }

        if (mode == 1) {
            int brightnessValue = color == Color.WHITE ? 1 : 0;
            brightnessValue = color == LedMeshUtils.accentColor ? 0 : brightnessValue;

            getTabActivity().sendHslColor(brightnessValue, brightness, 0.1f);
        } else if (mode == 2) {
            int ww = (int)(255 * brightness);
            getTabActivity().sendFloatPairCommand(ww, 0.1f);
        } else {
            if (getTabActivity().getWritingControlType() == WritingControlType.WritingControlType_DIM_COOL) {
                getTabActivity().sendHslColor(1f, brightness, 0.1f);
            } else if (getTabActivity().getWritingControlType() == WritingControlType.WritingControlType_DIM_WARM) {
                int ww = (int)(255 * brightness);
                getTabActivity().sendFloatPairCommand(ww, 0.1f);
            } else {
                lastColor = Color.rgb(redColor, greenColor, blueColor);
                getTabActivity().sendHueValue(lastColor, 0.1f);
            }
        }
    }

    private boolean hasRecordPermission() {
        // Before API 23 the permission is granted at install time, so no runtime check applies.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        return !(activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED );
    }

    /**
     * On API 23 or later, asks for RECORD_AUDIO with request code 110 when it is missing; a grant
     * reaches bindRecordService through onRequestPermissionsResult. When the permission is already
     * held, or on older versions, it binds at once.
     */
    @TargetApi(23)
    private void requestRecordPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO};
            if (activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO)  != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, 110);
                return;
            }
        }
        bindRecordService();
    }

    @Override
    public void close() {
        WelrerioLog.logVerbose("FragmentMic close");

        if (recordBinder != null) {
            recordBinder = null;
        }
        if (serviceConnection != null && isBound) {
            activity.unbindService(serviceConnection);
            isBound = false;
            serviceConnection = null;
        }
        if (getTabActivity() != null) {
            getTabActivity().onStateChanged(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0x79 is the request code used to open the app settings screen after a permanent denial;
        // if recording was granted there, binding starts now.
        if (requestCode == 0x79) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) ==
                        PackageManager.PERMISSION_GRANTED) {
                    bindRecordService();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mic, null);
    }

    @Override
    public void onDestroyView() {
        close();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        PrefsManager.getInstance().putInt("MusicLastColor", lastColor);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == 110) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                bindRecordService();
            } else {
                // permanently denied: offer to open the app's system settings
                if (!shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                    String title = getString(R.string.permission_apply);
                    String message = getString(R.string.apply_permission_message);
                    // Confirming opens this app's details page in system settings, which returns
                    // through onActivityResult with 0x79.
                    activity.showConfirmDialog(title, message, new BaseActivity.BooleanCallback() {
                        @Override
                        public void onResult(boolean confirm) {
                            if (confirm) {
                                Uri uri = Uri.parse("package:" + WelrerioLightApplication.getInstance().packageName);
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                                startActivityForResult(intent, 0x79);
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        switch (getTabActivity().getWritingControlType()) {
            case WritingControlType_CCT:
                mode = 1;
                break;
            case WritingControlType_DIM_COOL:
                mode = 3;
                break;
            case WritingControlType_DIM_WARM:
                mode = 2;
                break;
            default:
                mode = 0;
        }

        if (serviceConnection != null) {
            getTabActivity().onStateChanged(false);
        }
        if (!isBound && visibleToUser) {
            if (hasRecordPermission()) {
                requestRecordPermission();
            }
        }
        if (visibleToUser) {
            getTabActivity().setPowerMenusVisible(false);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        if (visibleToUser) {
            requestRecordPermission();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        WelrerioLog.logDebug("setUserVisibleHint");
        this.visibleToUser = isVisibleToUser;

        if (!isVisibleToUser) {
            close();

            if (!viewCreated) return;
            getTabActivity().setPowerMenusVisible(true);
        } else {
            if ( ! viewCreated) return;
            requestRecordPermission();
            getTabActivity().setPowerMenusVisible(false);
        }
    }

    /**
     * Completes the binding: it casts the binder, attaches the spectrum callback and applies the
     * slider's current gain, so the first frames already use the user's correction.
     */
    class RecordServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service != null) {
                recordBinder = (RecordService.RecordBinder) service;
                if (recordCallback != null) {
                    recordBinder.setCallback(recordCallback);
                }
                int correct = correctionSeekBar.getProgress();
                recordBinder.setGain(correct);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

    }
}
