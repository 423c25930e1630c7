// Stand-in for the Wi-Fi mesh gateway (the hardware box that bridges the BLE mesh lights to the
// cloud's MQTT broker). It runs on this machine only (127.0.0.1):
// - Wi-Fi setup: takes the Wi-Fi name/password sent by the EspTouch stand-in on UDP 7001 and
//   answers on UDP 18266 with 1 byte, its 6-byte MAC and its IP;
// - TCP 5577: frames 0xDD, command, 0x01, type, length (low, high), JSON, sum of the bytes before:
//   0x04 device info -> {mac, devType, ver, signal}; 0x02 mesh settings -> {mac, aes, meshVer,
//   meshType} (the mesh name "key" picks its lights, stubs/standin/mesh); 0x05 Wi-Fi settings ->
//   {ip}; 0x01 MQTT settings -> one byte 1, then it connects to the broker (tcp://url:port);
// - MQTT: takes commands {dstAdr, opCode, data} on /subKey/subsName/control and requests {type}
//   on /subKey/subsName/request, hands them to the stand-in lights and publishes
//   /pubKey/devName/status, subStatus, response and wifiMsg. A "wifiUpdate" request {ver} (from the cloud)
//   reports its progress on wifiMsg, after which it runs that version.
// Start: java standin.gateway.StandInGateway (with -Dtelink.mesh=... for the lights)
package standin.gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import standin.mesh.GatewayBridge;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class StandInGateway {
    public static final int TCP_PORT = 5577;
    public static final byte[] MAC = {(byte) 0xA4, (byte) 0xC1, 0x38, 0x5A, 0x00, 0x01};
    private volatile String version = "1.0.3";
    private static final int MESH_VERSION = 0x0102;

    private final InetAddress loopback = InetAddress.getLoopbackAddress();
    private String meshName;
    private ServerSocket tcp;
    private DatagramSocket udp;
    private MqttClient mqtt;
    private String pubBase;
    private String wifiSsid;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public static void main(String[] args) throws Exception {
        new StandInGateway().start();
    }

    public void start() throws Exception {
        tcp = new ServerSocket();
        tcp.setReuseAddress(true);
        tcp.bind(new InetSocketAddress(loopback, TCP_PORT));
        udp = new DatagramSocket(null);
        udp.setReuseAddress(true);
        udp.bind(new InetSocketAddress(loopback, 7001));
        thread(this::serveTcp);
        thread(this::serveWifiSetup);
    }

    public void stop() {
        try {
            tcp.close();
            udp.close();
            worker.shutdown();
            if (mqtt != null && mqtt.isConnected())
                mqtt.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void thread(Runnable r) {
        Thread t = new Thread(r, "stand-in gateway");
        t.start();
    }

    private static String mac() {
        StringBuilder s = new StringBuilder();
        for (byte b : MAC)
            s.append(String.format("%02X", b & 0xFF));
        return s.toString();
    }

    private void serveWifiSetup() {
        byte[] buffer = new byte[512];
        while (!udp.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buffer, buffer.length);
                udp.receive(p);
                int n = buffer[0] & 0xFF;
                wifiSsid = new String(buffer, 1, n, StandardCharsets.UTF_8);
                byte[] reply = new byte[11];
                reply[0] = (byte) (n + (buffer[n + 1] & 0xFF) + 9);
                System.arraycopy(MAC, 0, reply, 1, 6);
                System.arraycopy(loopback.getAddress(), 0, reply, 7, 4);
                udp.send(new DatagramPacket(reply, reply.length, p.getAddress(), 18266));
            } catch (Exception e) {
                // closed
            }
        }
    }

    private void serveTcp() {
        while (!tcp.isClosed()) {
            try {
                Socket s = tcp.accept();
                thread(() -> serveClient(s));
            } catch (Exception e) {
                // closed
            }
        }
    }

    private void serveClient(Socket s) {
        try (Socket socket = s) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (true) {
                byte[] head = new byte[6];
                in.readFully(head);
                int len = (head[4] & 0xFF) | (head[5] & 0xFF) << 8;
                byte[] frame = new byte[7 + len];
                System.arraycopy(head, 0, frame, 0, 6);
                in.readFully(frame, 6, len + 1);
                if (frame[0] != (byte) 0xDD || frame[frame.length - 1] != sum(frame))
                    continue;
                String json = new String(frame, 6, len, StandardCharsets.UTF_8);
                byte[] reply = handleFrame(frame[1], json);
                if (reply != null) {
                    out.write(reply);
                    out.flush();
                }
            }
        } catch (Exception e) {
            // client gone
        }
    }

    private static byte sum(byte[] frame) {
        int sum = 0;
        for (int i = 0; i < frame.length - 1; i++)
            sum += frame[i] & 0xFF;
        return (byte) sum;
    }

    static byte[] frame(int command, byte[] payload) {
        byte[] f = new byte[7 + payload.length];
        f[0] = (byte) 0xDD;
        f[1] = (byte) command;
        f[2] = 0x01;
        f[3] = 0x02;
        f[4] = (byte) payload.length;
        f[5] = (byte) (payload.length >> 8);
        System.arraycopy(payload, 0, f, 6, payload.length);
        f[f.length - 1] = sum(f);
        return f;
    }

    private byte[] handleFrame(byte command, String json) throws Exception {
        JsonObject o = new JsonObject();
        switch (command) {
            case 0x04:
                o.addProperty("mac", mac());
                o.addProperty("devType", 1);
                o.addProperty("ver", version);
                o.addProperty("signal", wifiSsid == null ? 0 : 80);
                return frame(command, o.toString().getBytes(StandardCharsets.UTF_8));
            case 0x02:
                meshName = JsonParser.parseString(json).getAsJsonObject().get("key").getAsString();
                o.addProperty("mac", mac());
                o.addProperty("aes", mac().toLowerCase() + "0000");
                o.addProperty("meshVer", MESH_VERSION);
                o.addProperty("meshType", 1);
                return frame(command, o.toString().getBytes(StandardCharsets.UTF_8));
            case 0x05:
                wifiSsid = JsonParser.parseString(json).getAsJsonObject().get("SSID").getAsString();
                o.addProperty("ip", loopback.getHostAddress());
                return frame(command, o.toString().getBytes(StandardCharsets.UTF_8));
            case 0x01:
                JsonObject c = JsonParser.parseString(json).getAsJsonObject();
                thread(() -> connectBroker(c));
                return frame(command, new byte[]{1});
            default:
                return null;
        }
    }

    /** Connects with the MQTT settings the app sent. */
    private void connectBroker(JsonObject c) {
        try {
            String host = c.get("url").getAsString().replaceAll("^[a-z]+://", "").replaceAll(":\\d+$", "");
            String devName = c.get("devName").getAsString();
            String pubKey = c.get("pubKey").getAsString();
            String subBase = "/" + c.get("subKey").getAsString() + "/" + c.get("subsName").getAsString() + "/";
            pubBase = "/" + pubKey + "/" + devName + "/";
            if (mqtt != null && mqtt.isConnected())
                mqtt.disconnect();
            mqtt = new MqttClient("tcp://" + host + ":" + c.get("port").getAsInt(), devName, null);
            MqttConnectOptions options = new MqttConnectOptions();
            options.setUserName(devName + "&" + pubKey);
            options.setPassword(c.get("devSecret").getAsString().toCharArray());
            options.setWill(pubBase + "status", "{\"status\":\"offline\"}".getBytes(), 1, true);
            mqtt.setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    // answered on another thread: a blocking publish inside this callback never ends
                    worker.execute(() -> {
                        try {
                            JsonObject m = JsonParser.parseString(message.toString()).getAsJsonObject();
                            if (topic.endsWith("/control"))
                                control(m.get("dstAdr").getAsInt(), Integer.parseInt(m.get("opCode").getAsString(), 16), hex(m.get("data").getAsString()));
                            else
                                request(m);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
            mqtt.connect(options);
            mqtt.subscribe(new String[]{subBase + "control", subBase + "request"});
            mqtt.publish(pubBase + "status", "{\"status\":\"online\"}".getBytes(), 1, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void request(JsonObject m) throws Exception {
        String type = m.get("type").getAsString();
        if (type.equalsIgnoreCase("getStatus") || type.equalsIgnoreCase("immediateOn")) {
            control(0xFFFF, 0xDA, new byte[0]);
        } else if (type.equalsIgnoreCase("wifiUpdate")) {
            thread(() -> update(m.get("ver").getAsString()));
        } else {
            // immediateNOW and getWiFiInfo: its Wi-Fi report. A "meshInfo" report only ends a mesh
            // firmware update, which this gateway never gets.
            publish("wifiMsg", wifiMsg("wifiInfo", "{\"signal\":80,\"mac\":\"" + mac() + "\",\"ver\":\"" + version + "\"}"));
        }
    }

    /** Takes a Wi-Fi firmware in ten steps, reporting each; it runs the new version before it reports 100. */
    private void update(String newVersion) {
        try {
            for (int progress = 0; progress <= 100; progress += 10) {
                Thread.sleep(300);
                if (progress == 100)
                    version = newVersion;
                publish("wifiMsg", "{\"type\":\"progress\",\"payload\":" + progress + "}");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String wifiMsg(String type, String payload) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("payload", payload);
        return o.toString();
    }

    /**
     * Hands a command to the lights of the mesh and publishes their answers: states (0xDC) on
     * subStatus, the others (groups 0xD4, clock 0xE9, replies 0xEB, ...) on response.
     */
    synchronized void control(int dstAdr, int opcode, byte[] data) throws Exception {
        JsonArray states = new JsonArray();
        for (Object[] answer : GatewayBridge.command(meshName, opcode, dstAdr, data)) {
            byte[] p = (byte[]) answer[2];
            if ((int) answer[1] == 0xDC) {
                states.add(state(p));
            } else {
                JsonObject o = new JsonObject();
                o.addProperty("opCode", String.format("%02X", (int) answer[1]));
                o.addProperty("data", hex(p));
                o.addProperty("srcAdr", (int) answer[0]);
                publish("response", o.toString());
            }
        }
        if (states.size() > 0)
            publish("subStatus", states.toString());
    }

    /** {deviceAddress, deviceValue}: a light's status record, its address apart. */
    private static JsonObject state(byte[] record) {
        JsonObject o = new JsonObject();
        o.addProperty("deviceAddress", record[0] & 0xFF);
        o.addProperty("deviceValue", hex(java.util.Arrays.copyOfRange(record, 1, 5)));
        return o;
    }

    private void publish(String topic, String payload) throws Exception {
        if (mqtt != null && mqtt.isConnected())
            mqtt.publish(pubBase + topic, payload.getBytes(StandardCharsets.UTF_8), 0, false);
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b)
            s.append(String.format("%02X", x & 0xFF));
        return s.toString();
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }
}
