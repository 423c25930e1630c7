// Stand-in for CameraX's androidx.camera.core.UseCase: what a camera is bound for (preview, analysis).
package androidx.camera.core;

public abstract class UseCase {
}
