// Stand-in for Flutter's io.flutter.embedding.engine.FlutterEngine. The engine is not rebuilt: no
// Dart program runs. Its messenger hands a message sent on a channel to the handler set for that
// channel (a caller doing the Dart side's part sets handlers and sends through it too); a message on
// a channel without a handler gets an empty (null) reply, as in Flutter.
package io.flutter.embedding.engine;

import android.content.Context;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.common.BinaryMessenger;

public class FlutterEngine {
    private final Map<String, BinaryMessenger.BinaryMessageHandler> handlers = new HashMap<>();
    private final BinaryMessenger dartMessenger = new BinaryMessenger() {
        @Override
        public void send(String channel, ByteBuffer message, BinaryReply callback) {
            BinaryMessageHandler handler = handlers.get(channel);
            if (handler != null) {
                handler.onMessage(message, callback);
            } else if (callback != null) {
                callback.reply(null);
            }
        }

        @Override
        public void setMessageHandler(String channel, BinaryMessageHandler handler) {
            handlers.put(channel, handler);
        }
    };
    private final PluginRegistry plugins;

    public FlutterEngine(Context context) {
        plugins = new PluginRegistry(new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), dartMessenger));
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    /** The messenger between the app and the Dart side (in Flutter the DartExecutor is one). */
    public BinaryMessenger getDartExecutor() {
        return dartMessenger;
    }

    public void destroy() {
        plugins.removeAll();
    }
}
