/*
 * Converts the NV21 bytes inside the requested rectangle to ARGB pixels one at a time, then lets
 * Bitmap.compress write the JPEG, so compressToJpeg yields real image bytes under Robolectric.
 */
package welrerio.telinkmeshlight;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.OutputStream;

/** Robolectric has no native YuvImage.compressToJpeg: this one turns the NV21 picture into a JPEG. */
@Implements(YuvImage.class)
public class ShadowJpegYuvImage {
    @RealObject
    private YuvImage image;

    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
        byte[] yuv = image.getYuvData();
        int stride = image.getStrides()[0];
        // The interleaved chroma plane starts right after the luma plane: with stride 640 and
        // height 480 that is byte 307200.
        int chroma = stride * image.getHeight();
        int[] argb = new int[rectangle.width() * rectangle.height()];
        for (int y = rectangle.top; y < rectangle.bottom; y++) {
            for (int x = rectangle.left; x < rectangle.right; x++) {
                int luma = yuv[y * stride + x] & 0xff;
                // One chroma pair serves a 2x2 block: row y/2 of the chroma plane, and x rounded
                // down to even, so x=5, y=3 reads chroma + stride + 4.
                int i = chroma + (y / 2) * stride + (x & ~1);
                // NV21 puts V before U in each pair; both are centred by subtracting 128.
                int v = (yuv[i] & 0xff) - 128, u = (yuv[i + 1] & 0xff) - 128;
                argb[(y - rectangle.top) * rectangle.width() + x - rectangle.left] = Color.rgb(clamp(luma + 1.402f * v),
                        clamp(luma - 0.344f * u - 0.714f * v), clamp(luma + 1.772f * u));
            }
        }
        return Bitmap.createBitmap(argb, rectangle.width(), rectangle.height(), Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    private static int clamp(float value) {
        // Rounds and limits to 0..255: luma 250 with v 40 gives 306.08, stored as 255.
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
