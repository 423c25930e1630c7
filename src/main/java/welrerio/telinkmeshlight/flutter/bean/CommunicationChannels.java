/*
 * Lists the two control channels: local TLK mesh and remote MQTT.
 */
package welrerio.telinkmeshlight.flutter.bean;

public enum CommunicationChannels {
    /**
     * TLK本地通信
     */
    TLK_MESH,
    /**
     * MQTT远程通信
     */
    MQTT,
}
