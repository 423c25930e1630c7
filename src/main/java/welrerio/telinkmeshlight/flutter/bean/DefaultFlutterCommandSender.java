/*
 * Sends commands from Flutter to devices, either over the local mesh through WelrerioLightService
 * or as encoded packets through the MQTT gateway. Immediate commands go out at once on the thread
 * calling send. The rest are grouped into one FlutterQueueCommandPackage per route and handed to
 * one of two CommandQueue workers started in the constructor. destroy stops both workers.
 */
package welrerio.telinkmeshlight.flutter.bean;

import java.util.ArrayList;
import java.util.List;

import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.COMM.Protocol.CommandPackage;
import welrerio.telinkmeshlight.COMM.CommandQueue;
import welrerio.telinkmeshlight.Common.WelrerioLightService;
import welrerio.telinkmeshlight.Common.WelrerioLog;
import welrerio.telinkmeshlight.Gateway.protocol.PacketCodec;
import welrerio.telinkmeshlight.mqtt.MqttGatewayClient;

public class DefaultFlutterCommandSender implements FlutterCommandSender {
    /**
     * Every package this queue receives is cast to FlutterQueueCommandPackage, so enqueuing any
     * other CommandPackage type throws ClassCastException; the wraps inside are sent one after
     * another in list order.
     */
    private final CommandQueue localQueueManager = new CommandQueue() {
        @Override
        public void handleCommand(CommandPackage commandPackage) {
            FlutterQueueCommandPackage flutterQueueCommandPackage = (FlutterQueueCommandPackage) commandPackage;
            for (FlutterCommandWrap flutterCommandWrap : flutterQueueCommandPackage.getFlutterCommandWraps()) {
                sendCommandByLocal(flutterCommandWrap.getMeshAddress(), flutterCommandWrap.getOpCode(), flutterCommandWrap.getData());
            }
        }
    };

    private final CommandQueue remoteQueueManager = new CommandQueue() {
        @Override
        public void handleCommand(CommandPackage commandPackage) {
            FlutterQueueCommandPackage flutterQueueCommandPackage = (FlutterQueueCommandPackage) commandPackage;
            for (FlutterCommandWrap flutterCommandWrap : flutterQueueCommandPackage.getFlutterCommandWraps()) {
                sendCommandByGateway(flutterCommandWrap.getMeshAddress(), flutterCommandWrap.getOpCode(), flutterCommandWrap.getData());
            }
        }
    };

    public DefaultFlutterCommandSender() {
        // Both workers are started here, with 80 for the mesh queue and 350 for the gateway queue,
        // so each sender instance runs its own pair.
        localQueueManager.start(80);
        remoteQueueManager.start(350);
    }
    private void sendCommandByGateway (int meshAddress, int opCode, byte[] paramsByte) {
        // With no gateway client the command is dropped with no log and no error.
        if (MqttGatewayClient.getInstance() == null) return;
        MqttGatewayClient.getInstance().sendToDevice(PacketCodec.buildCommand((byte)opCode, meshAddress, paramsByte).getBytes());
    }

    private void sendCommandByLocal (int meshAddress, int opCode, byte[] paramsByte) {
        // The opcode is narrowed to a byte, so for example 0x1D0 is sent as 0xD0; the gateway path
        // narrows it the same way.
        WelrerioLightService.getInstance().sendCommand((byte)opCode, meshAddress, paramsByte);
    }

    @Override
    public void destroy() {
        localQueueManager.stop();
        remoteQueueManager.stop();
    }

    @Override
    public void send(List<FlutterCommandWrap> commandWraps, SendCommandResult sendCommandResult) {
        // Commands flagged immediate are split off first; all others are queued.
        List<FlutterCommandWrap> asapCommandWraps = new ArrayList<>();
        List<FlutterCommandWrap> remainingCommandWraps = new ArrayList<>();
        for (FlutterCommandWrap commandWrap : commandWraps) {
            if (commandWrap.isImmediately()) {
                asapCommandWraps.add(commandWrap);
            } else {
                remainingCommandWraps.add(commandWrap);
            }
        }

        if (!remainingCommandWraps.isEmpty()) {
            List<FlutterCommandWrap> localCommandWraps = new ArrayList<>();
            List<FlutterCommandWrap> remoteCommandWraps = new ArrayList<>();
            for (FlutterCommandWrap commandWrap : remainingCommandWraps) {
                // queued commands go over the mesh when asked for or when the mesh is connected, otherwise via the gateway
                if (commandWrap.getChannel() == CommunicationChannels.TLK_MESH || ConnectionManager.getInstance().getMeshStatus() == ConnectionManager.MeshConnectStatus.MeshConnectStatus_Connected) {
                    localCommandWraps.add(commandWrap);
                } else {
                    remoteCommandWraps.add(commandWrap);
                }
            }
            if (!localCommandWraps.isEmpty()) {
                localQueueManager.enqueue(new FlutterQueueCommandPackage(localCommandWraps));
            }
            if (!remoteCommandWraps.isEmpty()) {
                remoteQueueManager.enqueue(new FlutterQueueCommandPackage(remoteCommandWraps));
            }
        }

        if (!asapCommandWraps.isEmpty()) {
            for (FlutterCommandWrap commandWrap : asapCommandWraps) {
                // Only immediate commands are checked for null data; queued ones reach the senders
                // unchecked.
                if (commandWrap.getData() == null) {
                    WelrerioLog.logWarn("flutter request send command, but data is null!!");
                    continue;
                }
                CommunicationChannels channels = commandWrap.getChannel();
                // With no channel the route is left to ConnectionManager; a channel other than
                // TLK_MESH or MQTT sends nothing.
                if (channels == null) {
                    ConnectionManager.getInstance().sendCommand((byte) commandWrap.getOpCode(), commandWrap.getMeshAddress(), commandWrap.getData());
                } else if (channels == CommunicationChannels.TLK_MESH) {
                    sendCommandByLocal(commandWrap.getMeshAddress(), commandWrap.getOpCode(), commandWrap.getData());
                } else if (channels == CommunicationChannels.MQTT) {
                    sendCommandByGateway(commandWrap.getMeshAddress(), commandWrap.getOpCode(), commandWrap.getData());
                }
            }
        }
        // onSuccess is reported after the loops whether commands were sent, dropped or only
        // queued, and onError is never called here.
        sendCommandResult.onSuccess();
    }
}
