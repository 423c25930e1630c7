/*
 * Holds device credentials and the MQTT topic paths derived from them. The constructor is private,
 * so instances come from create or fromInformation, which compute every topic once; the getters
 * return those stored strings. Control and request topics use the first product key and device
 * name, while status, subStatus, response and wifiMsg use the second pair.
 */
package welrerio.telinkmeshlight.Mqtt.model;

import java.io.Serializable;

import welrerio.telinkmeshlight.WebService.models.MQTTInformation;

public class MQTTConfig implements Serializable {
    private String productKey;

    private String controlTopic;
    private String statusTopic;
    private String responseTopic;
    private String subStatusTopic;
    private String wifiMsgTopic;

    public String getRequestTopic() {
        return requestTopic;
    }

    private String requestTopic;
    private String deviceSecret;
    private String deviceName;

    private MQTTConfig() {

    }

    /**
     * Every topic has the form "/key/name/suffix": create("pk", "dev", "s", "spk", "sdev") yields
     * "/pk/dev/control" and "/spk/sdev/status". A null argument is concatenated as the text "null"
     * rather than failing.
     */
    public static MQTTConfig create(String productKey, String deviceName, String deviceSecret, String subProductKey, String subDeviceName) {
        MQTTConfig c = new MQTTConfig();
        c.productKey = productKey;
        c.deviceName = deviceName;
        c.deviceSecret = deviceSecret;

        c.controlTopic = "/" + productKey + "/" + deviceName + "/control";
        c.requestTopic = "/" + productKey + "/" + deviceName + "/request";

        c.statusTopic = "/" + subProductKey + "/" + subDeviceName + "/status";
        c.subStatusTopic = "/" + subProductKey + "/" + subDeviceName + "/subStatus";
        c.responseTopic = "/" + subProductKey + "/" + subDeviceName + "/response";
        c.wifiMsgTopic=  "/" + subProductKey + "/" + subDeviceName + "/wifiMsg";

        return c;
    }

    /**
     * The pub_ fields supply the credentials and the control and request topics; the sub_ fields
     * supply the other four topics.
     */
    public static MQTTConfig fromInformation(MQTTInformation information) {
        return create(information.pub_productKey, information.pub_deviceName, information.pub_deviceSecret,
                information.sub_productKey, information.sub_deviceName);

    }

    public String getSubStatusTopic() {
        return subStatusTopic;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceSecret() {
        return deviceSecret;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getControlTopic() {
        return controlTopic;
    }

    public String getResponseTopic() {
        return responseTopic;
    }

    public String getStatusTopic() {
        return statusTopic;
    }

    public String getWifiMsgTopic() {
        return wifiMsgTopic;
    }
}
