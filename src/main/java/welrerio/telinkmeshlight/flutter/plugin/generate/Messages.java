/*
 * Data types and channel wiring for a bridge between Flutter's Dart side and Java, built on
 * BasicMessageChannel with StandardMessageCodec. Each data class flattens itself into a HashMap
 * keyed by field name through toMap and rebuilds itself from such a map through fromMap, and
 * DeviceInfoBase nests a DeviceState map inside its own. LedMeshAppApi.setup binds two named
 * channels so that Dart calls reach a Java implementation, and every reply is a map carrying
 * either a "result" or an "error" entry. MeshFlutterApi works in the other direction: it sends
 * maps to Dart on its own channels and runs a callback once Dart answers.
 */
package welrerio.telinkmeshlight.flutter.plugin.generate;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

import java.util.HashMap;

public class Messages {

  /**
   * Builds the map placed under "error" in a failed reply. The code is the simple class name and
   * the message is Throwable.toString, so an IllegalStateException("x") yields code
   * "IllegalStateException" and message "java.lang.IllegalStateException: x". details is always
   * null.
   */
  static HashMap wrapError(Exception exception) {
    HashMap errorMap = new HashMap();
    errorMap.put("message", exception.toString());
    errorMap.put("code", exception.getClass().getSimpleName());
    errorMap.put(
        "details",
        null
    );
    return errorMap;
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static class DeviceState {
    
    private Boolean isOnline;

    public Boolean getIsOnline() {
      return isOnline;
    }

    public void setIsOnline(Boolean setterArg) {
      this.isOnline = setterArg;
    }

    
    private Boolean isOpen;

    public Boolean getIsOpen() {
      return isOpen;
    }

    public void setIsOpen(Boolean setterArg) {
      this.isOpen = setterArg;
    }

    
    private Long byte2;

    public Long getByte2() {
      return byte2;
    }

    public void setByte2(Long setterArg) {
      this.byte2 = setterArg;
    }

    
    private Long byte3;

    public Long getByte3() {
      return byte3;
    }

    public void setByte3(Long setterArg) {
      this.byte3 = setterArg;
    }

    
    private Long byte4;

    public Long getByte4() {
      return byte4;
    }

    public void setByte4(Long setterArg) {
      this.byte4 = setterArg;
    }

    

    /**
     * Every key is always written, even when its field is null, so the Dart side sees all five
     * entries. Values go in unconverted, so Booleans and Longs are encoded directly by the codec.
     */
    HashMap toMap() {
      HashMap toMapResult = new HashMap();
        
      toMapResult.put("isOnline", isOnline);
        
      toMapResult.put("isOpen", isOpen);
        
      toMapResult.put("byte2", byte2);
        
      toMapResult.put("byte3", byte3);
        
      toMapResult.put("byte4", byte4);
        
      return toMapResult;
    }

    /**
     * A key that is absent yields null for that field. A value of an unexpected type makes the
     * cast throw ClassCastException.
     */
    static DeviceState fromMap(HashMap map) {
      DeviceState fromMapResult = new DeviceState();
        
      Object isOnline = map.get("isOnline");
      fromMapResult.isOnline = (Boolean)isOnline;
        
      Object isOpen = map.get("isOpen");
      fromMapResult.isOpen = (Boolean)isOpen;
        
      Object byte2 = map.get("byte2");
      // StandardMessageCodec decodes integers that fit in 32 bits as Integer and larger ones as
      // Long, so both forms are accepted. A byte2 of 5 arrives as Integer 5 and is widened to Long
      // 5, while null fails instanceof and casts to null.
      fromMapResult.byte2 = byte2 instanceof Integer ? (Long) ((Integer)byte2).longValue() : (Long)byte2;
        
      Object byte3 = map.get("byte3");
      fromMapResult.byte3 = byte3 instanceof Integer ? (Long) ((Integer)byte3).longValue() : (Long)byte3;
        
      Object byte4 = map.get("byte4");
      fromMapResult.byte4 = byte4 instanceof Integer ? (Long) ((Integer)byte4).longValue() : (Long)byte4;
        
      return fromMapResult;
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static class DeviceInfoBase {
    
    private DeviceState deviceState;

    public DeviceState getDeviceState() {
      return deviceState;
    }

    public void setDeviceState(DeviceState setterArg) {
      this.deviceState = setterArg;
    }

    
    private String macAddress;

    public String getMacAddress() {
      return macAddress;
    }

    public void setMacAddress(String setterArg) {
      this.macAddress = setterArg;
    }

    
    private String deviceName;

    public String getDeviceName() {
      return deviceName;
    }

    public void setDeviceName(String setterArg) {
      this.deviceName = setterArg;
    }

    
    private Long meshAddress;

    public Long getMeshAddress() {
      return meshAddress;
    }

    public void setMeshAddress(Long setterArg) {
      this.meshAddress = setterArg;
    }

    
    private Long deviceType;

    public Long getDeviceType() {
      return deviceType;
    }

    public void setDeviceType(Long setterArg) {
      this.deviceType = setterArg;
    }

    

    HashMap toMap() {
      HashMap toMapResult = new HashMap();
        
      // deviceState must be non-null here, or toMap throws a NullPointerException before the map
      // is returned.
      toMapResult.put("deviceState", deviceState.toMap());
        
      toMapResult.put("macAddress", macAddress);
        
      toMapResult.put("deviceName", deviceName);
        
      toMapResult.put("meshAddress", meshAddress);
        
      toMapResult.put("deviceType", deviceType);
        
      return toMapResult;
    }

    static DeviceInfoBase fromMap(HashMap map) {
      DeviceInfoBase fromMapResult = new DeviceInfoBase();
        
      Object deviceState = map.get("deviceState");
      // The nested map must be present, since fromMap calls get on it and a null would throw. Any
      // exception raised here surfaces wherever fromMap was called.
      fromMapResult.deviceState = DeviceState.fromMap((HashMap)deviceState);
        
      Object macAddress = map.get("macAddress");
      fromMapResult.macAddress = (String)macAddress;
        
      Object deviceName = map.get("deviceName");
      fromMapResult.deviceName = (String)deviceName;
        
      Object meshAddress = map.get("meshAddress");
      fromMapResult.meshAddress = meshAddress instanceof Integer ? (Long) ((Integer)meshAddress).longValue() : (Long)meshAddress;
        
      Object deviceType = map.get("deviceType");
      fromMapResult.deviceType = deviceType instanceof Integer ? (Long) ((Integer)deviceType).longValue() : (Long)deviceType;
        
      return fromMapResult;
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static class CommandDataMessage {
    
    private Long opcode;

    public Long getOpcode() {
      return opcode;
    }

    public void setOpcode(Long setterArg) {
      this.opcode = setterArg;
    }

    
    private Long address;

    public Long getAddress() {
      return address;
    }

    public void setAddress(Long setterArg) {
      this.address = setterArg;
    }

    
    /**
     * The codec carries byte[] as a Dart Uint8List. The array is stored and returned by reference,
     * with no copy made.
     */
    private byte[] cmdData;

    public byte[] getCmdData() {
      return cmdData;
    }

    public void setCmdData(byte[] setterArg) {
      this.cmdData = setterArg;
    }

    

    HashMap toMap() {
      HashMap toMapResult = new HashMap();
        
      toMapResult.put("opcode", opcode);
        
      toMapResult.put("address", address);
        
      toMapResult.put("cmdData", cmdData);
        
      return toMapResult;
    }

    static CommandDataMessage fromMap(HashMap map) {
      CommandDataMessage fromMapResult = new CommandDataMessage();
        
      Object opcode = map.get("opcode");
      fromMapResult.opcode = opcode instanceof Integer ? (Long) ((Integer)opcode).longValue() : (Long)opcode;
        
      Object address = map.get("address");
      fromMapResult.address = address instanceof Integer ? (Long) ((Integer)address).longValue() : (Long)address;
        
      Object cmdData = map.get("cmdData");
      // A direct cast, so the Dart side must send a byte buffer or null.
      fromMapResult.cmdData = (byte[])cmdData;
        
      return fromMapResult;
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static class UserInfo {
    
    private String userId;

    public String getUserId() {
      return userId;
    }

    public void setUserId(String setterArg) {
      this.userId = setterArg;
    }

    
    private String token;

    public String getToken() {
      return token;
    }

    public void setToken(String setterArg) {
      this.token = setterArg;
    }

    
    private String placeId;

    public String getPlaceId() {
      return placeId;
    }

    public void setPlaceId(String setterArg) {
      this.placeId = setterArg;
    }

    
    private String appKey;

    public String getAppKey() {
      return appKey;
    }

    public void setAppKey(String setterArg) {
      this.appKey = setterArg;
    }

    
    private String baseUrl;

    public String getBaseUrl() {
      return baseUrl;
    }

    public void setBaseUrl(String setterArg) {
      this.baseUrl = setterArg;
    }

    

    HashMap toMap() {
      HashMap toMapResult = new HashMap();
        
      toMapResult.put("userId", userId);
        
      toMapResult.put("token", token);
        
      toMapResult.put("placeId", placeId);
        
      toMapResult.put("appKey", appKey);
        
      toMapResult.put("baseUrl", baseUrl);
        
      return toMapResult;
    }

    static UserInfo fromMap(HashMap map) {
      UserInfo fromMapResult = new UserInfo();
        
      Object userId = map.get("userId");
      fromMapResult.userId = (String)userId;
        
      Object token = map.get("token");
      fromMapResult.token = (String)token;
        
      Object placeId = map.get("placeId");
      fromMapResult.placeId = (String)placeId;
        
      Object appKey = map.get("appKey");
      fromMapResult.appKey = (String)appKey;
        
      Object baseUrl = map.get("baseUrl");
      fromMapResult.baseUrl = (String)baseUrl;
        
      return fromMapResult;
    }
  }
  /**
   * Implemented in Java and invoked from Dart. The two methods map one-to-one onto the channels
   * registered in setup.
   */
  public interface LedMeshAppApi {
    UserInfo getUserInfo();

    void sendCommandNoResponse(CommandDataMessage msg);

    /** Sets up an instance of `LedMeshAppApi` to handle messages through the `binaryMessenger` */
    static void setup(BinaryMessenger binaryMessenger, LedMeshAppApi api) {
      {
        // The channel name must match the one used on the Dart side exactly, or messages are never
        // delivered to this handler.
        BasicMessageChannel<Object> channel =
          new BasicMessageChannel<Object>(binaryMessenger, "dev.flutter.pigeon.LedMeshAppApi.getUserInfo", new StandardMessageCodec());
        // Passing a null api removes both handlers, which unregisters this interface from the
        // messenger.
        if (api != null) {
          // The incoming message is ignored because getUserInfo takes no arguments.
          channel.setMessageHandler((message, reply) -> {
            HashMap wrapped = new HashMap();
            try {
              UserInfo output = api.getUserInfo();
              // If the implementation returns null, toMap throws a NullPointerException, and the
              // catch below turns it into an error reply.
              wrapped.put("result", output.toMap());
            }
            catch (Exception exception) {
              // Any exception from the implementation or from decoding becomes an "error" entry
              // instead of propagating. Either way reply is called exactly once per message.
              wrapped.put("error", wrapError(exception));
            }
            reply.reply(wrapped);
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
          new BasicMessageChannel<Object>(binaryMessenger, "dev.flutter.pigeon.LedMeshAppApi.sendCommandNoResponse", new StandardMessageCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            HashMap wrapped = new HashMap();
            try {
              // The message must be the map form of a CommandDataMessage. Anything else throws
              // ClassCastException, which is reported back as an error.
              CommandDataMessage input = CommandDataMessage.fromMap((HashMap)message);
              api.sendCommandNoResponse(input);
              // The "result" key is written with a null value so the Dart side can tell success
              // from an "error" reply.
              wrapped.put("result", null);
            }
            catch (Exception exception) {
              wrapped.put("error", wrapError(exception));
            }
            reply.reply(wrapped);
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
    }
  }

  /** Generated class from Pigeon that represents Flutter messages that can be called from Java.*/
  public static class MeshFlutterApi {
    /**
     * Shared by every outgoing call, and each call opens its own channel on it.
     */
    private final BinaryMessenger binaryMessenger;

    public MeshFlutterApi(BinaryMessenger argBinaryMessenger){
      this.binaryMessenger = argBinaryMessenger;
    }

    /**
     * The callback type for outgoing calls. Both methods below always pass it null.
     */
    public interface Reply<T> {
      void reply(T reply);
    }
    /**
     * A new channel object is built for each call with the same name and codec as the Dart
     * handler. Whatever Dart replies with is discarded, and the callback only signals that the
     * reply arrived.
     */
    public void onNotifyNativeMessage(DeviceInfoBase msgArg, Reply<Void> callback) {
      final String channelName = "dev.flutter.pigeon.MeshFlutterApi.onNotifyNativeMessage";
      BasicMessageChannel<Object> channel =
        new BasicMessageChannel<Object>(binaryMessenger, channelName, new StandardMessageCodec());
      // msgArg and its deviceState must both be non-null, because toMap reads deviceState
      // directly.
      HashMap inputMap = msgArg.toMap();
      channel.send(inputMap, channelReply -> {
        callback.reply(null);
      });
    }
    /**
     * Follows the same pattern as onNotifyNativeMessage but on its own channel, sending the
     * flattened command so that cmdData travels as a byte buffer.
     */
    public void onReceiveRespDataMessage(CommandDataMessage msgArg, Reply<Void> callback) {
      final String channelName = "dev.flutter.pigeon.MeshFlutterApi.onReceiveRespDataMessage";
      BasicMessageChannel<Object> channel =
        new BasicMessageChannel<Object>(binaryMessenger, channelName, new StandardMessageCodec());
      HashMap inputMap = msgArg.toMap();
      channel.send(inputMap, channelReply -> {
        callback.reply(null);
      });
    }
  }
}
