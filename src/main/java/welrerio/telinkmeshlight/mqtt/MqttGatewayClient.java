/*
 * Keeps one MQTT connection to a gateway over ssl on port 8883. It publishes requests and device
 * data there and turns incoming topic messages into events on its own EventBus. init replaces any
 * earlier instance, and the constructor starts a publish thread and a receive thread before
 * building and connecting the client. Outgoing payloads are queued to the publish thread. Paho
 * callbacks hand arriving messages to the receive thread, which picks a parser by topic. The
 * client and config live in static fields that every call reads, and connection changes are posted
 * as sticky GatewayStatusEvent objects.
 */
package welrerio.telinkmeshlight.mqtt;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import util.ByteUtils;
import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.COMM.SyncRequestClient;
import welrerio.telinkmeshlight.COMM.parser.DateParser;
import welrerio.telinkmeshlight.COMM.parser.DeviceStateParser;
import welrerio.telinkmeshlight.COMM.parser.NotificationParser;
import welrerio.telinkmeshlight.Common.UrlConfig;
import welrerio.telinkmeshlight.Common.handler.AppUtils;
import welrerio.telinkmeshlight.Devices.state.StateData;
import welrerio.telinkmeshlight.Gateway.protocol.PacketCodec;
import welrerio.telinkmeshlight.Mqtt.model.MQTTConfig;
import welrerio.telinkmeshlight.WebService.models.CustomInfoJson;
import welrerio.telinkmeshlight.WebService.models.DeviceJson;
import welrerio.telinkmeshlight.mqtt.sign.SignUtils;

public class MqttGatewayClient {
    public static final String TAG = "f";

    /**
     * Posted with postSticky, so a subscriber that registers later still receives the latest
     * gateway state.
     */
    public static class GatewayStatusEvent {
        private ConnectionManager.GatewayState state;
        public GatewayStatusEvent(ConnectionManager.GatewayState state) {
            this.state = state;
        }

        public ConnectionManager.GatewayState getState() {
            return state;
        }
    }

    public static class DeviceStateList {
        private ArrayList<StateData> devices;

        public DeviceStateList(ArrayList<StateData> devices) {
            this.devices = devices;
        }

        public ArrayList<StateData> getDevices() {
            return devices;
        }
    }

    /**
     * Raw response event, parsed on demand together with its source address
     */
    public static class RawResponse {
        public byte[] data;
        public int sourceAddress;

        /**
         * Only the bytes and the source address are kept; parsing waits until a subscriber calls
         * parse.
         */
        public RawResponse(byte[] data, int sourceAddress, String cmdId) {
            this.data = data;
            this.sourceAddress = sourceAddress;
        }

        /**
         * Each call parses the stored bytes again through NotificationParser with the stored
         * source address.
         */
        public Object parse() {
            return NotificationParser.parseNotification(data, sourceAddress);
        }
    }

    /**
     * Built from a 0xD4 response: every id is a byte index with bit 0x8000 set, paired with the
     * response's source address.
     */
    public static class AddressedIdList {
        public ArrayList<Integer> ids;
        public int sourceAddress;

        public AddressedIdList(ArrayList<Integer> ids, int sourceAddress) {
            this.ids = ids;
            this.sourceAddress = sourceAddress;
        }
    }

    /**
     * signal comes through the constructor, while mac and version are assigned after the wifiInfo
     * payload is read.
     */
    public static class WifiInfo2 {
        public int signal;
        public String mac;
        public String version;

        public WifiInfo2(int signal) {
            this.signal = signal;
        }
    }

    public static class VersionInfo {
        public String version;

        public VersionInfo(String version) {
            this.version = version;
        }
    }

    public static class ProgressInfo {
        public int progress;

        public ProgressInfo(int progress) {
            this.progress = progress;
        }
    }


    /**
     * Static, so the client and config belong to the class; release clears them and the next
     * constructor sets them again.
     */
    private static MqttClient mqttClient;
    /**
     * Overwritten with the device name in configureClient before it is used.
     */
    private String clientId = "127.0.0.1";
    private static MQTTConfig config;
    private static MqttGatewayClient instance;

    public static MqttGatewayClient getInstance() {
        return instance;
    }

    /**
     * The old instance is released first so its connection and threads close before the
     * constructor replaces the static client and config.
     */
    public static void init(MQTTConfig config) {
        if (instance != null)
            instance.release();
        // getInstance returns null until init runs, and again after release.
        instance = new MqttGatewayClient(config);
    }

    /**
     * A private bus rather than the default one, so subscribers must register on getEventBus, and
     * each init brings a new bus.
     */
    private EventBus eventBus = new EventBus();

    /**
     * Connection configuration options
     */
    private MqttConnectOptions connectOptions;

    /**
     * Publish task queue
     */
    private android.os.Handler publishHandler;
    private HandlerThread publishThread;

    /**
     * Receive task queue
     */
    private android.os.Handler receiveHandler;
    private HandlerThread receiveThread;


    private String serverUri = "ssl://" + UrlConfig.customUrl.replace("ssl://","").replace(":8883","") + ":8883";

    /**
     * Set again in configureClient and cleared by the first arriving message; the 8-second check
     * in connect reads it.
     */
    private boolean awaitingFirstMessage = true;
    /**
     * MQTT client callback; arriving messages are handed to the receive thread queue.
     */
    private MqttCallback callback = new MqttCallback() {
        // Automatic reconnect is off, so nothing reconnects after a loss; the failure state is
        // posted only when the cause is an MqttException.
        @Override
        public void connectionLost(Throwable cause) {
            cause.printStackTrace();
            if (cause instanceof MqttException) {
                eventBus.postSticky(new GatewayStatusEvent(ConnectionManager.GatewayState.GwState_Connect_Fail));
                Log.e("MQTT","status = 1");
            }
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) {
            // Any message on any subscribed topic counts as a sign of life for the offline check.
            awaitingFirstMessage = false;
            ReceivedMessage receivedMessage = new ReceivedMessage();
            receivedMessage.topic = topic;
            receivedMessage.message = message;
            Message handlerMessage = new Message();
            handlerMessage.obj = receivedMessage;
            // Runs on Paho's callback thread; parsing is moved to the receive thread so the
            // callback returns at once.
            receiveHandler.sendMessage(handlerMessage);
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
            Log.e(TAG, "deliveryComplete token:" + token.getMessageId());
        }
    };

    private void subscribeTopics() {
        if (!mqttClient.isConnected())
            return;
        // All four subscriptions go through one call; failures are only printed, and nothing is
        // subscribed when the client is not connected.
        String[] topics = {
                config.getStatusTopic(), config.getSubStatusTopic(), config.getResponseTopic(), config.getWifiMsgTopic()
        };
        try {
            mqttClient.subscribe(topics);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    private void connect() {
        if (!mqttClient.isConnected()) {

            // MqttClient.connect blocks, so it runs on an RxJava io thread; subscribing and the
            // status request must follow it because both return early on a disconnected client.
            io.reactivex.Flowable.just(connectOptions)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(options -> {
                        mqttClient.connect(options);

                        subscribeTopics();
                        requestStatus();

                        // report offline if no message arrives within 8 seconds
                        AppUtils.getHandler().postDelayed(() -> {
                            // Runs on the AppUtils handler 8000 ms after connecting and reports
                            // Offline only if no message has arrived since configureClient reset
                            // the flag.
                            if (awaitingFirstMessage) {
                                eventBus.postSticky(new GatewayStatusEvent(ConnectionManager.GatewayState.GwState_Offline));
                                Log.e("MQTT","status = 2");
                            }
                        }, 8000);
                    }, throwable -> {
                        // Reached when connect or anything else in the block above throws, and
                        // reported as a connect failure.
                        throwable.printStackTrace();
                        eventBus.postSticky(new GatewayStatusEvent(ConnectionManager.GatewayState.GwState_Connect_Fail));
                        Log.e("MQTT","status = 3");
                    });
        }
    }

    /**
     * The config is stored before configureClient reads it, and the threads start first because
     * the connect path publishes through publishHandler and the callback posts to receiveHandler.
     */
    private MqttGatewayClient(MQTTConfig config) {
        this.config = config;
        startThreads();
        configureClient();
    }

    /**
     * Configure MQTT client
     */
    private void configureClient() {
        // Reset here so the check that follows the new connection starts fresh.
        awaitingFirstMessage = true;
        connectOptions = new MqttConnectOptions();
        // Clean session with no automatic reconnect means subscriptions are not carried over, so
        // subscribeTopics runs after each connect in connect(). The options also set a 10-second
        // connect timeout and a 60-second keep-alive.
        connectOptions.setAutomaticReconnect(false);
        connectOptions.setCleanSession(true);
        connectOptions.setConnectionTimeout(10);
        connectOptions.setKeepAliveInterval(60);


        // The user name is the device name and the product key joined by "&".
        connectOptions.setUserName(config.getDeviceName() + "&" + config.getProductKey());
        clientId = config.getDeviceName();
        Map<String, String> params = new HashMap<>();
        params.put("productKey", config.getProductKey());
        params.put("deviceName", config.getDeviceName());
        params.put("clientId", clientId);
        // One millisecond timestamp goes into both the signed parameters and the client id string,
        // so both carry the same value.
        String t = System.currentTimeMillis() + "";
        params.put("timestamp", t);
        // The client id puts the device name first, followed by pipe-delimited options naming
        // secure mode 2, the hmacsha1 sign method and the same timestamp.
        String clientIdWithParams = clientId + "|securemode=2,signmethod=hmacsha1,timestamp=" + t + "|";
        // The password is the signature of the four parameters, made with the device secret as
        // key.
        String passwd = SignUtils.sign(params, config.getDeviceSecret(), "hmacsha1");
        connectOptions.setPassword(passwd.toCharArray());

        try {
            mqttClient = new MqttClient(serverUri, clientIdWithParams, null);
            // Blocking calls on this client wait at most 3000 ms.
            mqttClient.setTimeToWait(3000);
        } catch (MqttException e) {
            e.printStackTrace();
        }
        // The callback is set before connect so no early message or connection loss is missed.
        mqttClient.setCallback(callback);
        connect();
    }

    /**
     * Start receiving and sending threads
     */
    private void startThreads() {
        publishThread = new HandlerThread("MQTT publishThread");
        publishThread.start();
        // Publishes run one at a time in queue order on this thread; a failed publish is printed
        // and the request is dropped.
        publishHandler = new android.os.Handler(publishThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Object object = msg.obj;
                if (object instanceof PublishRequest) {
                    PublishRequest pr = (PublishRequest) object;
                    try {
                        mqttClient.publish(pr.topic, pr.payload, pr.qos, pr.retained);
                        Log.e(TAG, "topic:" + pr.topic + ", data:" + new String(pr.payload));
                    } catch (MqttException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        receiveThread = new HandlerThread("MQTT receiveThread");
        receiveThread.start();
        receiveHandler = new android.os.Handler(receiveThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Object object = msg.obj;
                // Topics are compared without case, and each topic has its own if block. Any
                // exception in parsing is caught at the end, which drops only the current message.
                if (object instanceof ReceivedMessage) {
                    ReceivedMessage rm = (ReceivedMessage) object;
                    String topic = rm.topic;
                    MqttMessage message = rm.message;
                    Log.e(TAG, "messageArrived message:" + message.toString());
                    {
                        try {
                            // The sub-status payload is a JSON array of device entries, turned
                            // into one DeviceStateList event.
                            if (topic.equalsIgnoreCase(config.getSubStatusTopic())) {
                                eventBus.post(
                                        new DeviceStateList(parseDevices(message.toString())));
                            }
                            if (topic.equalsIgnoreCase(config.getStatusTopic())) {
                                String json = message.toString();
                                String statusStr = "";
                                // A payload of 8 or more characters is read as JSON with a
                                // "status" field, and a shorter one is taken as the status itself:
                                // "online" is used directly, while {"status":"online"} is parsed.
                                // Any value other than "online" is posted as Offline.
                                if(json.length() >= 8){
                                    JSONObject send = new JSONObject(json);
                                    statusStr = send.getString("status");
                                }else{
                                    statusStr = json;
                                }

                                eventBus.postSticky(new GatewayStatusEvent(
                                        statusStr.equalsIgnoreCase("online") ? ConnectionManager.GatewayState.GwState_Online : ConnectionManager.GatewayState.GwState_Offline
                                ));
                            }

                            if (topic.equalsIgnoreCase(config.getWifiMsgTopic())) {
                                JSONObject json = new JSONObject(message.toString());
                                String type = json.getString("type");
                                if (type.equalsIgnoreCase("wifiInfo")) {
                                    // For wifiInfo and meshInfo, the payload is itself a JSON
                                    // string that gets parsed a second time.
                                    JSONObject jsonObj  = new JSONObject(json.getString("payload"));

                                    WifiInfo2 info = new WifiInfo2(jsonObj.getInt("signal"));
                                    info.mac = jsonObj.getString("mac");
                                    info.version = jsonObj.getString("ver");

                                    eventBus.post(info);
                                }else if (type.equalsIgnoreCase("meshInfo")) {
                                    JSONObject jsonObj  = new JSONObject(json.getString("payload"));

                                    VersionInfo info = new VersionInfo(jsonObj.getString("ver"));

                                    eventBus.post(info);
                                }
                                if (type.equalsIgnoreCase("progress")) {
                                    // For a progress message, the payload is a plain integer
                                    // rather than nested JSON.
                                    ProgressInfo info = new ProgressInfo(json.getInt("payload"));
                                    eventBus.post(info);
                                }
                                Log.e("MQTT","json = " + message.toString());
                            }

                            if (topic.equalsIgnoreCase(config.getResponseTopic())) {
                                Gson gson = new Gson();
                                CustomInfoJson customInfoJson = gson.fromJson(message.toString(), CustomInfoJson.class);
                                // opCode is a hex string, so "D4" parses to 0xD4.
                                int opcode = Integer.parseInt(customInfoJson.opCode, 16);
                                if (opcode == 0xD4) {
                                    ArrayList<Integer> indexList = new ArrayList<Integer>();
                                    byte[] data = ByteUtils.hexToBytes(customInfoJson.data);
                                    // Each byte is masked to 0–255, and 0xFF ends the list: data
                                    // "0102FF05" yields 0x8001 and 0x8002, and 05 is never read.
                                    for (int value : data) {
                                        int index = value & 0xFF;
                                        if (index == 0xFF)
                                            break;
                                        indexList.add(0x8000 | index);
                                    }
                                    eventBus.post(new AddressedIdList(indexList, customInfoJson.srcAdr));
                                }
                                // response
                                if (opcode == 0xEB) {
                                    // Posts the raw bytes and the source address without parsing;
                                    // subscribers call RawResponse.parse themselves.
                                    eventBus.post(new RawResponse(ByteUtils.hexToBytes(customInfoJson.data), customInfoJson.srcAdr, customInfoJson.opCode));
                                }
                                if (opcode == 0xE9) {
                                    // 0xE9 data is decoded by DateParser and posted as a
                                    // TimeEvent.
                                    eventBus.post(new SyncRequestClient.TimeEvent(DateParser.parseDate(ByteUtils.hexToBytes(customInfoJson.data))));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
    }

    private ArrayList<StateData> parseDevices(String message) {
        ArrayList<StateData> devices = new ArrayList<StateData>();
        Gson gson = new Gson();
        // Gson reads the array into DeviceJson objects; entries that toDeviceState turns into null
        // are left out, and an empty array gives an empty list.
        List<DeviceJson> deviceJsons = gson
                .fromJson(message,
                        new TypeToken<List<DeviceJson>>() {
                        }.getType());
        for (final DeviceJson d : deviceJsons) {
            StateData lightState = toDeviceState(d);
            if (lightState != null) {
                devices.add(lightState);
            }
        }
        return devices;
    }

    /**
     * Convert a DeviceJson to a device state
     *
     * @param solight device entry; address 0 yields null
     * @return parsed state or null
     */
    private StateData toDeviceState(DeviceJson solight) {
        // An entry with address 0 yields no state.
        if (solight.deviceAddress == 0) return null;
        byte[] data = ByteUtils.hexToBytes(solight.deviceValue);
        byte[] bytes = new byte[data.length + 1];
        // The address is cast to a single byte and placed before the hex-decoded value bytes:
        // address 3 with value "AABB" becomes [03, AA, BB] for DeviceStateParser.
        bytes[0] = (byte) solight.deviceAddress;
        System.arraycopy(data, 0, bytes, 1, data.length);
        return DeviceStateParser.parseDevice(bytes);
    }


    /**
     * Release resources
     */
    public void release() {
        // The client disconnects first; queued publish and receive messages are then dropped
        // before each thread's looper quits, and only after that is the client closed.
        if (mqttClient.isConnected()) {
            try {
                mqttClient.disconnect();
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
        if (publishHandler != null) {
            publishHandler.removeCallbacksAndMessages(null);
            publishHandler = null;
        }
        if (publishThread != null) {
            publishThread.quit();
            publishThread = null;
        }
        if (receiveHandler != null) {
            receiveHandler.removeCallbacksAndMessages(null);
            receiveHandler = null;
        }
        if (receiveThread != null) {
            receiveThread.quit();
            receiveThread = null;
        }
        if (mqttClient != null) {
            try {
                mqttClient.close();
            } catch (MqttException e) {
                e.printStackTrace();
            }
            mqttClient = null;
        }
        if(config != null) {
            config =  null;
        }
        // Clearing the static fields and the instance makes getInstance return null until the next
        // init.
        instance = null;
    }

    /**
     * Both requests publish a JSON string built by PacketCodec to the request topic at QoS 0.
     */
    public void requestWifiInfo() {
        String json = PacketCodec.buildImmediateNowJson();
        publishToGateway(json.getBytes());
    }

    public void requestMeshInfo() {
        String json = PacketCodec.buildGetWifiInfoJson();
        publishToGateway(json.getBytes());
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    /**
     * Request the current status of devices under the gateway
     */
    public void requestStatus() {
        // Nothing is sent when the request topic is empty or the client is not connected.
        String type = "getStatus";
        String topic = config.getRequestTopic();
        if (TextUtils.isEmpty(topic))
            return;
        if (!mqttClient.isConnected())
            return;
        // Sends {"type":"getStatus","ver":1}, not retained, at QoS 0.
        String msg = "{\"type\":\"" + type + "\",\"ver\":1" + "}";
        publish(topic, msg.getBytes(), 0, false);
    }

    /**
     * Uses QoS 0.
     */
    public void sendToDevice(byte[] data) {
        sendToDeviceAt(data, 0);
    }

    /**
     * Sends to the control topic, not the request topic, without the retained flag; it silently
     * returns when the topic is empty or the client is not connected.
     */
    public void sendToDeviceAt(byte[] data, int qos) {
        String topic = config.getControlTopic();
        if (TextUtils.isEmpty(topic))
            return;
        if (!mqttClient.isConnected())
            return;
        publish(topic, data, qos, false);
    }

    /**
     * Publishing information to the gateway is not the same Topic as publishing information to the device
     *
     * @param data Publish information
     */
    public void publishToGateway(byte[] data) {
        // Drops the data without notice when the request topic is empty or the client is not
        // connected.
        String topic = config.getRequestTopic();
        if (TextUtils.isEmpty(topic))
            return;
        if (!mqttClient.isConnected())
            return;
        publish(topic, data, 0, false);
    }

    /**
     * Only queues the request and returns at once; the actual publish and any error happen later
     * on the publish thread, so the caller gets no result. This method does not check the
     * connection.
     */
    public void publish(String topic, byte[] payload, int qos, boolean retained) {
        PublishRequest request = new PublishRequest();
        request.topic = topic;
        request.payload = payload;
        request.qos = qos;
        request.retained = retained;
        Message message = new Message();
        message.obj = request;
        publishHandler.sendMessage(message);
    }

    /**
     * Publishes PacketCodec's immediate-on JSON to the request topic.
     */
    public void requestDeviceList() {
        publishToGateway(PacketCodec.buildImmediateOnJson().getBytes());
    }

    /**
     * Publish request
     */
    private class PublishRequest {
        /**
         * A plain holder passed through Message.obj to the publish thread.
         */
        String topic;
        byte[] payload;
        int qos;
        boolean retained;
    }

    /**
     * Received message
     */
    private class ReceivedMessage {
        /**
         * A plain holder passed through Message.obj from the Paho callback to the receive thread.
         */
        String topic;
        MqttMessage message;
    }
}
