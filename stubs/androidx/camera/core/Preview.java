// Stand-in for CameraX's androidx.camera.core.Preview: shows what the bound camera sees on the
// surface provider (a PreviewView).
package androidx.camera.core;

import android.graphics.Bitmap;

public final class Preview extends UseCase {
    private SurfaceProvider surfaceProvider;
    private Bitmap picture;

    private Preview() {
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
        if (surfaceProvider != null) {
            surfaceProvider.show(picture);
        }
    }

    /** Camera side: the picture the camera sees now, or null once it stops. */
    public void show(Bitmap picture) {
        this.picture = picture;
        if (surfaceProvider != null) {
            surfaceProvider.show(picture);
        }
    }

    public interface SurfaceProvider {
        void show(Bitmap picture);
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
