/*
 * Builds a standalone addressed packet, not a CommandPackage, whose payload is the ten-byte timer
 * layout from LightCommands.buildDeviceState. The payload's first byte comes from n, while
 * deviceId only addresses the packet.
 */
package welrerio.telinkmeshlight.COMM.Protocol;

import welrerio.telinkmeshlight.data.model.TimerItem;

public class StatusPacket
{
    public int deviceId;
    public byte opcode;
    public byte[] payload;

    public StatusPacket(final int deviceId, final int n, final TimerItem timerItem) {
        this.deviceId = deviceId;
        this.opcode = -14;
        this.payload = this.buildPayload(n, timerItem);
    }

    /**
     * Returns n in hundredths rounded to the nearest, so 0.456f gives 46.
     */
    public static int roundHundredths(final float n) {
        return Math.round(n * 100.0f);
    }

    /**
     * Gives the same result as roundHundredths for every input.
     */
    public static int roundHundredthsAlt(final float n) {
        return Math.round(n * 100.0f);
    }

    private byte[] buildPayload(final int n, final TimerItem timerItem) {
        return LightCommands.buildDeviceState(n, timerItem);
    }
}
