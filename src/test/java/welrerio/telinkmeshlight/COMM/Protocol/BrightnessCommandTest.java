/*
 * Pins the first CommandItem that BrightnessCommand(address, on, deviceType) builds for three
 * device types, byte for byte: opcode, device id and payload.
 */
package welrerio.telinkmeshlight.COMM.Protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrightnessCommandTest {

    /** The power frame depends on the device type: sensor (9), switch (11), light (1). */
    @Test
    public void powerFramePerDeviceType() {
        // The address 0x8001 passes unchanged into deviceId; switching type 9 off uses opcode 0xCE
        // and a two-byte payload.
        CommandPackage.CommandItem sensor = new BrightnessCommand(0x8001, false, 9).getItems().get(0);
        assertEquals(0x8001, sensor.deviceId);
        assertEquals((byte) 0xCE, sensor.opcode);
        assertArrayEquals(new byte[]{9, 2}, sensor.payload);

        // Switching type 11 on uses opcode 0xD0 and ten payload bytes that start with the type, 1
        // and 255.
        CommandPackage.CommandItem relay = new BrightnessCommand(5, true, 11).getItems().get(0);
        assertEquals((byte) 0xD0, relay.opcode);
        assertArrayEquals(new byte[]{11, 1, (byte) 255, 0, 0, 0, 0, 0, 0, 0}, relay.payload);

        // Type 1 also uses 0xD0 but takes nine payload bytes, with 3 at index 7.
        CommandPackage.CommandItem light = new BrightnessCommand(5, true, 1).getItems().get(0);
        assertEquals((byte) 0xD0, light.opcode);
        assertArrayEquals(new byte[]{1, 1, (byte) 255, 0, 0, 0, 0, 3, 0}, light.payload);
    }
}
