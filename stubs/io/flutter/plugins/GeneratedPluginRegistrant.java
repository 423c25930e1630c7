// Stand-in for io.flutter.plugins.GeneratedPluginRegistrant, which the Flutter tool writes from a
// Flutter module's plugin list. The project has no Flutter module, so there is no plugin to add.
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
    }
}
