package welrerio.telinkmeshlight.Common;

import com.telink.bluetooth.light.LightService;
import com.telink.bluetooth.light.NotificationParser;

import welrerio.telinkmeshlight.COMM.parser.DateParser;
import welrerio.telinkmeshlight.COMM.parser.DeviceStateParser;
import welrerio.telinkmeshlight.COMM.parser.GroupListParser;
import welrerio.telinkmeshlight.COMM.parser.OtaParser;

/**
 * The app's mesh light service. Its parsers are registered before it announces itself, so every
 * notification event it sends parses to the type its listeners cast to. The time notification is
 * parsed by DateParser, since SyncRequestClient reads it as text.
 */
public class WelrerioLightService extends LightService {

    @Override
    public void onCreate() {
        NotificationParser.register(DeviceStateParser.create());
        NotificationParser.register(GroupListParser.create());
        NotificationParser.register(new DateParser());
        NotificationParser.register(new welrerio.telinkmeshlight.COMM.parser.NotificationParser());
        NotificationParser.register(new OtaParser());
        super.onCreate();
    }
}
