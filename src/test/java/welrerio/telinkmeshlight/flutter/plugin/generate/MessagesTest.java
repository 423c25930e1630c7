/*
 * Exercises the generated Messages classes without a device or Robolectric. A DeviceInfoBase sent
 * by MeshFlutterApi through a fake BinaryMessenger is decoded and rebuilt with fromMap. A map of
 * small numbers is passed through StandardMessageCodec and read by CommandDataMessage.fromMap.
 */
package welrerio.telinkmeshlight.flutter.plugin.generate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.util.HashMap;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

import org.junit.Test;

public class MessagesTest {
    private final StandardMessageCodec codec = new StandardMessageCodec();

    @Test
    public void deviceInfoCrossesTheChannelAndComesBackWhole() {
        Messages.DeviceState state = new Messages.DeviceState();
        state.setIsOnline(true);
        state.setIsOpen(false);
        // 300 does not fit in one byte, so the round trip shows the field keeps its full Long
        // value.
        state.setByte2(300L);
        Messages.DeviceInfoBase info = new Messages.DeviceInfoBase();
        info.setDeviceState(state);
        info.setMacAddress("A4:C1:38:00:00:01");
        info.setDeviceName("Lamp");
        info.setMeshAddress(0x8001L);
        info.setDeviceType(0x25L);
        String[] channel = new String[1];
        HashMap[] sent = new HashMap[1];
        boolean[] replied = new boolean[1];

        // The fake messenger keeps the channel name and the decoded map and replies at once, so
        // the callback has run before the asserts.
        new Messages.MeshFlutterApi(new BinaryMessenger() {
            public void send(String name, ByteBuffer message, BinaryReply reply) {
                channel[0] = name;
                sent[0] = (HashMap) codec.decodeMessage(message);
                reply.reply(null);
            }

            // Unused here: the test only sends.
            public void setMessageHandler(String name, BinaryMessageHandler handler) {
            }
        }).onNotifyNativeMessage(info, reply -> replied[0] = true);

        assertEquals("dev.flutter.pigeon.MeshFlutterApi.onNotifyNativeMessage", channel[0]);
        Messages.DeviceInfoBase back = Messages.DeviceInfoBase.fromMap(sent[0]);
        assertEquals("A4:C1:38:00:00:01", back.getMacAddress());
        assertEquals("Lamp", back.getDeviceName());
        assertEquals(Long.valueOf(0x8001), back.getMeshAddress());
        assertEquals(Long.valueOf(0x25), back.getDeviceType());
        assertEquals(true, back.getDeviceState().getIsOnline());
        assertEquals(false, back.getDeviceState().getIsOpen());
        assertEquals(Long.valueOf(300), back.getDeviceState().getByte2());
        // Never set, so it stays null after the round trip.
        assertNull(back.getDeviceState().getByte3());
        assertTrue(replied[0]);
    }

    @Test
    public void smallNumbersFromDartArriveAsIntegersAndAreWidened() {
        HashMap<String, Object> dart = new HashMap<>();
        // 0xE2 and 0xFFFF fit in 32 bits, so StandardMessageCodec decodes them as Integer, as it
        // does for numbers sent from Dart.
        dart.put("opcode", 0xE2);
        dart.put("address", 0xFFFF);
        dart.put("cmdData", new byte[]{1, 2, 3});

        // Encoding and decoding once gives the same value types the channel would deliver.
        Messages.CommandDataMessage msg = Messages.CommandDataMessage.fromMap((HashMap) codec.decodeMessage(codec.encodeMessage(dart)));

        // fromMap widens the Integer values to Long.
        assertEquals(Long.valueOf(0xE2), msg.getOpcode());
        assertEquals(Long.valueOf(0xFFFF), msg.getAddress());
        assertArrayEquals(new byte[]{1, 2, 3}, msg.getCmdData());
    }
}
