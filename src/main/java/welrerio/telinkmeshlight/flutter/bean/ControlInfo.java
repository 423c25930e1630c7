/*
 * Holds one control request: its id, its execution type, the target device ids, and the local and
 * remote channel lists. The execution type and channel entries are stored as plain strings.
 * Nothing in the class checks them against ExeType or CommunicationChannels, so callers decide how
 * the names are written.
 */
package welrerio.telinkmeshlight.flutter.bean;

import java.util.List;

public class ControlInfo {

    /**
     * The exeType field is a String, so this enum is not tied to it by the compiler.
     */
    public enum ExeType {
        /**
         * 执行通道的类型对应的方法, 如: 分组执行, 指定设备执行.
         */
        GROUP, DEVICE
    }

    /**
     * 本次控制的id
     */
    String controlId;
    /**
     * 执行通道的类型
     */
    String exeType;
    /**
     * 被控制的设备, 可以是多个
     */
    List<String> controlDeviceIds;
    /**
     * 本地的通道, 可以有多个
     */
    List<String> localCommunicationChannels;
    /**
     * 远程的通道, 可以有多个
     */
    List<String> remoteCommunicationChannels;

    /**
     * Stores the given references as they are; the lists are not copied, so later changes by the
     * caller show through the getters, and nulls are accepted.
     */
    public ControlInfo(String controlId, String exeType, List<String> controlDeviceIds, List<String> localCommunicationChannels, List<String> remoteCommunicationChannels) {
        this.controlId = controlId;
        this.exeType = exeType;
        this.controlDeviceIds = controlDeviceIds;
        this.localCommunicationChannels = localCommunicationChannels;
        this.remoteCommunicationChannels = remoteCommunicationChannels;
    }

    public List<String> getControlDeviceIds() {
        return controlDeviceIds;
    }

    public String getControlId() {
        return controlId;
    }

    public String getExeType() {
        return exeType;
    }

    public List<String> getLocalCommunicationChannels() {
        return localCommunicationChannels;
    }

    public List<String> getRemoteCommunicationChannels() {
        return remoteCommunicationChannels;
    }

    public void setControlDeviceIds(List<String> controlDeviceIds) {
        this.controlDeviceIds = controlDeviceIds;
    }

    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    public void setExeType(String exeType) {
        this.exeType = exeType;
    }

    public void setLocalCommunicationChannels(List<String> localCommunicationChannels) {
        this.localCommunicationChannels = localCommunicationChannels;
    }

    public void setRemoteCommunicationChannels(List<String> remoteCommunicationChannels) {
        this.remoteCommunicationChannels = remoteCommunicationChannels;
    }
}
