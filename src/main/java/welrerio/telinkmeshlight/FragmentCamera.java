/*
 * Shows a live camera preview, samples the colour at the centre of each captured frame and can
 * forward that colour to the light. Each frame from CameraPreviewAnalyzer goes through
 * getCenterColor to updateColor. updateColor always refreshes the swatch and RGB readout, but it
 * sends the colour through setRgb only in Auto mode, or in Manual mode while the pick button is
 * held. The camera starts only when the view exists (previewReady), the tab is visible
 * (visibleToUser) and the camera permission is granted. It is stopped when the tab is hidden or
 * the view is destroyed.
 */
package welrerio.telinkmeshlight;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.welrerio.telinkmeshlight.R;

import color.BitmapFactoryUtil;

import welrerio.telinkmeshlight.Common.WelrerioLightApplication;
import welrerio.telinkmeshlight.Record.CameraPreviewAnalyzer;
import welrerio.telinkmeshlight.view.ImagePreviewView;
import welrerio.telinkmeshlight.view.RGBView;
import info.hoang8f.android.segmented.SegmentedGroup;

public class FragmentCamera extends BaseTabFragment {

    @BindView(R.id.f_camera_tvNotCamera)
    TextView CameraTvNotCamera;
    @BindView(R.id.f_camera_layoutContainer)
    PreviewView CameraLayoutContainer;
    @BindView(R.id.f_camera_imagePreviewView1)
    ImagePreviewView CameraImagePreviewView1;
    @BindView(R.id.f_camera_radioAuto)
    RadioButton CameraRadioAuto;
    @BindView(R.id.f_camera_radioManual)
    RadioButton CameraRadioManual;
    @BindView(R.id.f_camera_segmentedRadioGroup1)
    SegmentedGroup CameraSegmentedRadioGroup1;
    @BindView(R.id.f_camera_btnColorPix)
    Button CameraBtnColorPix;
    @BindView(R.id.f_camera_tvColor)
    TextView CameraTvColor;
    @BindView(R.id.f_camera_rbgView1)
    RGBView CameraRbgView1;
    @BindView(R.id.f_camera_ui)
    RelativeLayout CameraUi;
    private Unbinder unbinder;
    /**
     * Set once onViewCreated has prepared the bound views and reset in onDestroyView, so
     * setUserVisibleHint requests the camera only while bound views exist.
     */
    private boolean previewReady = false;
    private boolean visibleToUser = false;
    private int previewSize = 500;
    /**
     * True only while the pick button is pressed; in Manual mode, frames reach the light only
     * during that time.
     */
    private boolean pickingColor = false;
    private int currentColor = 0;
    private CameraPreviewAnalyzer cameraHelper;

    // Colors containing any of these channel values are not sent to the light
    private void setRgb(int r, int g, int b) {
        // Example: rgb(200, 100, 10) passes every check and is sent with a second argument of
        // 0.0f, while rgb(200, 0xCC, 10) stops at the second test.
        if (r != 0XDD && g != 0XDD && b != 0XDD) {
            if (r != 0XCC && g != 0XCC && b != 0XCC) {
                if (r != 0XBB && g != 0XBB && b != 0XBB) {
                    if (r != 0X99 && g != 0X99 && b != 0X99) {
                        if (r != 0X88 && g != 0X88 && b != 0X88) {
                            if (r != 86 && g != 86 && b != 86) {
                                getTabActivity().sendHueValue(Color.rgb(r, g, b), 0.0f);
                            }
                        }
                    }
                }
            }
        }
    }
    private int getCenterColor(Bitmap bitmap){
        // Integer division picks the middle pixel before the adjustment step, e.g. (320, 240) for
        // a 640x480 frame.
        int pix = bitmap.getPixel(bitmap.getWidth() / 2,bitmap.getHeight() / 2);
        pix = BitmapFactoryUtil.adjustPixelColor(pix);
        return pix;
    }
    @TargetApi(Build.VERSION_CODES.M)
    private void checkCameraPermission() {
        // Only API 23 and later take either branch; on older versions this method starts nothing.
        if (Build.VERSION.SDK_INT >= 23) {
            String[] permissions = {Manifest.permission.CAMERA};
            if (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Request code 111 is matched in onRequestPermissionsResult, which performs the
                // same UI switch and camera start once the permission is granted.
                requestPermissions(permissions, 111);
            } else {
                CameraUi.setVisibility(View.VISIBLE);
                CameraTvNotCamera.setVisibility(View.GONE);
                startCamera();
            }
        }
    }

    private void setupPreview(){
        // The preview is a square of half the display width, e.g. 540x540 on a 1080-pixel-wide
        // screen.
        previewSize = this.getActivity().getWindowManager().getDefaultDisplay().getWidth() / 2;
        CameraImagePreviewView1.setSize(previewSize, previewSize);

        // Manual is selected by default, so nothing is sent to the light until the user picks Auto
        // or holds the pick button.
        CameraRadioManual.setChecked(true);
        CameraSegmentedRadioGroup1.setVisibility(View.VISIBLE);

        CameraBtnColorPix.setOnTouchListener((view, event) -> {
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    pickingColor = true;
                    break;
                case MotionEvent.ACTION_UP:
                    pickingColor = false;
                    // Color.alpha(255) evaluates to 0, so the swatch is cleared to transparent
                    // when the button is released.
                    CameraTvColor.setBackgroundColor(Color.alpha(255));
                    break;
            }
            // Returning false leaves the event unconsumed, so the button still handles the touch
            // normally.
            return false;
        });

    }

    private void updateColor(int color){
        CameraTvColor.setBackgroundColor(color);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        CameraRbgView1.setRgb(r, g, b);
        // The swatch and readout above update for every frame; only this condition decides whether
        // the colour is also sent to the light.
        if (CameraSegmentedRadioGroup1.getCheckedRadioButtonId() == R.id.f_camera_radioAuto ||
            (CameraSegmentedRadioGroup1.getCheckedRadioButtonId() == R.id.f_camera_radioManual && pickingColor)){
            setRgb(r, g, b);
        }
    }

    private void startCamera() {
        // A new analyzer is built on each call, and its onBitmapCaptured override is where every
        // captured frame enters this fragment.
        cameraHelper = new CameraPreviewAnalyzer(requireContext(), this, CameraLayoutContainer) {
            @Override
            public void onBitmapCaptured(Bitmap bitmap) {
                currentColor = getCenterColor(bitmap);
                updateColor(currentColor);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera, null);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared first so that a later visibility change does not call checkCameraPermission
        // before the view is recreated and rebound.
        previewReady = false;
        if (cameraHelper != null)
            cameraHelper.stopCamera();
        unbinder.unbind();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 111:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    CameraUi.setVisibility(View.VISIBLE);
                    CameraTvNotCamera.setVisibility(View.GONE);
                    startCamera();
                } else {
                    boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
                    // While the system would still show a rationale, the denial is left as is; the
                    // settings dialog appears only when the prompt would no longer be shown, such
                    // as after "Don't ask again".
                    if (showRationale)
                        return;
                    activity.showConfirmDialog(getString(R.string.permission_apply),
                            getString(R.string.apply_permission_camera),
                            isOk -> {
                                if (isOk) {
                                    // Opens this app's system details page, where the camera
                                    // permission can be granted by hand.
                                    Uri packageUri = Uri.parse("package:" + WelrerioLightApplication.getInstance()
                                            .packageName);
                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                            packageUri);
                                    startActivity(intent);
                                }
                            });
                }

                break;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupPreview();
        // Set after setupPreview. The camera is checked here only if the tab became visible before
        // the view existed; otherwise setUserVisibleHint triggers the check later.
        previewReady = true;
        if (visibleToUser)
            checkCameraPermission();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        visibleToUser = isVisibleToUser;
        // Every other case, including a hide while the view is not ready, stops any running
        // analyzer.
        if (isVisibleToUser && previewReady) {
            checkCameraPermission();
        }else{
            if (cameraHelper != null)
                cameraHelper.stopCamera();
        }
    }
}
