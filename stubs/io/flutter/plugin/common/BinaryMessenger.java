// Stand-in for Flutter's io.flutter.plugin.common.BinaryMessenger (the engine is not on Maven Central):
// sends an encoded message on a named channel to the Dart side.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public interface BinaryMessenger {
    void send(String channel, ByteBuffer message, BinaryReply callback);

    interface BinaryReply {
        /** reply is null when nothing on the other side answered. */
        void reply(ByteBuffer reply);
    }
}
