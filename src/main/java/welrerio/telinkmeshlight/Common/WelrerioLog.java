package welrerio.telinkmeshlight.Common;

import android.util.Log;

public class WelrerioLog {
    // All app log output uses one fixed tag so it can be filtered in logcat.
    private static final String TAG = "WelrerioLight";

    public static void logVerbose(String msg) {
        Log.v(TAG, msg);
    }

    public static void logDebug(String msg) {
        Log.d(TAG, msg);
    }

    public static void logInfo(String msg) {
        Log.i(TAG, msg);
    }

    public static void logWarn(String msg) {
        Log.w(TAG, msg);
    }
}
