package welrerio.telinkmeshlight.mqtt.sign;

import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * MQTT password of a device: the parameters sorted by key, each key followed by its value, signed
 * with the device secret (HMAC, "hmacsha1" gives HmacSHA1) and written as lowercase hex.
 */
public class SignUtils {

    public static String sign(Map<String, String> params, String secret, String method) {
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            content.append(e.getKey()).append(e.getValue());
        }
        try {
            String algorithm = method.equalsIgnoreCase("hmacsha1") ? "HmacSHA1" : method;
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), algorithm));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(content.toString().getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
