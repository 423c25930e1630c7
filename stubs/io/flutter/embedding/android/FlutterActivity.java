// Stand-in for Flutter's io.flutter.embedding.android.FlutterActivity: an activity that owns a
// FlutterEngine (stand-in, no Dart runs), lets the subclass configure it and supply the platform
// plugin, and destroys it with the activity. No Flutter UI is drawn.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.platform.PlatformPlugin;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;
    private PlatformPlugin platformPlugin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        configureFlutterEngine(flutterEngine);
        platformPlugin = providePlatformPlugin(this, flutterEngine);
        setContentView(new FrameLayout(this));
    }

    @Override
    protected void onDestroy() {
        flutterEngine.destroy();
        super.onDestroy();
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    /** The route the Dart side starts at: the intent's "route" extra, else "/". */
    public String getInitialRoute() {
        String route = getIntent().getStringExtra("route");
        return route != null ? route : "/";
    }

    public PlatformPlugin providePlatformPlugin(Activity activity, FlutterEngine flutterEngine) {
        return activity == null ? null : new PlatformPlugin(activity);
    }

    protected FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
