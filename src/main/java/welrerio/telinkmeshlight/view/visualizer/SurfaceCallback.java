package welrerio.telinkmeshlight.view.visualizer;

import android.content.Context;

/**
 * Told when the renderer's texture is ready, with its size, so a TextureSurface can be made.
 */
public interface SurfaceCallback {
    void onCreateSurface(Context context, int width, int height);
}
