// Stand-in for Flutter's io.flutter.embedding.engine.FlutterEngine. The engine is not rebuilt: no
// Dart program runs, so no channel has a listener and every message sent gets an empty (null)
// reply, as a channel without a handler does.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.common.BinaryMessenger;

public class FlutterEngine {
    private final BinaryMessenger dartMessenger = (channel, message, callback) -> {
        if (callback != null) {
            callback.reply(null);
        }
    };
    private final PluginRegistry plugins;

    public FlutterEngine(Context context) {
        plugins = new PluginRegistry(new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), dartMessenger));
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    public void destroy() {
        plugins.removeAll();
    }
}
