// Stand-in for Flutter's io.flutter.plugin.platform.PlatformPlugin, which serves the Dart side's
// platform requests for an activity. With no Dart program running it only holds the activity.
package io.flutter.plugin.platform;

import android.app.Activity;

public class PlatformPlugin {
    private final Activity activity;

    public PlatformPlugin(Activity activity) {
        this.activity = activity;
    }
}
