/*
 * Feedback payload combining account details, gateway and Bluetooth status, a log text and a
 * per-device list.
 */
package welrerio.telinkmeshlight.WebService.models;

import android.os.Build;

import java.io.Serializable;
import java.util.ArrayList;

public class FeedbackAllInfo implements Serializable {
    public String placeUniID;
    public String userName;
    public String token;
    public boolean meshConnectStatus;   //网关是否准备好
    public String gateWayConnectStatus;//网关状态
    public String netState;         //网关连接状态
    public boolean bltIsEnable;           //蓝牙是否已经打开
    public String appVer;
    /**
     * These four values are filled in at construction, so callers never set the platform tag, key,
     * OS release or phone model; feedbackList likewise starts empty rather than null.
     */
    private String appType="Android";
    private String appKey="ZG";
    private String osVersion=Build.VERSION.RELEASE;
    private String phoneInfo= Build.MODEL;
    public String log;
    public ArrayList<FeedbackDeviceInfo> feedbackList=new ArrayList<>();
}
