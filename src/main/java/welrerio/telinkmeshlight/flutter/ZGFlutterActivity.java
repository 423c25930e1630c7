package welrerio.telinkmeshlight.flutter;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.a_2;
import io.flutter.plugin.platform.d_2;
import io.flutter.plugins.GeneratedPluginRegistrant;

import welrerio.telinkmeshlight.flutter.c.WelrerioFlutterPlugin;

/**
 * Flutter host activity. It keeps only the most recent WelrerioFlutterPlugin it created.
 */
public class ZGFlutterActivity extends FlutterActivity {
    private WelrerioFlutterPlugin plugin;

    @Override
    public void j(@NonNull a_2 flutterEngine) {
        // The generated plugins are registered before the superclass call, so they are already in
        // place when the inherited logic runs.
        GeneratedPluginRegistrant.registerWith(flutterEngine);
        super.j(flutterEngine);
    }

    @NonNull
    @Override
    public String k() {
        String ret = super.k();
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
    public d_2 s(@Nullable Activity activity, @NonNull a_2 flutterEngine) {
        // Each call creates a new plugin and overwrites the field.
        plugin = new WelrerioFlutterPlugin();
        flutterEngine.p().g(plugin);
        return super.s(activity, flutterEngine);
    }

    @Nullable
    @Override
    protected a_2 x() {
        return super.x();
    }
}
