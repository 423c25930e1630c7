/*
 * Decodes update-progress notifications into an OtaResult holding one code. Type 3 maps to 0xFFFF
 * or 0xFF00 and logs the mesh address and MAC on the first case. Type 4 passes its second byte
 * through. Any other type gives null.
 */
package welrerio.telinkmeshlight.COMM.parser;

import android.util.Log;

import com.telink.bluetooth.light.NotificationInfo;
import com.telink.bluetooth.light.Opcode;
import com.telink.bluetooth.light.NotificationParser;

public class OtaParser extends NotificationParser<OtaParser.OtaResult> {

    public static class OtaResult {
        /**
         * Either 65535, 65280 or a value 0–255 taken from a type-4 notification.
         */
        public int code;
    }

    @Override
    public byte getOpcode() {
        return Opcode.BLE_GATT_OP_CTRL_C8.getValue();
    }

    @Override
    public OtaResult parse(NotificationInfo notificationInfo) {
        int code;
        OtaResult otaResult = new OtaResult();
        int meshAddress = notificationInfo.address;
        byte[] data = notificationInfo.params;
        if (data[0] == 3) {
            // type 3: 0xFFFF when the second byte is 0, else 0xFF00
            if (data[1] == 0) {
                // This log reads deviceInfo.macAddress, so deviceInfo must be non-null for a
                // type-3 notification with a zero second byte.
                Log.e("ZGOtaReceiveParser", "成功 mesh = " + meshAddress + ",mac = " + notificationInfo.deviceInfo.macAddress);
                code = 65535;
            } else {
                code = 65280;
            }
        } else if (data[0] != 4) {
            return null;
        } else {
            // The byte is masked, so the code stays in 0–255 and never collides with 0xFF00 or
            // 0xFFFF.
            code = data[1] & 255;
        }
        otaResult.code = code;
        return otaResult;
    }
}
