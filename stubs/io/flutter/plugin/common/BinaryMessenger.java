// Stand-in for Flutter's io.flutter.plugin.common.BinaryMessenger (the engine is not on Maven Central):
// sends an encoded message on a named channel to the other side, and sets the handler that takes the
// messages arriving on a channel.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public interface BinaryMessenger {
    void send(String channel, ByteBuffer message, BinaryReply callback);

    /** A null handler removes the channel's handler. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        void onMessage(ByteBuffer message, BinaryReply reply);
    }

    interface BinaryReply {
        /** reply is null when nothing on the other side answered. */
        void reply(ByteBuffer reply);
    }
}
