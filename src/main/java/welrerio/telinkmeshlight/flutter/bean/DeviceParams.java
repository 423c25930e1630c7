/*
 * Holds plain values for one device screen: a control address, a device type, a title, a
 * writing-control type and a list of device entries from the Flutter message classes. The setters
 * store what they are given unchanged, including the list reference, and nothing is checked or
 * derived.
 */
package welrerio.telinkmeshlight.flutter.bean;

import java.util.List;

import welrerio.telinkmeshlight.flutter.plugin.generate.Messages;

public class DeviceParams {
    private int control_Address;
    /**
     * Stays null until setDevList is called.
     */
    private List<Messages.DeviceInfoBase> devList;
    private int deviceType;
    private String title;
    private int writingControlType;

    public int getControl_Address() {
        return this.control_Address;
    }

    public List<Messages.DeviceInfoBase> getDevList() {
        return this.devList;
    }

    public int getDeviceType() {
        return this.deviceType;
    }

    public String getTitle() {
        return this.title;
    }

    public int getWritingControlType() {
        return this.writingControlType;
    }

    public void setControl_Address(int controlAddress) {
        this.control_Address = controlAddress;
    }

    public void setDevList(List<Messages.DeviceInfoBase> devInfoList) {
        this.devList = devInfoList;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setTitle(String str) {
        this.title = str;
    }

    public void setWritingControlType(int writingControlType) {
        this.writingControlType = writingControlType;
    }
}
