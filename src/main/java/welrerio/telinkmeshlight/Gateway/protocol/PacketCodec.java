/*
 * Builds and parses the byte packets and JSON strings used with the gateway. Each packet starts
 * with 0xDD and three type bytes, puts a two-byte payload length in bytes 4 and 5 and the payload
 * from byte 6, and ends with a checksum byte from computeChecksum. parseResponse checks the
 * checksum and header, then uses readPayload to cut out the payload for three type combinations.
 * The remaining builders return plain JSON strings with a type or a target address.
 */
package welrerio.telinkmeshlight.Gateway.protocol;

import com.google.gson.JsonObject;
import com.telink.util.ByteConverter;

import org.json.JSONException;
import org.json.JSONObject;

import welrerio.telinkmeshlight.Common.UrlConfig;
import welrerio.telinkmeshlight.WebService.models.MQTTInformation;
import welrerio.telinkmeshlight.data.model.MeshPlace;

public class PacketCodec {

    /**
     * Adds each byte except the last as an unsigned value and keeps the low 8 bits, so the
     * trailing checksum slot is never counted. A caller can therefore fill the slot with the
     * result, and parseResponse can check a received packet the same way.
     */
    public static byte computeChecksum(byte[] bValue) {
        int sum = 0;
        if (bValue.length < bValue.length - 1) {
            return 0;
        } else {
            for (int k = 0; k < bValue.length - 1; k++) {

                sum += bValue[k] & 0xFF;
            }

            return (byte) sum;
        }
    }

    /**
     * Fixed 8-byte request with type bytes 06 01 01, length 1 and payload byte 0x01. Its checksum
     * is 221+6+1+1+1+1 = 231, which is 0xE7, since the two length bytes add up to 1 whatever their
     * order.
     */
    public static byte[] buildStatusRequest() {

        byte[] tmp_data = new byte[8];

        tmp_data[0] = (byte) 0xDD;
        tmp_data[1] = (byte) 0x06;
        tmp_data[2] = (byte) 0x01;
        tmp_data[3] = (byte) 0x01;
        // ByteConverter.toShortBytes's output goes in reversed: index 1 to byte 4 and index 0 to byte 5. readPayload
        // reads bytes 5 and 4 in that same order.
        byte[] tmp_length = ByteConverter.toShortBytes(1);
        tmp_data[4] = tmp_length[1];
        tmp_data[5] = tmp_length[0];
        tmp_data[6] = (byte)0x01;
        tmp_data[7] = computeChecksum(tmp_data);

        return tmp_data;
    }

    public static byte[] buildWifiConfigPacket(String SSID, String pwd) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("SSID", SSID);
        jsonObject.addProperty("PWD", pwd);

        // The length field counts encoded bytes, not characters. The array has 7 more bytes than
        // the payload: six header bytes plus the checksum.
        byte[] tmp = jsonObject.toString().getBytes();
        byte[] tmp_data = new byte[7 + tmp.length];

        tmp_data[0] = (byte) 0xDD;
        tmp_data[1] = 0x05;
        tmp_data[2] = 0x01;
        tmp_data[3] = 0x02;
        byte[] tmp_length = ByteConverter.toShortBytes(tmp.length);
        tmp_data[4] = tmp_length[1];
        tmp_data[5] = tmp_length[0];
        System.arraycopy(tmp, 0, tmp_data, 6, tmp.length);
        tmp_data[tmp_data.length - 1] = computeChecksum(tmp_data);
        return tmp_data;
    }

    public static byte[] buildMqttConfigPacket(MQTTInformation info) {
        JsonObject jsonObject = new JsonObject();
        // The broker URL comes from UrlConfig.customUrl, not from info; port 1883, cert 0 and
        // cdpid ZG are fixed for every packet.
        jsonObject.addProperty("devName", info.sub_deviceName);

        jsonObject.addProperty("subsName", info.pub_deviceName);
        jsonObject.addProperty("devSecret", info.sub_deviceSecret);
        jsonObject.addProperty("pubKey", info.sub_productKey);

        jsonObject.addProperty("subKey", info.pub_productKey);
        jsonObject.addProperty("url", UrlConfig.customUrl);

        jsonObject.addProperty("port", 1883);
        jsonObject.addProperty("cert", 0);
        jsonObject.addProperty("urlWeb", info.loadDeviceUrl);
        jsonObject.addProperty("cdpid","ZG");

        byte[] tmp = jsonObject.toString().getBytes();
        byte[] tmp_data = new byte[7 + tmp.length];

        tmp_data[0] = (byte) 0xDD;
        tmp_data[1] = 0x01;
        tmp_data[2] = 0x01;
        tmp_data[3] = 0x02;
        byte[] tmp_length = ByteConverter.toShortBytes(tmp.length);
        tmp_data[4] = tmp_length[1];
        tmp_data[5] = tmp_length[0];
        System.arraycopy(tmp, 0, tmp_data, 6, tmp.length);
        tmp_data[tmp_data.length - 1] = computeChecksum(tmp_data);
        return tmp_data;
    }

    public static byte[] buildMeshConfigPacket(MeshPlace place) {
        JsonObject jsonObject = new JsonObject();
        // The keys take the MeshPlace getters as written: icon goes to key, description to pwd and
        // location to ltk, and adr is always 255.
        jsonObject.addProperty("key", place.getIcon());
        jsonObject.addProperty("pwd", place.getDescription());
        jsonObject.addProperty("ltk", place.getLocation());
        jsonObject.addProperty("adr", 255);

        byte[] tmp = jsonObject.toString().getBytes();
        byte[] tmp_data = new byte[7 + tmp.length];

        tmp_data[0] = (byte) 0xDD;
        tmp_data[1] = 0x02;
        tmp_data[2] = 0x01;
        tmp_data[3] = 0x02;
        byte[] tmp_length = ByteConverter.toShortBytes(tmp.length);
        tmp_data[4] = tmp_length[1];
        tmp_data[5] = tmp_length[0];
        System.arraycopy(tmp, 0, tmp_data, 6, tmp.length);
        tmp_data[tmp_data.length - 1] = computeChecksum(tmp_data);
        return tmp_data;
    }

    public static byte[] buildResetPacket() {

        // Type bytes 04 01 01 with length 1. Byte 6 stays zero from allocation, so the checksum
        // covers only the header and length bytes.
        byte[] tmp_data = new byte[8];
        tmp_data[0] = (byte) 0xDD;
        tmp_data[1] = 0x04;
        tmp_data[2] = 0x01;
        tmp_data[3] = 0x01;
        byte[] tmp_length = ByteConverter.toShortBytes(1);
        tmp_data[4] = tmp_length[1];
        tmp_data[5] = tmp_length[0];
        tmp_data[7] = computeChecksum(tmp_data);

        return tmp_data;
    }

    public static String buildImmediateNowJson() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("type", "immediateNOW");
        jsonObject.addProperty("ver", 1);
        return jsonObject.toString();
    }

    public static String buildGetWifiInfoJson() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("type", "getWiFiInfo");
        jsonObject.addProperty("ver", 1);
        return jsonObject.toString();
    }

    public static String buildImmediateOnJson() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("type", "immediateOn");
        jsonObject.addProperty("ver", 1);
        jsonObject.addProperty("payload", 60);
        return jsonObject.toString();
    }

    /**
     * Returns JSON only, with no 0xDD header, length or checksum; adr goes in as a JSON number.
     */
    public static String buildCommand(byte cmdcode, int adr, byte[] payload) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("dstAdr", adr);
        // Both values are ByteConverter.toHexString's strings of the bytes, upper-cased.
        jsonObject.addProperty("opCode", ByteConverter.toHexString(new byte[]{cmdcode}).toUpperCase());
        jsonObject.addProperty("data", ByteConverter.toHexString(payload).toUpperCase());
        return jsonObject.toString();
    }

    /**
     * Returns null when the message is shorter than 6 bytes or the declared length is negative or
     * larger than the bytes after byte 5; otherwise it copies exactly that many bytes from byte 6.
     */
    private static byte[] readPayload(byte[] msg) {
        if (msg.length < 6) {
            return null;
        }
        int lens = ByteConverter.toInt(new byte[]{msg[5], msg[4]});
        if (lens < 0 || lens > msg.length - 6) {
            return null;
        }
        byte[] payload = new byte[lens];
        System.arraycopy(msg, 6, payload, 0, lens);
        return payload;
    }

    /**
     * The checks run in order: null or under 4 bytes, last byte against computeChecksum, then the
     * 0xDD header; any failure gives null. Only type bytes 02 01 02, 04 01 02 and 05 01 02 are
     * decoded. The first two return the payload as text, and the third returns the ip field of its
     * JSON. Any other type gives null.
     */
    public static String parseResponse(byte[] msg) {
        String result = null;
        if (msg == null || msg.length < 4) {
            return result;
        }
        byte checksum = computeChecksum(msg);
        if (msg[msg.length-1]!= checksum){
            return result;
        }
        if (msg[0] != (byte)0xDD){
            return result;
        }
        if ((msg[1] == 0x02)&&(msg[2] == 0x01)&&(msg[3] == 0x02)) {//解析mesh anwser
            byte[] payload = readPayload(msg);
            if (payload == null) {
                return result;
            }
            result = new String(payload);
        }else if ((msg[1] == (byte)0x04)&&(msg[2] == 0x01)&&(msg[3] == 0x02)) {//解析Reset anwser
            byte[] payload = readPayload(msg);
            if (payload == null) {
                return result;
            }
            result = new String(payload);
        }else if ((msg[1] == (byte)0x05)&&(msg[2] == 0x01)&&(msg[3] == 0x02)) {//解析GW_IP it's json
            byte[] payload = readPayload(msg);
            if (payload == null) {
                return result;
            }
            try {
                JSONObject json = new JSONObject(new String(payload));
                // JSONObject.get throws JSONException when ip is absent, and that exception is
                // caught below, so result stays null.
                result = (String)json.get("ip");
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        return result;
    }
}
