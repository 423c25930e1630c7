package welrerio.telinkmeshlight.view.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

/**
 * Draws pushed spectrum frames on a TextureView. When the texture becomes available the callback
 * is asked for a surface, which attachSurface hands back; frames pushed before that are dropped.
 */
public class TextureRenderer implements TextureView.SurfaceTextureListener {
    private final Context context;
    private final int size;
    private SurfaceCallback surfaceCallback;
    private TextureSurface textureSurface;
    private Surface surface;
    private int width;
    private int height;

    public TextureRenderer(Context context, int size) {
        this.context = context;
        this.size = size;
    }

    public void setSurfaceCallback(SurfaceCallback surfaceCallback) {
        this.surfaceCallback = surfaceCallback;
    }

    public synchronized void attachSurface(TextureSurface textureSurface) {
        this.textureSurface = textureSurface;
    }

    /**
     * Draws at most size levels of the frame.
     */
    public synchronized void pushAudioFrame(AudioFrame frame) {
        if (surface == null || textureSurface == null) return;
        Canvas canvas = surface.lockCanvas(null);
        if (canvas == null) return;
        try {
            textureSurface.draw(canvas, new AudioFrame(frame.data, frame.offset, Math.min(frame.length, size)));
        } finally {
            surface.unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public synchronized void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
        surface = new Surface(st);
        this.width = width;
        this.height = height;
        if (surfaceCallback != null) surfaceCallback.onCreateSurface(context, width, height);
    }

    /**
     * Also called with a null texture on layout changes; a new size makes a new surface.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
        if (surface != null && (width != this.width || height != this.height) && width > 0 && height > 0) {
            this.width = width;
            this.height = height;
            if (surfaceCallback != null) surfaceCallback.onCreateSurface(context, width, height);
        }
    }

    @Override
    public synchronized boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
        if (surface != null) surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture st) {
    }
}
