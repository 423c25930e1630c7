/*
 * Bridges the native mesh code and one Flutter engine. Attaching creates the outgoing Pigeon APIs
 * and registers this object as handler of the two incoming APIs and as an EventBus subscriber.
 * Detaching undoes each step. Incoming commands have their IDs turned into mesh addresses, one
 * wrap per target, and are passed to a FlutterCommandSender. Every outcome is answered as a
 * PushCommandResult. toDeviceBean builds the device data both for state pushes and for requested
 * device info.
 */
package welrerio.telinkmeshlight.flutter.c;

import androidx.annotation.NonNull;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.Devices.BaseDevice;
import welrerio.telinkmeshlight.Devices.state.StateData;
import welrerio.telinkmeshlight.data.model.MeshGroup;
import welrerio.telinkmeshlight.data.model.MeshPlace;
import welrerio.telinkmeshlight.flutter.bean.CommunicationChannels;
import welrerio.telinkmeshlight.flutter.bean.ControlInfo;
import welrerio.telinkmeshlight.flutter.bean.DefaultFlutterCommandSender;
import welrerio.telinkmeshlight.flutter.bean.FlutterCommandSender;
import welrerio.telinkmeshlight.flutter.bean.FlutterCommandWrap;
import welrerio.telinkmeshlight.flutter.plugin.generate.ControlMessages;
import welrerio.telinkmeshlight.flutter.plugin.generate.Messages;
import welrerio.telinkmeshlight.net.service.RetrofitFactory;

/**
 * The app's Flutter plugin. While attached to an engine it holds the Pigeon APIs that send mesh
 * messages and device updates to the Dart side over that engine's messenger, and answers the Dart
 * side's calls from the place's devices and groups. A device is named by its MAC address, a group
 * by its group address in decimal.
 */
public class WelrerioFlutterPlugin implements FlutterPlugin, ControlMessages.FlutterDeviceControlApi, Messages.LedMeshAppApi {
    /**
     * Set on attach and nulled on detach. Calls to Dart can only go out between the two.
     */
    private Messages.MeshFlutterApi meshFlutterApi;
    /**
     * Used by onDevicesChanged to push state, so it must exist before the EventBus registration.
     */
    private ControlMessages.NativeDeviceControlCallbackApi deviceControlCallbackApi;
    /**
     * Destroyed on detach. A later attach makes a new one.
     */
    private FlutterCommandSender commandSender;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        meshFlutterApi = new Messages.MeshFlutterApi(binding.getBinaryMessenger());
        deviceControlCallbackApi = new ControlMessages.NativeDeviceControlCallbackApi(binding.getBinaryMessenger());
        commandSender = new DefaultFlutterCommandSender();
        // Registers this object as the handler for Dart's calls. Detach passes null to remove it.
        Messages.LedMeshAppApi.setup(binding.getBinaryMessenger(), this);
        ControlMessages.FlutterDeviceControlApi.setup(binding.getBinaryMessenger(), this);
        // Registered last, after the APIs exist, because an event would otherwise reach
        // onDevicesChanged with no callback API.
        ConnectionManager.getInstance().getEventBus().register(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // Unregistered first, so no event arrives after the APIs below are nulled.
        ConnectionManager.getInstance().getEventBus().unregister(this);
        Messages.LedMeshAppApi.setup(binding.getBinaryMessenger(), null);
        ControlMessages.FlutterDeviceControlApi.setup(binding.getBinaryMessenger(), null);
        // Hands the sender's own cleanup back before the plugin drops its APIs.
        commandSender.destroy();
        meshFlutterApi = null;
        deviceControlCallbackApi = null;
    }

    /** Each change of a device's state sends the state of every device of the place. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDevicesChanged(ConnectionManager.DevicesChangedEvent event) {
        ControlMessages.DeviceStateUpdateAgreementBean update = new ControlMessages.DeviceStateUpdateAgreementBean();
        // The generated bean takes a raw list of maps, so each device bean is turned into its map
        // form.
        ArrayList devices = new ArrayList();
        // Every device is sent, not just the changed one, in ConnectionManager's sorted order.
        for (BaseDevice device : ConnectionManager.getInstance().getSortedDevices()) {
            devices.add(toDeviceBean(device).toMap());
        }
        update.setDevices(devices);
        // The reply from Dart is ignored.
        deviceControlCallbackApi.onDeviceUpdate(update, reply -> { });
    }

    @Override
    public Messages.UserInfo getUserInfo() {
        MeshPlace place = ConnectionManager.getInstance().getMeshPlace();
        Messages.UserInfo userInfo = new Messages.UserInfo();
        // The user ID is the place owner's ID, together with the place ID and the saved auth
        // token.
        userInfo.setUserId(place.getOwnerUniID());
        userInfo.setToken(PrefsManager.getInstance().getAuthToken());
        userInfo.setPlaceId(place.getUniID());
        // The base URL is passed so the Dart side can call the same server as the native code.
        userInfo.setBaseUrl(RetrofitFactory.getBaseUrl());
        return userInfo;
    }

    @Override
    public void sendCommandNoResponse(Messages.CommandDataMessage msg) {
        // byteValue keeps only the low 8 bits of the opcode, so 300 becomes 44. The address is
        // narrowed from Long to int.
        ConnectionManager.getInstance().sendCommand(msg.getOpcode().byteValue(), msg.getAddress().intValue(), msg.getCmdData());
    }

    @Override
    public void pushCommand(ControlMessages.CommInfo commInfo, ControlMessages.Result<ControlMessages.PushCommandResult> result) {
        // One CommInfo can name several targets. They all go to the sender as one batch.
        send(toWraps(commInfo), result);
    }

    @Override
    public void pushCommandList(ControlMessages.CommandList commandList, ControlMessages.Result<ControlMessages.PushCommandResult> result) {
        List<FlutterCommandWrap> wraps = new ArrayList<>();
        // Each command arrives as a map and is rebuilt with fromMap. Wraps from every command are
        // sent together, with one result for the whole list.
        for (Object command : commandList.getCommands()) {
            wraps.addAll(toWraps(ControlMessages.CommInfo.fromMap((HashMap) command)));
        }
        send(wraps, result);
    }

    @Override
    public void requestDeviceInfo(ControlMessages.RequestDeviceInfoAgreementBean rDeviceInfoBean, ControlMessages.Result<ControlMessages.DeviceAgreementBean> result) {
        // The device is looked up by the MAC address Dart sends as its ID.
        result.success(toDeviceBean(ConnectionManager.getInstance().findDeviceByMac(rDeviceInfoBean.getDevId())));
    }

    @Override
    public void requestGroupInfo(ControlMessages.RequestGroupInfoAgreementBean rGroupInfoBean, ControlMessages.Result<ControlMessages.GroupAgreementBean> result) {
        // The group ID is parsed as decimal, so a non-numeric ID throws NumberFormatException.
        MeshGroup group = ConnectionManager.getInstance().findGateway(Integer.parseInt(rGroupInfoBean.getGroupId()));
        ControlMessages.GroupAgreementBean bean = new ControlMessages.GroupAgreementBean();
        bean.setId(String.valueOf(group.getGroupID()));
        bean.setEntityType(ControlInfo.ExeType.GROUP.name());
        bean.setName(group.getDisplayName());
        ArrayList deviceIds = new ArrayList();
        for (BaseDevice device : group.getDevices()) {
            // Members are listed by MAC address, the same ID toDeviceBean gives each device.
            deviceIds.add(device.getAddress());
        }
        bean.setGroupDeviceIds(deviceIds);
        result.success(bean);
    }

    /** One wrap per target: a GROUP command's ids are group addresses, a device's id its MAC address. */
    private List<FlutterCommandWrap> toWraps(ControlMessages.CommInfo commInfo) {
        List<FlutterCommandWrap> wraps = new ArrayList<>();
        for (Object id : commInfo.getDevIds()) {
            // For a GROUP command, the ID "32769" becomes address 32769. For any other type, the
            // ID is a MAC, replaced by that device's mesh number.
            int address = ControlInfo.ExeType.GROUP.name().equals(commInfo.getExeType())
                    ? Integer.parseInt((String) id) : ConnectionManager.getInstance().findDeviceByMac((String) id).getNumber();
            wraps.add(new FlutterCommandWrap(address, commInfo));
        }
        return wraps;
    }

    /** The sender's outcome goes back as resultCode 0 with "ok", or as its error code and message. */
    private void send(List<FlutterCommandWrap> wraps, ControlMessages.Result<ControlMessages.PushCommandResult> result) {
        commandSender.send(wraps, new FlutterCommandSender.SendCommandResult() {
            @Override
            public void onSuccess() {
                // Success is sent through the error path with code 0, so Dart always gets the same
                // result shape.
                onError(0, "ok");
            }

            @Override
            public void onError(int code, String msg) {
                ControlMessages.PushCommandResult pushCommandResult = new ControlMessages.PushCommandResult();
                pushCommandResult.setResultCode((long) code);
                pushCommandResult.setMsg(msg);
                // Failures are also returned through success, so Dart must check resultCode rather
                // than expect an error.
                result.success(pushCommandResult);
            }
        });
    }

    /**
     * stateData is the device's status as the mesh reports it: address, online, brightness, mode,
     * value. The channels are those it can be reached on now: the mesh while it reports over the
     * mesh, the gateway while the gateway is online.
     */
    private static ControlMessages.DeviceAgreementBean toDeviceBean(BaseDevice device) {
        StateData state = device.getActiveState().getState();
        ControlMessages.DeviceAgreementBean bean = new ControlMessages.DeviceAgreementBean();
        bean.setId(device.getAddress());
        bean.setEntityType(ControlInfo.ExeType.DEVICE.name());
        bean.setProductId((long) device.getProductId());
        bean.setDeviceType((long) device.getDeviceType());
        bean.setMacAddress(device.getAddress());
        bean.setVersion((long) device.getInfo().versionNum);
        bean.setName(device.getDisplayName());
        // The first byte is the device number cut to its low 8 bits. Online is 1 or 0, and the
        // last three bytes are the raw state values.
        bean.setStateData(new byte[]{(byte) device.getNumber(), (byte) (state.getOnline() ? 1 : 0), state.brightnessRaw, state.modeRaw, state.valueRaw});
        // The mesh channel is listed only while the device's state is valid.
        bean.setLocalCommunicationChannels(channels(device.isStateValid(), CommunicationChannels.TLK_MESH));
        // MQTT is listed for every device while the gateway is online, whatever the device's own
        // state.
        bean.setRemoteCommunicationChannels(channels(ConnectionManager.getInstance().getGatewayState() == ConnectionManager.GatewayState.GwState_Online, CommunicationChannels.MQTT));
        return bean;
    }

    /**
     * An empty list means the channel is not available. Otherwise the list holds the channel's
     * enum constant name.
     */
    private static ArrayList channels(boolean reachable, CommunicationChannels channel) {
        ArrayList channels = new ArrayList();
        if (reachable) {
            channels.add(channel.name());
        }
        return channels;
    }
}
