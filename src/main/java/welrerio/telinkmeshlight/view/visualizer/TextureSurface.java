/*
 * Clears the canvas to black and draws each level of the frame as a bar. The bars split the stored
 * width evenly, and their hues step around the colour wheel starting from red. The width and
 * height given at construction are used, not the canvas size.
 */
package welrerio.telinkmeshlight.view.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Draws one spectrum frame as bars rising from the bottom, over the given width and height.
 */
public class TextureSurface {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int width;
    private final int height;

    public TextureSurface(Context context, int width, int height) {
        this.width = width;
        this.height = height;
        paint.setColor(Color.WHITE);
    }

    public void draw(Canvas canvas, AudioFrame frame) {
        canvas.drawColor(Color.BLACK);
        if (frame.length <= 0) return;
        // For example, width 640 with 32 levels gives 20 px bars.
        float barWidth = width / (float) frame.length;
        for (int i = 0; i < frame.length; i++) {
            // levels are 0..127
            float level = Math.max(0, frame.data[frame.offset + i]) / 127f;
            // The hue runs from 0 to just under 360, so the last bar never wraps back to red.
            paint.setColor(Color.HSVToColor(new float[]{360f * i / frame.length, 1f, 1f}));
            // The top is height times (1 - level), so level 1 reaches the top and a negative byte,
            // clamped to 0, draws no height. The -1 leaves a 1 px gap between bars.
            canvas.drawRect(i * barWidth, height * (1 - level), (i + 1) * barWidth - 1, height, paint);
        }
    }
}
