package welrerio.telinkmeshlight.flutter.c;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

import welrerio.telinkmeshlight.flutter.plugin.generate.ControlMessages;
import welrerio.telinkmeshlight.flutter.plugin.generate.Messages;

/**
 * The app's Flutter plugin. While attached to an engine it holds the Pigeon APIs that send mesh
 * messages and device updates to the Dart side over that engine's messenger.
 */
public class WelrerioFlutterPlugin implements FlutterPlugin {
    private Messages.MeshFlutterApi meshFlutterApi;
    private ControlMessages.NativeDeviceControlCallbackApi deviceControlCallbackApi;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        meshFlutterApi = new Messages.MeshFlutterApi(binding.getBinaryMessenger());
        deviceControlCallbackApi = new ControlMessages.NativeDeviceControlCallbackApi(binding.getBinaryMessenger());
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        meshFlutterApi = null;
        deviceControlCallbackApi = null;
    }
}
