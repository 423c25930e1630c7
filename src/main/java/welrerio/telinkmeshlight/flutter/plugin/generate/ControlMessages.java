/*
 * Defines the messages and channels used for device control between Dart and native code, in the
 * map form carried by StandardMessageCodec. Each data class converts to and from a HashMap by
 * fixed keys. FlutterDeviceControlApi.setup binds one BasicMessageChannel per Dart-to-native call
 * and wraps either the answer or a thrown exception in a reply map. NativeDeviceControlCallbackApi
 * sends the native-to-Dart messages. Channel names and map keys must match the Dart side exactly,
 * or messages reach no handler or fields arrive null.
 */
package welrerio.telinkmeshlight.flutter.plugin.generate;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

import java.util.ArrayList;
import java.util.HashMap;

public class ControlMessages {
    /**
     * Builds the error entry of a reply: message is the exception's toString, code is its simple
     * class name, for example "ClassCastException", and details is always null.
     */
    private static HashMap wrapError(Exception exception) {
        HashMap errorMap = new HashMap();
        errorMap.put("message", exception.toString());
        errorMap.put("code", exception.getClass().getSimpleName());
        errorMap.put("details", null);
        return errorMap;
    }

    /**
     * One command from Dart: the raw cmd map, which FlutterCommandWrap reads for its opcode and
     * hex keys, plus the channel name, immediate flag, controlId, devIds and exeType.
     */
    public static class CommInfo {
        private HashMap cmd;
        private String communicationChannel;
        private String controlId;
        private ArrayList devIds;
        private String exeType;
        private Boolean isImmediately;

        /**
         * Copies each field by key with an unchecked cast. A missing key gives null, and a value
         * of another type throws ClassCastException, which the pushCommand handler turns into an
         * error reply. Unlike the other fromMap methods it is public, so code outside this package
         * can call it.
         */
        public static CommInfo fromMap(HashMap map) {
            CommInfo fromMapResult = new CommInfo();
            fromMapResult.controlId = (String) map.get("controlId");
            fromMapResult.exeType = (String) map.get("exeType");
            fromMapResult.isImmediately = (Boolean) map.get("isImmediately");
            fromMapResult.communicationChannel = (String) map.get("communicationChannel");
            // devIds is stored as the raw list; its elements are not converted.
            fromMapResult.devIds = (ArrayList) map.get("devIds");
            fromMapResult.cmd = (HashMap) map.get("cmd");
            return fromMapResult;
        }
        /**
         * Returns the stored map itself, so changes made through it alter this CommInfo.
         */
        public HashMap getCmd() {
            return this.cmd;
        }
        public String getCommunicationChannel() {
            return this.communicationChannel;
        }
        public String getControlId() {
            return this.controlId;
        }
        public ArrayList getDevIds() {
            return this.devIds;
        }
        public String getExeType() {
            return this.exeType;
        }
        public Boolean getIsImmediately() {
            return this.isImmediately;
        }
        public void setCmd(HashMap cmd) {
            this.cmd = cmd;
        }
        public void setCommunicationChannel(String communicationChannel) {
            this.communicationChannel = communicationChannel;
        }
        public void setControlId(String controlId) {
            this.controlId = controlId;
        }
        public void setDevIds(ArrayList devIds) {
            this.devIds = devIds;
        }
        public void setExeType(String exeType) {
            this.exeType = exeType;
        }
        public void setIsImmediately(Boolean isImmediately) {
            this.isImmediately = isImmediately;
        }
        /**
         * Writes the same six keys that fromMap reads; null fields are written as null entries.
         */
        HashMap toMap() {
            HashMap toMapResult = new HashMap();
            toMapResult.put("controlId", this.controlId);
            toMapResult.put("exeType", this.exeType);
            toMapResult.put("isImmediately", this.isImmediately);
            toMapResult.put("communicationChannel", this.communicationChannel);
            toMapResult.put("devIds", this.devIds);
            toMapResult.put("cmd", this.cmd);
            return toMapResult;
        }
    }

    /**
     * A batch of commands. The list is kept raw, so each element is whatever the codec decoded,
     * and nothing here converts it to CommInfo.
     */
    public static class CommandList {
        private ArrayList commands;
        /**
         * A missing commands entry gives null, and a non-list value throws ClassCastException.
         */
        static CommandList fromMap(HashMap map) {
            CommandList fromMapResult = new CommandList();
            fromMapResult.commands = (ArrayList) map.get("commands");
            return fromMapResult;
        }
        public ArrayList getCommands() {
            return this.commands;
        }
        public void setCommands(ArrayList commands) {
            this.commands = commands;
        }
        HashMap toMap() {
            HashMap toMapResult = new HashMap();
            toMapResult.put("commands", this.commands);
            return toMapResult;
        }
    }

    /**
     * Answer for pushCommand and pushCommandList, holding a numeric result code and a message.
     */
    public static class PushCommandResult {
        private String msg;
        private Long resultCode;

        static PushCommandResult fromMap(HashMap map) {
            PushCommandResult fromMapResult = new PushCommandResult();
            // StandardMessageCodec decodes a Dart int as Integer when it fits in 32 bits and as
            // Long otherwise, so both are accepted: 200 arrives as Integer and becomes 200L, while
            // 5000000000 arrives as Long and is used as is. Any other type throws
            // ClassCastException.
            Object resultCode = map.get("resultCode");

            Long resultCodeValue;
            if(resultCode == null){
                resultCodeValue=null;
            }
            else if(resultCode instanceof Integer)
            {
                resultCodeValue = Long.valueOf(((Integer)resultCode).intValue());
            }
            else {
                resultCodeValue= (Long) resultCode;
            }
            fromMapResult.resultCode = resultCodeValue;
            fromMapResult.msg = (String) map.get("msg");
            return fromMapResult;
        }

        public String getMsg() {
            return this.msg;
        }

        public Long getResultCode() {
            return this.resultCode;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public void setResultCode(Long resultCode) {
            this.resultCode = resultCode;
        }

        /**
         * resultCode is written as a Long, which the codec sends back to Dart as an int.
         */
        HashMap toMap() {
            HashMap toMapResult = new HashMap();
            toMapResult.put("resultCode", this.resultCode);
            toMapResult.put("msg", this.msg);
            return toMapResult;
        }
    }

    /**
     * Calls that Dart makes into native code. The reply to Dart is sent only when the
     * implementation calls result.success, so a method that never calls it leaves the Dart call
     * waiting.
     */
    public interface FlutterDeviceControlApi {
        void pushCommand(CommInfo commInfo, Result<PushCommandResult> result);
        void pushCommandList(CommandList commandList, Result<PushCommandResult> result);
        void requestDeviceInfo(RequestDeviceInfoAgreementBean rDeviceInfoBean, Result<DeviceAgreementBean> result);
        void requestGroupInfo(RequestGroupInfoAgreementBean rGroupInfoBean, Result<GroupAgreementBean> result);

        /**
         * Sets api to handle the Dart side's calls arriving through binaryMessenger; a null api
         * removes the handlers. The reply is a map holding "result", or "error" when the call threw.
         */
        static void setup(BinaryMessenger binaryMessenger, FlutterDeviceControlApi api) {
            // Each channel name is the fixed prefix plus the method name, and the Dart side must
            // use the same string to reach this handler.
            BasicMessageChannel<Object> pushCommandChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.FlutterDeviceControlApi.pushCommand", new StandardMessageCodec());
            pushCommandChannel.setMessageHandler(api == null ? null : (message, reply) -> {
                // wrapped is created for each message, so replies to separate calls never share a
                // map.
                HashMap wrapped = new HashMap();
                try {
                    // Only exceptions thrown while the implementation method is still running are
                    // caught and sent as an error. One thrown later from another thread produces
                    // no reply, and passing a null result to success throws NullPointerException
                    // at toMap.
                    api.pushCommand(CommInfo.fromMap((HashMap) message), result -> {
                        wrapped.put("result", result.toMap());
                        reply.reply(wrapped);
                    });
                } catch (Exception exception) {
                    wrapped.put("error", wrapError(exception));
                    reply.reply(wrapped);
                }
            });
            BasicMessageChannel<Object> pushCommandListChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.FlutterDeviceControlApi.pushCommandList", new StandardMessageCodec());
            pushCommandListChannel.setMessageHandler(api == null ? null : (message, reply) -> {
                HashMap wrapped = new HashMap();
                try {
                    // The list is passed on unconverted; see CommandList.
                    api.pushCommandList(CommandList.fromMap((HashMap) message), result -> {
                        wrapped.put("result", result.toMap());
                        reply.reply(wrapped);
                    });
                } catch (Exception exception) {
                    wrapped.put("error", wrapError(exception));
                    reply.reply(wrapped);
                }
            });
            BasicMessageChannel<Object> requestDeviceInfoChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.FlutterDeviceControlApi.requestDeviceInfo", new StandardMessageCodec());
            requestDeviceInfoChannel.setMessageHandler(api == null ? null : (message, reply) -> {
                HashMap wrapped = new HashMap();
                try {
                    // A missing devId still reaches requestDeviceInfo, as a null field.
                    api.requestDeviceInfo(RequestDeviceInfoAgreementBean.fromMap((HashMap) message), result -> {
                        wrapped.put("result", result.toMap());
                        reply.reply(wrapped);
                    });
                } catch (Exception exception) {
                    wrapped.put("error", wrapError(exception));
                    reply.reply(wrapped);
                }
            });
            BasicMessageChannel<Object> requestGroupInfoChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.FlutterDeviceControlApi.requestGroupInfo", new StandardMessageCodec());
            requestGroupInfoChannel.setMessageHandler(api == null ? null : (message, reply) -> {
                HashMap wrapped = new HashMap();
                try {
                    // The answer is a GroupAgreementBean converted by its own toMap.
                    api.requestGroupInfo(RequestGroupInfoAgreementBean.fromMap((HashMap) message), result -> {
                        wrapped.put("result", result.toMap());
                        reply.reply(wrapped);
                    });
                } catch (Exception exception) {
                    wrapped.put("error", wrapError(exception));
                    reply.reply(wrapped);
                }
            });
        }
    }

    /**
     * Callback that a FlutterDeviceControlApi implementation uses to hand back its answer.
     */
    public interface Result<T> {
        void success(T t);
    }

    /**
     * A device response sent to Dart, made of a channel name, a device id and the response as a
     * raw map.
     */
    public static class DeviceResponseAgreementBean {
        private String communicationChannel;
        private String devId;
        private HashMap responseData;

        static DeviceResponseAgreementBean fromMap(HashMap map) {
            DeviceResponseAgreementBean fromMapResult = new DeviceResponseAgreementBean();
            fromMapResult.communicationChannel = (String) map.get("communicationChannel");
            fromMapResult.devId = (String) map.get("devId");
            fromMapResult.responseData = (HashMap) map.get("responseData");
            return fromMapResult;
        }

        public String getCommunicationChannel() {
            return this.communicationChannel;
        }

        public String getDevId() {
            return this.devId;
        }

        public HashMap getResponseData() {
            return this.responseData;
        }

        public void setCommunicationChannel(String communicationChannel) {
            this.communicationChannel = communicationChannel;
        }

        public void setDevId(String devId) {
            this.devId = devId;
        }

        public void setResponseData(HashMap responseData) {
            this.responseData = responseData;
        }

        /**
         * Writes the same three keys that fromMap reads.
         */
        HashMap toMap() {
            HashMap toMapResult = new HashMap();
            toMapResult.put("communicationChannel", this.communicationChannel);
            toMapResult.put("devId", this.devId);
            toMapResult.put("responseData", this.responseData);
            return toMapResult;
        }
    }

    /**
     * State update covering several devices; the devices list goes out unconverted.
     */
    public static class DeviceStateUpdateAgreementBean {
        private ArrayList devices;

        static DeviceStateUpdateAgreementBean fromMap(HashMap map) {
            DeviceStateUpdateAgreementBean fromMapResult = new DeviceStateUpdateAgreementBean();
            fromMapResult.devices = (ArrayList) map.get("devices");
            return fromMapResult;
        }

        public ArrayList getDevices() {
            return this.devices;
        }

        public void setDevices(ArrayList devices) {
            this.devices = devices;
        }

        HashMap toMap() {
            HashMap toMapResult = new HashMap();
            toMapResult.put("devices", this.devices);
            return toMapResult;
        }
    }

    /**
     * Group answer for requestGroupInfo; groupDeviceIds and property are passed as raw
     * collections.
     */
    public static class GroupAgreementBean {
        private String entityType;
        private ArrayList groupDeviceIds;
        private String id;
        private String name;
        private HashMap property;

        static GroupAgreementBean fromMap(HashMap map) {
            GroupAgreementBean fromMapResult = new GroupAgreementBean();
            fromMapResult.id = (String) map.get("id");
            fromMapResult.entityType = (String) map.get("entityType");
            fromMapResult.name = (String) map.get("name");
            fromMapResult.groupDeviceIds = (ArrayList) map.get("groupDeviceIds");
            fromMapResult.property = (HashMap) map.get("property");
            return fromMapResult;
        }

        public String getEntityType() {
            return this.entityType;
        }

        public ArrayList getGroupDeviceIds() {
            return this.groupDeviceIds;
        }

        public String getId() {
            return this.id;
        }

        public String getName() {
            return this.name;
        }

        public HashMap getProperty() {
            return this.property;
        }

        public void setEntityType(String entityType) {
            this.entityType = entityType;
        }

        public void setGroupDeviceIds(ArrayList groupDeviceIds) {
            this.groupDeviceIds = groupDeviceIds;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setProperty(HashMap property) {
            this.property = property;
        }

        HashMap toMap() {
            HashMap toMapResult = new HashMap();
            toMapResult.put("id", this.id);
            toMapResult.put("entityType", this.entityType);
            toMapResult.put("name", this.name);
            toMapResult.put("groupDeviceIds", this.groupDeviceIds);
            toMapResult.put("property", this.property);
            return toMapResult;
        }
    }

    /**
     * Sends native-to-Dart messages over binaryMessenger. Unlike FlutterDeviceControlApi it
     * registers no handlers and only sends.
     */
    public static class NativeDeviceControlCallbackApi {
        private final BinaryMessenger binaryMessenger;

        /**
         * The messenger is kept for the object's lifetime and used for every send.
         */
        public NativeDeviceControlCallbackApi(BinaryMessenger argBinaryMessenger) {
            this.binaryMessenger = argBinaryMessenger;
        }

        public void onDeviceUpdate(DeviceStateUpdateAgreementBean deviceStateUpdateBeanArg, Reply<Void> callback) {
            // A new BasicMessageChannel object is built on every call. callback always receives null, whatever the
            // reply holds.
            new BasicMessageChannel<>(this.binaryMessenger, "dev.flutter.pigeon.NativeDeviceControlCallbackApi.onDeviceUpdate", new StandardMessageCodec()).send(deviceStateUpdateBeanArg.toMap(), reply -> callback.reply(null));
        }

        public void onReceiveDeviceResponse(DeviceResponseAgreementBean responseBeanArg, Reply<Void> callback) {
            // Follows the same pattern as onDeviceUpdate, with a fresh channel and the bean's map
            // as payload. callback runs from the reply lambda, so it fires only when the messenger
            // delivers a reply.
            new BasicMessageChannel<>(this.binaryMessenger, "dev.flutter.pigeon.NativeDeviceControlCallbackApi.onReceiveDeviceResponse", new StandardMessageCodec()).send(responseBeanArg.toMap(), reply -> callback.reply(null));
        }

        /**
         * Completion callback for the native-to-Dart sends.
         */
        public interface Reply<T> {
            void reply(T t);
        }
    }

    /**
     * Request from Dart for one device's info, identified by devId.
     */
    public static class RequestDeviceInfoAgreementBean {
        private String devId;

        static RequestDeviceInfoAgreementBean fromMap(HashMap map) {
            RequestDeviceInfoAgreementBean fromMapResult = new RequestDeviceInfoAgreementBean();
            fromMapResult.devId = (String) map.get("devId");
            return fromMapResult;
        }

        public String getDevId() {
            return this.devId;
        }

        public void setDevId(String devId) {
            this.devId = devId;
        }

        HashMap toMap() {
            HashMap toMapResult = new HashMap();
            toMapResult.put("devId", this.devId);
            return toMapResult;
        }
    }

    /**
     * Request from Dart for one group's info, identified by groupId.
     */
    public static class RequestGroupInfoAgreementBean {
        private String groupId;

        static RequestGroupInfoAgreementBean fromMap(HashMap map) {
            RequestGroupInfoAgreementBean fromMapResult = new RequestGroupInfoAgreementBean();
            fromMapResult.groupId = (String) map.get("groupId");
            return fromMapResult;
        }

        public String getGroupId() {
            return this.groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        HashMap toMap() {
            HashMap toMapResult = new HashMap();
            toMapResult.put("groupId", this.groupId);
            return toMapResult;
        }
    }

    /**
     * Full description of one device, returned for requestDeviceInfo: ids, product and type
     * numbers, MAC address, version, name, a raw state byte array, and raw channel lists and maps.
     */
    public static class DeviceAgreementBean {
        private HashMap attributes;
        private Long deviceType;
        private String entityType;
        private String id;
        private ArrayList localCommunicationChannels;
        private String macAddress;
        private String name;
        private Long productId;
        private HashMap property;
        private ArrayList remoteCommunicationChannels;
        /**
         * Raw bytes, stored and returned by reference.
         */
        private byte[] stateData;
        private Long version;

        static DeviceAgreementBean fromMap(HashMap map) {
            DeviceAgreementBean fromMapResult = new DeviceAgreementBean();
            fromMapResult.id = (String) map.get("id");
            fromMapResult.entityType = (String) map.get("entityType");
            // productId, deviceType and version each go through the same Integer-or-Long check as
            // PushCommandResult.resultCode: a value of 3 decoded as Integer becomes 3L, and null
            // stays null.
            Object productId = map.get("productId");

            Long productIdValue;
            if(productId == null ){
                productIdValue=null;
            }
            else if( productId instanceof Integer)
            {
                productIdValue = Long.valueOf(((Integer) productId).intValue());
            }
            else {
                productIdValue= (Long) productId;
            }
            fromMapResult.productId = productIdValue;

            Object deviceType = map.get("deviceType");
            Long deviceTypeValue;
            if(deviceType == null ){
                deviceTypeValue=null;
            }
            else if( deviceType instanceof Integer)
            {
                deviceTypeValue = Long.valueOf(((Integer) deviceType).intValue());
            }
            else {
                deviceTypeValue= (Long) deviceType;
            }

            fromMapResult.deviceType = deviceTypeValue;
            fromMapResult.macAddress =(String) map.get("macAddress");
            Object version = map.get("version");
            Long versionValue;
            if (version == null) {
                versionValue = null;
            } else if (version instanceof Integer) {
                versionValue = Long.valueOf(((Integer) version).intValue());
            } else {
                versionValue = (Long) version;
            }
            fromMapResult.version = versionValue;
            fromMapResult.name = (String) map.get("name");
            // stateData must be decoded as byte[], which is how StandardMessageCodec delivers a
            // Dart Uint8List; any other list type throws ClassCastException.
            fromMapResult.stateData = (byte[]) map.get("stateData");
            // The channel lists, property and attributes are kept raw and unconverted.
            fromMapResult.localCommunicationChannels = (ArrayList) map.get("localCommunicationChannels");
            fromMapResult.remoteCommunicationChannels = (ArrayList) map.get("remoteCommunicationChannels");
            fromMapResult.property = (HashMap) map.get("property");
            fromMapResult.attributes = (HashMap) map.get("attributes");
            return fromMapResult;
        }

        public HashMap getAttributes() {
            return this.attributes;
        }

        public Long getDeviceType() {
            return this.deviceType;
        }

        public String getEntityType() {
            return this.entityType;
        }

        public String getId() {
            return this.id;
        }

        public ArrayList getLocalCommunicationChannels() {
            return this.localCommunicationChannels;
        }

        public String getMacAddress() {
            return this.macAddress;
        }

        public String getName() {
            return this.name;
        }

        public Long getProductId() {
            return this.productId;
        }

        public HashMap getProperty() {
            return this.property;
        }

        public ArrayList getRemoteCommunicationChannels() {
            return this.remoteCommunicationChannels;
        }

        public byte[] getStateData() {
            return this.stateData;
        }

        public Long getVersion() {
            return this.version;
        }

        public void setAttributes(HashMap attributes) {
            this.attributes = attributes;
        }

        public void setDeviceType(Long deviceType) {
            this.deviceType = deviceType;
        }

        public void setEntityType(String entityType) {
            this.entityType = entityType;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setLocalCommunicationChannels(ArrayList localCommunicationChannels) {
            this.localCommunicationChannels = localCommunicationChannels;
        }

        public void setMacAddress(String macAddress) {
            this.macAddress = macAddress;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setProductId(Long productId) {
            this.productId = productId;
        }

        public void setProperty(HashMap property) {
            this.property = property;
        }

        public void setRemoteCommunicationChannels(ArrayList remoteCommunicationChannels) {
            this.remoteCommunicationChannels = remoteCommunicationChannels;
        }

        public void setStateData(byte[] stateData) {
            this.stateData = stateData;
        }

        public void setVersion(Long version) {
            this.version = version;
        }

        /**
         * Unlike the other toMap methods this one is public; it writes the same twelve keys that
         * fromMap reads.
         */
        public HashMap toMap() {
            HashMap toMapResult = new HashMap();
            toMapResult.put("id", this.id);
            toMapResult.put("entityType", this.entityType);
            toMapResult.put("productId", this.productId);
            toMapResult.put("deviceType", this.deviceType);
            toMapResult.put("macAddress", this.macAddress);
            toMapResult.put("version", this.version);
            toMapResult.put("name", this.name);
            toMapResult.put("stateData", this.stateData);
            toMapResult.put("localCommunicationChannels", this.localCommunicationChannels);
            toMapResult.put("remoteCommunicationChannels", this.remoteCommunicationChannels);
            toMapResult.put("property", this.property);
            toMapResult.put("attributes", this.attributes);
            return toMapResult;
        }
    }

}
