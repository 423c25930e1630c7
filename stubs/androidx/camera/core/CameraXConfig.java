// Stand-in for CameraX's androidx.camera.core.CameraXConfig: the camera set-up an app may supply.
// The stand-in device needs no settings.
package androidx.camera.core;

public final class CameraXConfig {
    public CameraXConfig() {
    }

    public interface Provider {
        CameraXConfig getCameraXConfig();
    }
}
