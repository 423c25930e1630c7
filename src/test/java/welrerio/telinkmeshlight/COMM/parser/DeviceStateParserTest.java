package welrerio.telinkmeshlight.COMM.parser;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import com.telink.TelinkApplication;
import com.telink.bluetooth.d.d_2;
import com.telink.bluetooth.light.LightService;
import com.telink.bluetooth.light.NotificationParser;
import com.telink.bluetooth.light.j;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import welrerio.telinkmeshlight.COMM.Protocol.CommandPackage;
import welrerio.telinkmeshlight.COMM.Protocol.RgbCommand;
import welrerio.telinkmeshlight.Common.WelrerioLightApplication;
import welrerio.telinkmeshlight.Devices.state.LightStateInfoBase;
import welrerio.telinkmeshlight.Devices.state.StateData;

@RunWith(RobolectricTestRunner.class)
@Config(application = WelrerioLightApplication.class)
public class DeviceStateParserTest {

    /** Logs in to the stand-in mesh, sets a colour with the app's command and reads the light's state back. */
    @Test
    @SuppressWarnings("unchecked")
    public void colourCommandComesBackAsOnlineStatus() {
        System.setProperty("telink.mesh", "home:secret:1,2");
        NotificationParser.register(DeviceStateParser.create());
        List<ArrayList<StateData>> reports = new ArrayList<>();
        TelinkApplication.getInstance().addEventListener(d_2.ONLINE_STATUS,
                event -> reports.add((ArrayList<StateData>) ((d_2) event).g()));

        LightService service = Robolectric.setupService(LightService.class);
        service.startScan(j.a().l("home").m("secret"));
        service.connect(j.b());
        assertEquals(3, TelinkApplication.getInstance().getConnectedDevice().status);
        assertEquals(2, reports.get(0).size());

        reports.clear();
        CommandPackage.CommandItem item = new RgbCommand(2, Color.RED, 0f, 0).getItems().get(0);
        service.send(item.opcode, item.deviceId, item.payload);

        StateData state = reports.get(0).get(0);
        assertEquals(2, state.status);
        LightStateInfoBase info = LightStateInfoBase.parseStateWithMode(state);
        assertEquals(Color.RED, info.colorValue);
        assertEquals(1.0f, info.brightness, 0.001f);
    }
}
