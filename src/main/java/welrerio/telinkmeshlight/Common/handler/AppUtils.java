/*
 * Static helpers that reach resources and the main handler through the WelrerioLightApplication
 * singleton, so they need it to exist. They also cover dp conversion, random ids, readable
 * durations, a foreground check and tap debouncing. isDoubleClick delegates to isClickWithin with
 * an 800 ms window. Both share the static lastClickTime, so a call to either resets the window for
 * the other.
 */
package welrerio.telinkmeshlight.Common.handler;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.welrerio.telinkmeshlight.R;

import java.util.List;
import java.util.UUID;

import welrerio.telinkmeshlight.Common.WelrerioLightApplication;

public class AppUtils {
    private static long lastClickTime;

    public static int dpToPx(float dpValue) {
        final float scale = WelrerioLightApplication.getInstance().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px; dipToPx computes the same.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int dipToPx(float dpValue) {
        final float scale = WelrerioLightApplication.getInstance().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static String generateRandomId() {
        String source = UUID.randomUUID().toString();
        source = source.replace("-", "");
        // The UUID string has 36 characters; removing four dashes leaves 32 hex digits, and
        // substring(16) keeps the last 16.
        source = source.substring(16);

        return source;
    }

    public static AssetManager getAssets2() {
        return WelrerioLightApplication.getInstance().getAssets();
    }

    public static int getColor2(int id) {
        return WelrerioLightApplication.getInstance().getResources().getColor(id);
    }


    public static int getDimenPixelSize(int id) {
        return WelrerioLightApplication.getInstance().getResources().getDimensionPixelSize(id);
    }

    public static Drawable getDrawable2(int id) {
        return WelrerioLightApplication.getInstance().getResources().getDrawable(id);
    }

    public static Handler getHandler() {
        return WelrerioLightApplication.getMainHandler();
    }

    /**
     * elapsedTime is in seconds: 90 gives 1 minute 30 seconds, exactly 3600 stays in the minute
     * branch as 60 minutes, and 3725 gives 1 hour 2 minutes with the 5 leftover seconds dropped.
     * Negative input takes the seconds branch.
     */
    public static String formatTimeDuration(int elapsedTime) {
        if (elapsedTime == 0) {
            return getString2(R.string.str_immediately);
        } else if (elapsedTime < 60) {
            return getString2(R.string.TIME_short_second).replace("{Second}", String.valueOf(elapsedTime));
        } else if (elapsedTime == 60) {
            return getString2(R.string.TIME_short_minute).replace("{Minute}", String.valueOf(1));
        } else if (elapsedTime <= 3600) {// 1 hour
            int min = elapsedTime / 60;
            int sec = elapsedTime - min * 60;
            if (sec > 0) {
                return getString2(R.string.TIME_short_minute_second).replace("{Minute}", String.valueOf(min)).replace("{Second}", String.valueOf(sec));
            } else {
                return getString2(R.string.TIME_short_minute).replace("{Minute}", String.valueOf(min));
            }
        } else {
            int hour = elapsedTime / 3600;
            int min = (elapsedTime - (hour * 3600)) / 60;
            return getString2(R.string.TIME_short_hours_minute).replace("{Hour}", String.valueOf(hour)).replace("{Minute}", String.valueOf(min));
        }
    }

    public static String getString2(int id) {
        return WelrerioLightApplication.getInstance().getResources().getString(id);
    }

    /**
     * True when this app's process is not in the foreground.
     */
    public static boolean isAppInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.processName.equals(context.getPackageName())) {
                    return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        // Also true when the process list is null or no entry carries this package name.
        return true;
    }

    public static synchronized boolean isDoubleClick() {
        return isClickWithin(800);
    }

    // true when called again within delay ms of the previous call
    public static synchronized boolean isClickWithin(int delay) {
        long ct = System.currentTimeMillis();
        // The first call compares with 0 and so returns false; the timestamp moves on every call,
        // so taps every 500 ms keep returning true with the 800 ms window.
        boolean b = ct - lastClickTime <= delay;
        lastClickTime = ct;
        return b;
    }
}
