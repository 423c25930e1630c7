/*
 * Plays the Dart side against ZGFlutterActivity after HomeTileJobsTest.openHome(41), using the
 * activity's DartExecutor as the BinaryMessenger. A handler collects the device updates the native
 * side pushes, and call() sends pigeon requests encoded with StandardMessageCodec. The test reads
 * light 1 and the all-lights group, then pushes a command for light 1. It waits until the light
 * model reports light 1 off and a pushed update carries byte 2 of its state as 0, while light 2
 * stays on. The telink.mesh property is cleared after each test.
 */
package welrerio.telinkmeshlight.flutter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static welrerio.telinkmeshlight.HomeTileJobsTest.light;
import static welrerio.telinkmeshlight.HomeTileJobsTest.waitFor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import welrerio.telinkmeshlight.HomeTileJobsTest;

@RunWith(RobolectricTestRunner.class)
public class ZGFlutterActivityTest {
    /**
     * Must match the codec the pigeon channels use, or encoded messages and replies would not
     * decode.
     */
    private final StandardMessageCodec codec = new StandardMessageCodec();

    @After
    public void forgetTheStandInMesh() {
        System.clearProperty("telink.mesh");
    }

    /** Started as the Flutter host starts it, the screen answers the Dart side with the lights and the group, and switches light 1 off. */
    @Test
    public void dartSideReadsLightsAndGroupAndSwitchesOne() {
        HomeTileJobsTest.openHome(41);
        BinaryMessenger dart = Robolectric.buildActivity(ZGFlutterActivity.class).setup().get().getFlutterEngine().getDartExecutor();
        List<Map> updates = new ArrayList<>();
        dart.setMessageHandler("dev.flutter.pigeon.NativeDeviceControlCallbackApi.onDeviceUpdate", (message, reply) -> {
            updates.addAll((List<Map>) ((Map) codec.decodeMessage(message)).get("devices"));
            // Every pushed message is answered so the native side's send completes.
            reply.reply(null);
        });

        Map light1 = call(dart, "requestDeviceInfo", map("devId", "A4:C1:38:00:00:01"));
        assertEquals("Light 1", light1.get("name"));
        assertEquals(Arrays.asList("TLK_MESH"), light1.get("localCommunicationChannels"));
        assertEquals(1, ((byte[]) light1.get("stateData"))[1]);
        // 65535 is 0xFFFF, the group whose members are both lights.
        Map all = call(dart, "requestGroupInfo", map("groupId", "65535"));
        assertEquals(Arrays.asList("A4:C1:38:00:00:01", "A4:C1:38:00:00:02"), all.get("groupDeviceIds"));

        Map command = map("devIds", Arrays.asList("A4:C1:38:00:00:01"));
        command.put("exeType", "DEVICE");
        command.put("isImmediately", false);
        command.put("communicationChannel", "TLK_MESH");
        command.put("cmd", map("opcode", 0xD0));
        ((Map) command.get("cmd")).put("hex", "29010000000000000000");
        // The reply's resultCode comes back as a Long, so it is compared with 0L; an Integer 0
        // would not be equal.
        assertEquals(0L, call(dart, "pushCommand", command).get("resultCode"));
        // The command takes effect later, so the test polls for both the light model and a
        // matching pushed update.
        waitFor(() -> !light(1).power && updates.stream().anyMatch(device ->
                device.get("id").equals("A4:C1:38:00:00:01") && ((byte[]) device.get("stateData"))[2] == 0));
        assertTrue(light(2).power);
    }

    /** Sends a call as the Dart side does and gives the result of its reply. */
    private Map call(BinaryMessenger dart, String method, Map argument) {
        // Holds the reply for the lambda; call relies on the reply arriving before send returns,
        // otherwise reply[0] is still null.
        Map[] reply = new Map[1];
        dart.send("dev.flutter.pigeon.FlutterDeviceControlApi." + method, codec.encodeMessage(argument),
                answer -> reply[0] = (Map) codec.decodeMessage(answer));
        return (Map) reply[0].get("result");
    }

    private static Map map(String key, Object value) {
        // A raw mutable HashMap, so callers can add keys such as exeType after creating it.
        Map map = new HashMap();
        map.put(key, value);
        return map;
    }
}
