// Stand-in for CameraX's androidx.camera.lifecycle.ProcessCameraProvider. The camera is a device:
// this stand-in camera "sees" a picture (ProcessCameraProvider.picture, a plain orange scene while
// none is set) and, while its lifecycle is started, shows it on bound previews and hands a frame of
// it to bound image analyses every 100 ms on the main thread.
package androidx.camera.lifecycle;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.Preview;
import androidx.camera.core.UseCase;
import androidx.concurrent.futures.ResolvableFuture;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ProcessCameraProvider {
    /** What the stand-in camera sees. */
    public static Bitmap picture;

    private static ProcessCameraProvider instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<UseCase> useCases = new ArrayList<>();
    private Lifecycle lifecycle;
    private boolean running;

    private final LifecycleEventObserver observer = (source, event) -> {
        if (event == Lifecycle.Event.ON_START) {
            start();
        } else if (event == Lifecycle.Event.ON_STOP) {
            stop();
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            unbindAll();
        }
    };

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            for (UseCase useCase : new ArrayList<>(useCases)) {
                if (useCase instanceof ImageAnalysis) {
                    ((ImageAnalysis) useCase).deliver(scene());
                }
            }
            handler.postDelayed(this, 100);
        }
    };

    private ProcessCameraProvider() {
    }

    /**
     * The future is already resolved when it is returned, whereas CameraX may complete it later.
     */
    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        if (instance == null) {
            instance = new ProcessCameraProvider();
        }
        ResolvableFuture<ProcessCameraProvider> future = ResolvableFuture.create();
        future.set(instance);
        return future;
    }

    private static Bitmap scene() {
        if (picture == null) {
            picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            picture.eraseColor(0xFFFF8000);
        }
        return picture;
    }

    /**
     * The camera selector is ignored and nothing is returned, unlike CameraX, which picks a camera
     * by the selector and returns it. Only the first owner's lifecycle is observed until
     * unbindAll.
     */
    public void bindToLifecycle(LifecycleOwner lifecycleOwner, CameraSelector cameraSelector, UseCase... cases) {
        useCases.addAll(Arrays.asList(cases));
        if (lifecycle == null) {
            lifecycle = lifecycleOwner.getLifecycle();
            // replays ON_START at once when the owner is already started
            lifecycle.addObserver(observer);
        }
        if (running) {
            showPreviews(scene());
        }
    }

    public void unbindAll() {
        stop();
        useCases.clear();
        if (lifecycle != null) {
            lifecycle.removeObserver(observer);
            lifecycle = null;
        }
    }

    private void start() {
        if (!running) {
            running = true;
            showPreviews(scene());
            handler.post(nextFrame);
        }
    }

    private void stop() {
        if (running) {
            running = false;
            handler.removeCallbacks(nextFrame);
            showPreviews(null);
        }
    }

    private void showPreviews(Bitmap shown) {
        for (UseCase useCase : useCases) {
            if (useCase instanceof Preview) {
                ((Preview) useCase).show(shown);
            }
        }
    }
}
