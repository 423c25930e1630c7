/*
 * Keeps a per-user MQTT connection to the push broker and turns its messages into an app broadcast
 * or a sticky event. The constructor derives two topics from the device name and signs the
 * credentials. It then connects on an io thread and subscribes to both topics once connected, and
 * connectComplete subscribes again after each automatic reconnect because the session is clean.
 * The client and instance live in static fields that disconnect clears, and disconnect shares a
 * lock with the post-connect step.
 */
package welrerio.telinkmeshlight.mqtt;

import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import welrerio.telinkmeshlight.Common.UrlConfig;
import welrerio.telinkmeshlight.Common.WelrerioLightApplication;
import welrerio.telinkmeshlight.WebService.models.SOShareAccountPlace;
import welrerio.telinkmeshlight.mqtt.sign.SignUtils;

/**
 * A per-user push connection. create replaces the single instance, and events go out through this
 * instance's own EventBus.
 */
public class UserPushClient {
    public static final String TAG = "g";

    public static class SharePlaceEvent {
        public SOShareAccountPlace place;

        public SharePlaceEvent(SOShareAccountPlace place) {
            this.place = place;
        }
    }


    /**
     * Static, so the client is shared across instances; both disconnect and the replacement in
     * create act on this one field.
     */
    private static MqttClient mqttClient;
    private String clientId = "127.0.0.1";
    public static UserPushClient instance;

    public static UserPushClient getInstance() {
        return instance;
    }

    /**
     * The previous instance is disconnected first, because disconnect nulls the static client and
     * instance; doing it later would clear the new ones.
     */
    public static void create(String deviceName, String deviceSecret) {
        if (instance != null)
            instance.disconnect();
        instance = new UserPushClient(deviceName, deviceSecret);
    }

    private EventBus eventBus = new EventBus();

    private String deviceName;
    private String deviceSecret;
    /**
     * Connection configuration options
     */
    private MqttConnectOptions connectOptions;

    /**
     * Same normalisation as the gateway client, always giving ssl on port 8883.
     */
    private String serverUri = "ssl://" + UrlConfig.customUrl.replace("ssl://","").replace(":8883","") + ":8883";

    private String dataChangeTopic;
    private String shareTopic;

    /**
     * MqttCallbackExtended adds connectComplete, which Paho calls after the first connect and
     * after every automatic reconnect.
     */
    private MqttCallback callback = new MqttCallbackExtended() {
        @Override
        public void connectComplete(boolean reconnect, String serverURI) {
            // Only reconnects subscribe here, because the first subscribe is done by
            // connectIfNeeded. The subscribe runs on an io thread, and a failure is only logged.
            if (reconnect)
                io.reactivex.Flowable.just(serverURI)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .subscribe(uri -> subscribe(), throwable -> Log.e(TAG, "subscribe case:" + throwable.getMessage()));
        }

        @Override
        public void connectionLost(Throwable cause) {
            // Automatic reconnect is enabled, so a lost connection is only logged here and Paho
            // restores the link itself.
            Log.e(TAG, "connectionLost case:" + cause.getMessage());
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) throws JSONException {
            Log.e(TAG, message.toString());
            // A dataChanged message only triggers the "ACTION_DELAY" broadcast; its body is not
            // read.
            if (topic.equalsIgnoreCase(dataChangeTopic)) {
                WelrerioLightApplication.getInstance().sendBroadcast(new Intent("ACTION_DELAY"));
            }
            if (topic.equalsIgnoreCase(shareTopic)) {
                // The "payload" field holds a JSON string that is parsed into SOShareAccountPlace.
                JSONObject j = new JSONObject(new String(message.getPayload()));
                // A missing or non-string "payload" field throws a JSONException out of
                // messageArrived.
                String json = j.getString("payload");
                Gson gson = new Gson();
                SOShareAccountPlace place = gson.fromJson(json, SOShareAccountPlace.class);
                // The event is sticky, so a subscriber that registers later still receives the
                // most recent shared place.
                eventBus.postSticky(new SharePlaceEvent(place));
            }
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {

        }
    };

    private UserPushClient(String deviceName, String deviceSecret) {
        this.deviceName = deviceName;
        this.deviceSecret = deviceSecret;

        Log.e(TAG, "deviceName = " + deviceName);

        // Topics are built from the device name, e.g. "u1" gives "/UserPush/u1/dataChanged" and
        // "/UserPush/u1/newSharePlace".
        this.dataChangeTopic = "/UserPush/" + deviceName + "/dataChanged";
        this.shareTopic = "/UserPush/" + deviceName + "/newSharePlace";

        Log.e(TAG, "dataChangeTopic = " + dataChangeTopic);
        Log.e(TAG, "shareTopic = " + shareTopic);

        initClient();
    }

    private void initClient() {
        connectOptions = new MqttConnectOptions();
        // With automatic reconnect, connectComplete is called with reconnect true once Paho
        // restores the link.
        connectOptions.setAutomaticReconnect(true);
        connectOptions.setCleanSession(true);
        connectOptions.setConnectionTimeout(10);
        connectOptions.setKeepAliveInterval(60);

        // The fixed product key goes into both the username and the signed parameters.
        String productKey = "UserPush";

        connectOptions.setUserName(deviceName + "&" + productKey);
        clientId = deviceName;
        Map<String, String> params = new HashMap<>();
        params.put("productKey", productKey);
        params.put("deviceName", deviceName);
        params.put("clientId", clientId);
        String t = System.currentTimeMillis() + "";
        params.put("timestamp", t);
        // For device "u1" and t "123" this gives
        // "u1|securemode=2,signmethod=hmacsha1,timestamp=123|", and the same t is in the signed
        // parameters.
        String clientIdWithParams = clientId + "|securemode=2,signmethod=hmacsha1,timestamp=" + t + "|";
        String passwd = SignUtils.sign(params, deviceSecret, "hmacsha1");
        connectOptions.setPassword(passwd.toCharArray());

        try {
            // A null persistence argument makes Paho keep no persistent message store.
            mqttClient = new MqttClient(serverUri, clientIdWithParams, null);
        } catch (MqttException e) {
            e.printStackTrace();
        }
        mqttClient.setCallback(callback);
        connectIfNeeded();
    }

    /**
     * Subscribing must follow connect, since subscribe returns early when disconnected. A connect
     * failure is only logged.
     */
    private void connectIfNeeded() {
        if (!mqttClient.isConnected()) {
            // The client is captured here so that the check after the blocking connect can tell
            // whether the static field was replaced or cleared in the meantime.
            final MqttClient client = mqttClient;
            io.reactivex.Flowable.just(connectOptions)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(options -> {
                        client.connect(options);
                        // This holds the same monitor as disconnect, so the check and the
                        // subscribe cannot interleave with this instance's disconnect.
                        synchronized (UserPushClient.this) {
                            // If the field no longer holds this client, for example after
                            // disconnect set it to null, the client that just connected is closed
                            // instead of subscribed.
                            if (client != mqttClient) {
                                client.disconnect();
                                client.close();
                                return;
                            }
                            subscribe();
                        }
                    }, throwable -> Log.e(TAG, "connectionLost case:" + throwable.getMessage()));
        }
    }

    private void subscribe() {
        // Returns quietly when not connected. A subscribe failure is printed and is not retried.
        if (!mqttClient.isConnected())
            return;
        String[] topics = {
                dataChangeTopic,
                shareTopic
        };
        try {
            mqttClient.subscribe(topics);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    public synchronized void disconnect() {
        // Paho's close expects a disconnected client, so the disconnect comes first.
        if (mqttClient.isConnected()) {
            try {
                mqttClient.disconnect();
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }

        if (mqttClient != null) {
            try {
                mqttClient.close();
            } catch (MqttException e) {
                e.printStackTrace();
            }
            mqttClient = null;
        }

        if (connectOptions != null) {
            connectOptions = null;
        }

        // Clears the static instance, so getInstance returns null until create runs again.
        instance = null;
    }

    public EventBus getEventBus() {
        return eventBus;
    }


}
