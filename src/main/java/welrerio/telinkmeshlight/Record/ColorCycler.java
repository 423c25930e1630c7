/*
 * Picks random colors from a fixed palette at random intervals on the main thread. restartCycling
 * sets the delay bound and schedules a what-5 message after 100 ms. Each one stores a random
 * palette entry in currentColor and reposts itself, so the chain runs until stop() clears the
 * queue. Callers poll getCurrentColor().
 */
package welrerio.telinkmeshlight.Record;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import java.util.Random;

// color cycling utility class
public class ColorCycler {
    int[] colors = new int[]{
            Color.rgb(255, 0, 0), // 0
            Color.rgb(255, 0, 128), // 330
            Color.rgb(0, 255, 0), // 120
            Color.rgb(128, 0, 255), // 270
            Color.rgb(0, 0, 255), // 240
            Color.rgb(0, 128, 255), // 210
            Color.rgb(0, 255, 128), // 150,
            Color.rgb(255, 255, 0), // 60
            Color.rgb(0, 255, 255), // 180
            Color.rgb(255, 128, 0), // 30
            Color.rgb(255, 0, 255), // 300
    };
    int maxDelaySeconds = 2; // upper bound (exclusive) of the random delay between color changes, in seconds
    int currentColor;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 5) {
                // get colors len
                int colorsIndex = colors.length - 1;
                Random random = new Random();
                // colorsIndex + 1 equals the palette length, so any of the 11 entries can be
                // picked.
                int ryColor = random.nextInt(colorsIndex + 1);
                currentColor = colors[ryColor];
                // get random time
                int currentDelaySeconds = random.nextInt(maxDelaySeconds);
                // Clearing before reposting collapses any duplicate pending messages into one
                // chain.
                handler.removeCallbacksAndMessages(null);
                handler.sendEmptyMessageDelayed(5, currentDelaySeconds * 1000);
            }
        }
    };

    public ColorCycler() {
        currentColor = colors[0];
    }

    public int getCurrentColor() {
        return this.currentColor;
    }

    public void startCycling() {
        restartCycling(2);
    }

    public void restartCycling(int delay) {
        this.maxDelaySeconds = delay;
        // Only what-0 messages are removed; if a what-5 message is already pending, the first to
        // run clears the other.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(5, 100);
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }
}
