/*
 * Hosts the Flutter UI on Android: when the engine is configured it registers the generated
 * plugins and then runs the base setup, and when the platform plugin is requested it also creates
 * a WelrerioFlutterPlugin and adds it to the engine. The initial route is only logged, and the
 * remaining overrides just call the base class.
 */
package welrerio.telinkmeshlight.flutter;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.platform.PlatformPlugin;
import io.flutter.plugins.GeneratedPluginRegistrant;

import welrerio.telinkmeshlight.flutter.c.WelrerioFlutterPlugin;

/**
 * Flutter host activity. It keeps only the most recent WelrerioFlutterPlugin it created.
 */
public class ZGFlutterActivity extends FlutterActivity {
    private WelrerioFlutterPlugin plugin;

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine);
        super.configureFlutterEngine(flutterEngine);
    }

    @NonNull
    @Override
    public String getInitialRoute() {
        String ret = super.getInitialRoute();
        Log.d("TAG", ret);
        return ret ;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onAttachedToWindow() {

        super.onAttachedToWindow();
    }

    @Nullable
    @Override
    public PlatformPlugin providePlatformPlugin(@Nullable Activity activity, @NonNull FlutterEngine flutterEngine) {
        // Each call builds a fresh plugin and overwrites the field, so only the latest one is held
        // here.
        plugin = new WelrerioFlutterPlugin();
        flutterEngine.getPlugins().add(plugin);
        return super.providePlatformPlugin(activity, flutterEngine);
    }

    @Nullable
    @Override
    protected FlutterEngine getFlutterEngine() {
        return super.getFlutterEngine();
    }
}
