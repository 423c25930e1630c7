/*
 * Runs a LocalBroker and a StandInGateway once for the whole class. The gateway is configured over
 * TCP on port 5577 as the setup screen does: a mesh packet first, then an MQTT packet whose reply
 * is checked. MqttGatewayClient is then started from the same MQTTInformation, and this test
 * registers on its EventBus; the subscriber methods put events on a queue that the test drains
 * with timed polls. The test waits for the online state, asks for status and waits for a state
 * list, then sends an off command through the broker and waits for a state with brightness 0.
 */
package welrerio.telinkmeshlight.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.greenrobot.eventbus.Subscribe;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.wifi.tcp.LedCommandClient;
import standin.gateway.StandInGateway;
import standin.mqtt.LocalBroker;
import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.COMM.Protocol.LightCommands;
import welrerio.telinkmeshlight.Common.UrlConfig;
import welrerio.telinkmeshlight.Devices.state.StateData;
import welrerio.telinkmeshlight.Gateway.protocol.PacketCodec;
import welrerio.telinkmeshlight.Mqtt.model.MQTTConfig;
import welrerio.telinkmeshlight.WebService.models.MQTTInformation;
import welrerio.telinkmeshlight.data.model.MeshPlace;

@RunWith(RobolectricTestRunner.class)
public class MqttGatewayClientTest {
    private static StandInGateway gateway;

    @BeforeClass
    public static void startBrokerAndGateway() throws Exception {
        // Set before the gateway is created and started.
        System.setProperty("telink.mesh", "home:1234:1");
        // The broker keeps its files under the system temp directory.
        LocalBroker.start(new File(System.getProperty("java.io.tmpdir"), "standin-broker"));
        gateway = new StandInGateway();
        gateway.start();
    }

    @AfterClass
    public static void stop() {
        gateway.stop();
        LocalBroker.stop();
    }

    /**
     * Filled by the subscriber methods, which may run on another thread, and drained by the test;
     * a blocking queue lets poll wait across threads.
     */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

    @Subscribe(sticky = true) // the status may come before the test registers: it is posted sticky
    public void onStatus(MqttGatewayClient.GatewayStatusEvent event) {
        // Only the state is queued, so the loops compare against GatewayState constants.
        events.add(event.getState());
    }

    @Subscribe
    public void onDevices(MqttGatewayClient.DeviceStateList list) {
        events.add(list);
    }

    /** Gateway set up over TCP as in the setup screen answers the status request with its light's state; then the light is switched off through the broker. */
    @Test
    public void commandReachesGatewayAndStateComesBack() throws Exception {
        // Points the client at the local broker before init.
        UrlConfig.customUrl = LocalBroker.HOST;
        MQTTInformation info = new MQTTInformation();
        info.sub_productKey = "gateway";
        info.sub_deviceName = "A4C1385A0001";
        info.sub_deviceSecret = "gw-secret";
        info.pub_productKey = "app";
        info.pub_deviceName = "A4C1385A0001-app";
        info.pub_deviceSecret = "app-secret";
        LedCommandClient tcp = new LedCommandClient("127.0.0.1", false);
        // connect returns false if nothing listens on 5577, which fails the test here.
        assertTrue(tcp.connect(5577));
        MeshPlace place = new MeshPlace();
        place.setIcon("home");
        // The mesh packet's reply is not checked; only the MQTT packet's reply is.
        tcp.request(PacketCodec.buildMeshConfigPacket(place));
        // Waits up to 5000 ms for the reply, whose byte at index 6 must be 1.
        assertEquals(1, tcp.requestWithTimeout(PacketCodec.buildMqttConfigPacket(info), 5000)[6]);
        tcp.close();

        // Started only after the gateway has its MQTT settings, from the same MQTTInformation.
        MqttGatewayClient.init(MQTTConfig.fromInformation(info));
        MqttGatewayClient.getInstance().getEventBus().register(this);
        Object event;
        // Other states are skipped until Online arrives; a 15 s timeout returns null, which ends
        // the loop and fails the assert.
        do {
            event = events.poll(15, TimeUnit.SECONDS);
        } while (event != null && event != ConnectionManager.GatewayState.GwState_Online);
        assertEquals(ConnectionManager.GatewayState.GwState_Online, event);
        // the status request (the client sends one on connecting, maybe before the test registered) gets the lights' states
        MqttGatewayClient.getInstance().requestStatus();
        do {
            event = events.poll(10, TimeUnit.SECONDS);
        } while (event != null && !(event instanceof MqttGatewayClient.DeviceStateList));
        // The light starts on, so its raw brightness is above 0.
        assertTrue(((MqttGatewayClient.DeviceStateList) event).getDevices().get(0).brightnessRaw > 0);

        // buildOnOffWhite(false, ...) builds the off command, which buildCommand wraps with opcode
        // 0xD0.
        MqttGatewayClient.getInstance().sendToDevice(PacketCodec.buildCommand((byte) 0xD0, 1,
                LightCommands.buildOnOffWhite(false, 1, 0, 0)).getBytes());
        do { // the answer to the connect's own status request may still come first
            event = events.poll(10, TimeUnit.SECONDS);
        } while (event != null && !(event instanceof MqttGatewayClient.DeviceStateList
                && ((MqttGatewayClient.DeviceStateList) event).getDevices().get(0).brightnessRaw == 0));
        StateData state = ((MqttGatewayClient.DeviceStateList) event).getDevices().get(0);
        assertEquals(1, state.status);
        assertTrue(state.getOnline());
        assertEquals(0, (int) state.brightnessRaw);
        // Released at the end so the client's connection does not outlive the test.
        MqttGatewayClient.getInstance().release();
    }
}
