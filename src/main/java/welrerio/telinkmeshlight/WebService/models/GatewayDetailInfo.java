/*
 * Gateway status with current and available mesh and hardware versions; the two flags say whether
 * each can be updated.
 */
package welrerio.telinkmeshlight.WebService.models;

public class GatewayDetailInfo {
    public int signal;
    public String macAddress;
    public String deviceName;
    public String status;
    public int meshVer;
    public int newMeshVer;
    public String hardwareVer;
    public String newhardwareVer;
    public boolean meshUpdate;//meshVer是否可更新
    public boolean wifiUpdate;//硬件升级是否可更新
}
