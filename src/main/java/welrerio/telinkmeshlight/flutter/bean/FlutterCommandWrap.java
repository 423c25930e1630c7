/*
 * Turns one CommInfo from Flutter into the fields a sender needs: the opcode and hex payload read
 * from its cmd map, the immediate flag, and the channel matched by enum name.
 */
package welrerio.telinkmeshlight.flutter.bean;

import util.ByteUtils;

import java.util.Arrays;

import welrerio.telinkmeshlight.flutter.plugin.generate.ControlMessages;

public class FlutterCommandWrap {
    private static final String PARAM_CMD_OPCODE = "opcode";
    private static final String PARAM_CMD_HEX = "hex";

    private int opCode;
    private int meshAddress;
    private byte[] data;
    private boolean isImmediately;
    private CommunicationChannels channel;

    public FlutterCommandWrap(int meshAddress, ControlMessages.CommInfo info) {
        this.meshAddress = meshAddress;
        // Unboxing the Boolean throws NullPointerException when isImmediately is missing.
        this.isImmediately = info.getIsImmediately();

        Object opcode = info.getCmd().get(PARAM_CMD_OPCODE);
        if (opcode != null) {
            // Parsing the text as a double accepts 5, 5.0 or "5" alike, and 7.9 truncates to 7;
            // without the key opCode stays 0.
            this.opCode = (int) Double.parseDouble(opcode.toString());
        }

        Object hex = info.getCmd().get(PARAM_CMD_HEX);
        if (hex != null) {
            // The hex value must be a String or the cast throws; without the key data stays null.
            this.data = ByteUtils.hexToBytes((String) hex);
        }

        // The match is exact on the enum name; no match leaves channel null.
        for (CommunicationChannels channel:CommunicationChannels.values()){
            if (channel.name().equals(info.getCommunicationChannel())){
                this.channel = channel;
                break;
            }
        }
    }

    public CommunicationChannels getChannel() {
        return channel;
    }

    public byte[] getData() {
        return data;
    }

    public int getMeshAddress() {
        return meshAddress;
    }

    public int getOpCode() {
        return opCode;
    }

    public boolean isImmediately() {
        return isImmediately;
    }

    @Override
    public String toString() {
        return "FlutterCommandWrap{" +
                "opCode=" + opCode +
                ", meshAddress=" + meshAddress +
                ", data=" + Arrays.toString(data) +
                ", isImmediately=" + isImmediately +
                ", channel=" + channel +
                '}';
    }
}
