/*
 * Pairs an int device address with a string device value.
 */
package welrerio.telinkmeshlight.WebService.models;

public class DeviceJson {
    public int deviceAddress;
    public String deviceValue;
}
