/*
 * Gateway error report with user, topic, description and client details; isSend records whether it
 * has reached the server.
 */
package welrerio.telinkmeshlight.WebService.models;

import java.io.Serializable;

public class GatewayErrorMsg implements Serializable {
    public String userId;        //用户ID
    public String errorTheme;    //错误主题
    public String description;   //错误描述
    public String errorType;     //错误类型
    public String clientType;    //客户端类型
    public String clientSystem;  //客户端系统
    public boolean isSend;       //是否发送到服务器
}
