package util;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Trailing debounce per key on the main thread: a call within delayMs of the previous one with
 * the same key replaces the pending task, so only the last one runs.
 */
public class Debouncer {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Map<String, Runnable> pending = new HashMap<>();

    public static synchronized void schedule(String key, Runnable task, long delayMs) {
        Runnable previous = pending.remove(key);
        if (previous != null) {
            handler.removeCallbacks(previous);
        }
        Runnable run = new Runnable() {
            @Override
            public void run() {
                synchronized (Debouncer.class) {
                    pending.remove(key, this);
                }
                task.run();
            }
        };
        pending.put(key, run);
        handler.postDelayed(run, delayMs);
    }
}
