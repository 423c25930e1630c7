/*
 * Per-device record for the feedback list, held in private fields behind plain getters and
 * setters. Every field starts at its Java default (null, 0 or false) until a setter runs, so a
 * caller building one of these must set each value it wants reported.
 */
package welrerio.telinkmeshlight.WebService.models;

import java.io.Serializable;

public class FeedbackDeviceInfo implements Serializable {
    private  String  deviceName;
    private  String  macAddress;
    private  int   meshAddress;
    private  int  deviceType;
    /**
     * Has a setter but no getter in this class, so within it the value is only written.
     */
    private  String  versionNum;
    private  boolean  online;
    private  String  moduleID;
    private  boolean  local;
    private  boolean remote;
    private  int  wiringControlType;

    public String getDeviceName() {
        return deviceName;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public int getMeshAddress() {
        return meshAddress;
    }

    public String getModuleID() {
        return moduleID;
    }

    public boolean isLocal() {
        return local;
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isRemote() {
        return remote;
    }

    public int isWiringControlType() {
        return wiringControlType;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setMeshAddress(int meshAddress) {
        this.meshAddress = meshAddress;
    }

    public void setModuleID(String moduleID) {
        this.moduleID = moduleID;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setRemote(boolean remote) {
        this.remote = remote;
    }

    public void setVersionNum(String versionNum) {
        this.versionNum = versionNum;
    }

    public void setWiringControlType(int wiringControlType) {
        this.wiringControlType = wiringControlType;
    }
}
