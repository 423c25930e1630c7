// Stand-in for CameraX's androidx.camera.core.ImageProxy: one camera frame in YUV planes
// (Y, U, V), to be closed once read.
package androidx.camera.core;

import java.nio.ByteBuffer;

public interface ImageProxy extends AutoCloseable {
    PlaneProxy[] getPlanes();

    int getWidth();

    int getHeight();

    @Override
    void close();

    interface PlaneProxy {
        ByteBuffer getBuffer();
    }
}
