// Stand-in for CameraX's androidx.camera.core.ImageAnalysis: hands camera frames to an analyzer on
// its executor. Frames are NV21 laid out as a device camera gives them (U and V planes share one
// interleaved buffer, pixel stride 2), 320 px wide at the target aspect ratio. Only the latest
// frame is kept: one arriving while the analyzer still holds an open frame is dropped.
package androidx.camera.core;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

public final class ImageAnalysis extends UseCase {
    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;

    private final int aspectRatio;
    private Executor executor;
    private Analyzer analyzer;
    private volatile boolean frameOpen;

    private ImageAnalysis(int aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    /** Camera side: one frame of the given picture, scaled to the frame size. */
    public void deliver(Bitmap picture) {
        if (analyzer == null || frameOpen) {
            return;
        }
        frameOpen = true;
        int width = 320;
        int height = aspectRatio == AspectRatio.RATIO_16_9 ? 180 : 240;
        byte[] nv21 = toNv21(picture, width, height);
        Analyzer target = analyzer;
        executor.execute(() -> target.analyze(new Frame(nv21, width, height)));
    }

    private static byte[] toNv21(Bitmap picture, int width, int height) {
        int pw = picture.getWidth();
        int ph = picture.getHeight();
        int[] argb = new int[pw * ph];
        picture.getPixels(argb, 0, pw, 0, 0, pw, ph);
        byte[] nv21 = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = argb[(y * ph / height) * pw + x * pw / width];
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                nv21[y * width + x] = clamp((77 * r + 150 * g + 29 * b) >> 8);
                if ((x & 1) == 0 && (y & 1) == 0) {
                    int i = width * height + (y / 2) * width + x;
                    nv21[i] = clamp(((128 * r - 107 * g - 21 * b) >> 8) + 128);
                    nv21[i + 1] = clamp(((-43 * r - 85 * g + 128 * b) >> 8) + 128);
                }
            }
        }
        return nv21;
    }

    private static byte clamp(int v) {
        return (byte) Math.max(0, Math.min(255, v));
    }

    private final class Frame implements ImageProxy {
        private final PlaneProxy[] planes;
        private final int width;
        private final int height;

        Frame(byte[] nv21, int width, int height) {
            this.width = width;
            this.height = height;
            int ySize = width * height;
            ByteBuffer y = ByteBuffer.wrap(nv21, 0, ySize).slice();
            ByteBuffer u = ByteBuffer.wrap(nv21, ySize + 1, ySize / 2 - 1).slice();
            ByteBuffer v = ByteBuffer.wrap(nv21, ySize, ySize / 2 - 1).slice();
            planes = new PlaneProxy[]{() -> y, () -> u, () -> v};
        }

        @Override
        public PlaneProxy[] getPlanes() {
            return planes;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public void close() {
            frameOpen = false;
        }
    }

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    public static final class Builder {
        private int aspectRatio = AspectRatio.RATIO_4_3;

        public Builder setTargetAspectRatio(int aspectRatio) {
            this.aspectRatio = aspectRatio;
            return this;
        }

        /** Frames of the stand-in camera are always upright. */
        public Builder setTargetRotation(int rotation) {
            return this;
        }

        /** Only STRATEGY_KEEP_ONLY_LATEST is offered. */
        public Builder setBackpressureStrategy(int strategy) {
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis(aspectRatio);
        }
    }
}
