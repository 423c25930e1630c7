/*
 * Builds MQTT credentials from a list of device entries: infoToMQTTInformation routes each entry
 * to the subscribe or publish fields by its type and prefixes its load path with the Retrofit base
 * URL.
 */
package welrerio.telinkmeshlight.WebService.models;

import java.io.Serializable;
import java.util.List;

import welrerio.telinkmeshlight.net.service.RetrofitFactory;

public class MQTTInformation implements Serializable {
    public String sub_deviceName;
    public String sub_deviceSecret;
    public String sub_productKey;

    public String pub_deviceName;
    public String pub_deviceSecret;
    public String pub_productKey;

    public String loadDeviceUrl;

    /**
     * Entries are read in order, and a later entry of the same role overwrites an earlier one;
     * loadDeviceUrl is set by both branches, so it always comes from the last non-null entry
     * whatever its role. An empty list yields an object with all fields null, and data must not be
     * null.
     */
    public static MQTTInformation infoToMQTTInformation(List<Info> data) {
        MQTTInformation mqttInformation = new MQTTInformation();

        for (Info info : data) {
            if (info != null) {
                // A type of HARDWARE in any letter case fills the sub_ fields and any other type
                // fills the pub_ fields; deviceType must not be null here.
                if (info.deviceType.equalsIgnoreCase("HARDWARE")) {
                    mqttInformation.sub_deviceName = info.deviceName;
                    mqttInformation.sub_deviceSecret = info.devicePwd;
                    mqttInformation.sub_productKey = info.productKey;
                    mqttInformation.loadDeviceUrl = RetrofitFactory.getBaseUrl() + info.loadDeviceUrl;
                } else {
                    mqttInformation.pub_deviceName = info.deviceName;
                    mqttInformation.pub_deviceSecret = info.devicePwd;
                    mqttInformation.pub_productKey = info.productKey;
                    mqttInformation.loadDeviceUrl = RetrofitFactory.getBaseUrl() + info.loadDeviceUrl;
                }
            }
        }

        return mqttInformation;
    }


    public static class Info {
        public String deviceType;
        public String deviceName;
        public String devicePwd;
        public String productKey;
        public String macAddress;
        public String loadDeviceUrl;
    }
}
