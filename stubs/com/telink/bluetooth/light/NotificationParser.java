// Stand-in for the Telink BLE mesh SDK's notification parser base (com.telink.bluetooth.light.NotificationParser):
// turns a notification of one opcode into a value; parsers are registered per opcode.
package com.telink.bluetooth.light;

import android.util.SparseArray;

public abstract class NotificationParser<T> {

    private static final SparseArray<NotificationParser<?>> PARSERS = new SparseArray<>();

    public abstract byte getOpcode();

    public abstract T parse(NotificationInfo notificationInfo);

    /** Registers the parser for its opcode, replacing an earlier one. */
    public static void register(NotificationParser<?> parser) {
        synchronized (PARSERS) {
            PARSERS.put(parser.getOpcode() & 0xFF, parser);
        }
    }

    /** The parser registered for the opcode, or null. */
    public static NotificationParser<?> get(int opcode) {
        synchronized (PARSERS) {
            return PARSERS.get(opcode & 0xFF);
        }
    }
}
