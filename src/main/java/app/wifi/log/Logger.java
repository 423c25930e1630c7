/*
 * Writes debug messages to the Android log under one fixed tag.
 */
package app.wifi.log;

import android.util.Log;

public class Logger {
    public static void debug(String message){
        Log.d("acme.wifi.library", message);
    }
}
