/*
 * Binds the back camera's preview and an image-analysis use case to a lifecycle owner, and hands
 * each analysis frame to the abstract onBitmapCaptured as a Bitmap. The constructor starts the
 * asynchronous provider lookup and builds the ImageAnalysis. When the provider arrives, its
 * listener runs on the main executor and binds both use cases. Each frame is packed into an NV21
 * array, compressed to JPEG, decoded to a Bitmap, passed on, then recycled and closed. Analysis
 * runs on the main executor, so the callback runs on the main thread.
 */
package welrerio.telinkmeshlight.Record;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.camera.camera2.Camera2Config;
import androidx.camera.core.AspectRatio;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.CameraXConfig;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

public abstract class CameraPreviewAnalyzer implements CameraXConfig.Provider {
    private Context context;
    private LifecycleOwner lifecycleOwner;
    private Executor mainExecutor;
    private PreviewView previewView;
    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    private ProcessCameraProvider cameraProvider;
    private ImageAnalysis imageAnalysis;

    /**
     * Called for each analysis frame; the bitmap is recycled as soon as this returns, so
     * implementations must copy any pixels they want to keep.
     */
    public abstract void onBitmapCaptured(Bitmap bitmap);

    public CameraPreviewAnalyzer(Context context, LifecycleOwner lifecycleOwner, PreviewView previewView) {
        this.context = context;
        this.lifecycleOwner = lifecycleOwner;
        this.previewView = previewView;

        // The provider listener only binds later through the main executor, and bindPreview needs
        // the imageAnalysis built on the next line; previewView must already be attached, since
        // its Display is dereferenced there.
        initCameraProvider();
        initImageAnalysis();
    }

    private int chooseAspectRatio(int width, int height) {
        // Compares the long-to-short side ratio with 4:3 and 16:9 and picks the closer one, ties
        // going to 4:3; e.g. 1080x2340 gives 2.17, which is 0.39 from 16:9 and 0.83 from 4:3, so
        // 16:9.
        double previewRatio = (double) Math.max(width, height) / Math.min(width, height);
        if (Math.abs(previewRatio - (4.0 / 3.0)) <= Math.abs(previewRatio - (16.0 / 9.0))) {
            return AspectRatio.RATIO_4_3;
        }
        return AspectRatio.RATIO_16_9;
    }

    @SuppressLint("UnsafeExperimentalUsageError")
    private void bindPreview(ProcessCameraProvider cameraProvider) {
        Preview preview = new Preview.Builder().build();
        CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK).build();

        // Clearing earlier bindings first lets the same provider be bound again without use-case
        // conflicts.
        cameraProvider.unbindAll();

        cameraProvider.bindToLifecycle(lifecycleOwner, cameraSelector, imageAnalysis, preview);

        preview.setSurfaceProvider(previewView.createSurfaceProvider());
    }

    private void initCameraProvider() {
        mainExecutor = ContextCompat.getMainExecutor(this.context);
        cameraProviderFuture = ProcessCameraProvider.getInstance(this.context);
        cameraProviderFuture.addListener(() -> {
            try {
                cameraProvider = cameraProviderFuture.get();

                bindPreview(cameraProvider);
            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
            }
        }, mainExecutor);
    }

    private void initImageAnalysis() {
        DisplayMetrics metrics = new DisplayMetrics();
        previewView.getDisplay().getRealMetrics(metrics);
        int screenAspectRatio = chooseAspectRatio(metrics.widthPixels, metrics.heightPixels);
        int rotation = previewView.getDisplay().getRotation();

        imageAnalysis =
                new ImageAnalysis.Builder()
                        .setTargetAspectRatio(screenAspectRatio)
                        .setTargetRotation(rotation)
                        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                        .build();

        imageAnalysis.setAnalyzer(mainExecutor, imageProxy -> {
            @SuppressLint("UnsafeExperimentalUsageError")
            ImageProxy.PlaneProxy[] planeProxies = imageProxy.getPlanes();
            // Y bytes go first, then the V plane, then the U plane, since NV21 puts V ahead of U
            // after the luma.
            ByteBuffer yBuffer = planeProxies[0].getBuffer();
            ByteBuffer uBuffer = planeProxies[1].getBuffer();
            ByteBuffer vBuffer = planeProxies[2].getBuffer();
            int ySize = yBuffer.remaining();
            int uSize = uBuffer.remaining();
            int vSize = vBuffer.remaining();
            byte[] nv21 = new byte[ySize + uSize + vSize];
            yBuffer.get(nv21, 0, ySize);
            vBuffer.get(nv21, ySize, vSize);
            uBuffer.get(nv21, ySize + vSize, uSize);
            YuvImage yuvImage = new YuvImage(nv21, ImageFormat.NV21, imageProxy.getWidth(), imageProxy.getHeight(), null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The whole frame is compressed at quality 75 and decoded again just to get a Bitmap
            // from the YUV data.
            yuvImage.compressToJpeg(new Rect(0, 0, yuvImage.getWidth(), yuvImage.getHeight()), 75, out);
            byte[] imageBytes = out.toByteArray();
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            onBitmapCaptured(bitmap);
            bitmap.recycle();
            // Closing the proxy lets the analyzer receive another frame; under
            // STRATEGY_KEEP_ONLY_LATEST, only the newest frame waits meanwhile.
            imageProxy.close();
        });
    }

    public void stopCamera() {
        // Does nothing if the provider future has not completed yet.
        if (cameraProvider != null) {
            cameraProvider.unbindAll();
        }
    }

    @NonNull
    @Override
    public CameraXConfig getCameraXConfig() {
        // Supplies CameraX with the Camera2 default configuration through the Provider interface.
        return Camera2Config.defaultConfig();
    }

}
