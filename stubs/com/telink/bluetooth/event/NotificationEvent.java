// Stand-in for the Telink BLE mesh SDK's notification event (named by its use: the app's build has the
// SDK's names scrambled): a decrypted mesh notification; parse() parses it with the parser registered for its opcode.
package com.telink.bluetooth.event;

import com.telink.bluetooth.light.NotificationInfo;
import com.telink.bluetooth.light.NotificationParser;
import com.telink.util.Event;

public class NotificationEvent extends Event<String> {

    public static final String ONLINE_STATUS = "com.telink.bluetooth.light.EVENT_ONLINE_STATUS";
    public static final String GET_GROUP = "com.telink.bluetooth.light.EVENT_GET_GROUP";
    public static final String GET_TIME = "com.telink.bluetooth.light.EVENT_GET_TIME";
    public static final String USER_ALL_NOTIFY = "com.telink.bluetooth.light.USER_ALL_NOTIFY";
    public static final String GET_DEVICE_STATE = "com.telink.bluetooth.light.GET_DEVICE_STATE";

    private final NotificationInfo args;

    public NotificationEvent(String type, NotificationInfo args) {
        super(type);
        this.args = args;
    }

    /** The event type a notification of this opcode is sent as, or null. */
    public static String typeOf(int opcode) {
        switch (opcode & 0xFF) {
            case 0xDC:
                return ONLINE_STATUS;
            case 0xD4:
                return GET_GROUP;
            case 0xE9:
                return GET_TIME;
            case 0xEB:
                return USER_ALL_NOTIFY;
            case 0xC8:
                return GET_DEVICE_STATE;
            default:
                return null;
        }
    }

    public NotificationInfo getArgs() {
        return args;
    }

    /** The notification parsed by the parser registered for its opcode, or null without one. */
    public Object parse() {
        NotificationParser<?> parser = NotificationParser.get(args.opcode);
        return parser == null ? null : parser.parse(args);
    }
}
