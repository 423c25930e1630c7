package welrerio.telinkmeshlight.Common;

import com.telink.bluetooth.light.LightService;
import com.telink.bluetooth.light.NotificationParser;

import welrerio.telinkmeshlight.COMM.parser.DateParser;
import welrerio.telinkmeshlight.COMM.parser.DeviceStateParser;
import welrerio.telinkmeshlight.COMM.parser.GroupListParser;
import welrerio.telinkmeshlight.COMM.parser.OtaParser;

/**
 * The app's mesh light service. The time notification is parsed by DateParser, since
 * SyncRequestClient reads it as text.
 */
public class WelrerioLightService extends LightService {

    public static void registerParsers() {
        NotificationParser.register(DeviceStateParser.create());
        NotificationParser.register(GroupListParser.create());
        NotificationParser.register(new DateParser());
        NotificationParser.register(new welrerio.telinkmeshlight.COMM.parser.NotificationParser());
        NotificationParser.register(new OtaParser());
    }
}
