/*
 * Base activity for light-control screens that turns the MAC list and flags in its launching
 * Intent into a device list, a target mesh address and a device type, then offers send methods
 * that build mesh command payloads for that target. Many send methods go through sendProtocol into
 * a CommandQueue, which is created in onStart and stopped in onDestroy and hands each package to
 * sendCommandsNoResponse. Timer, on/off, status and scene sends call ConnectionManager directly
 * instead. playSceneItem replays stored scene steps on an RxJava io thread and can start
 * music-driven colour output through a visualizer player or a record-service connection, gated on
 * the record-audio permission. Subclasses supply initView, which setupContent calls last.
 */
package welrerio.telinkmeshlight;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.welrerio.telinkmeshlight.R;

import welrerio.telinkmeshlight.Common.handler.AppUtils;
import util.ByteUtils;
import color.ColorMath;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import welrerio.telinkmeshlight.Activity.Switch.Model.CycleTimer;
import welrerio.telinkmeshlight.Activity.Switch.Model.DelayTimer;
import welrerio.telinkmeshlight.Activity.scene.SceneItemEditorActivity;
import welrerio.telinkmeshlight.COMM.CommandQueue;
import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.COMM.Protocol.BrightnessCommand;
import welrerio.telinkmeshlight.COMM.Protocol.ColorBrightnessCommand;
import welrerio.telinkmeshlight.COMM.Protocol.ColorFlagCommand;
import welrerio.telinkmeshlight.COMM.Protocol.ColorPairCommand;
import welrerio.telinkmeshlight.COMM.Protocol.ColorPresetCommand;
import welrerio.telinkmeshlight.COMM.Protocol.CommandPackage;
import welrerio.telinkmeshlight.COMM.Protocol.LightCommands;
import welrerio.telinkmeshlight.COMM.Protocol.ParamCommand;
import welrerio.telinkmeshlight.COMM.Protocol.PatternCommand;
import welrerio.telinkmeshlight.COMM.Protocol.PresetCommand;
import welrerio.telinkmeshlight.COMM.Protocol.RgbCommand;
import welrerio.telinkmeshlight.COMM.Protocol.SetColorCommand;
import welrerio.telinkmeshlight.COMM.Protocol.SetModeCommand;
import welrerio.telinkmeshlight.COMM.Protocol.StatusPacket;
import welrerio.telinkmeshlight.COMM.Protocol.WhiteTemperatureCommand;
import welrerio.telinkmeshlight.Common.WelrerioLightApplication;
import welrerio.telinkmeshlight.Common.WelrerioLog;
import welrerio.telinkmeshlight.Devices.BaseDevice;
import welrerio.telinkmeshlight.Devices.WritingControlType;
import welrerio.telinkmeshlight.Devices.device.DeviceTypeFactory;
import welrerio.telinkmeshlight.Devices.device.traits.ColorCapable;
import welrerio.telinkmeshlight.Record.MusicVisualizerPlayer;
import welrerio.telinkmeshlight.Record.RecordServiceConnector;
import welrerio.telinkmeshlight.UserControl.CctPopup;
import welrerio.telinkmeshlight.data.GroupHelper;
import welrerio.telinkmeshlight.data.MusicDetailDao;
import welrerio.telinkmeshlight.data.SceneDeviceDetailsDao;
import welrerio.telinkmeshlight.data.SceneDeviceMusicDao;
import welrerio.telinkmeshlight.data.model.ItemList;
import welrerio.telinkmeshlight.data.model.MeshGroup;
import welrerio.telinkmeshlight.data.model.MeshPlace;
import welrerio.telinkmeshlight.data.model.NamePair;
import welrerio.telinkmeshlight.data.model.ParamSet;
import welrerio.telinkmeshlight.data.model.SceneItem;
import welrerio.telinkmeshlight.data.model.SceneItem2;
import welrerio.telinkmeshlight.data.model.TimerItem;

public abstract class ActivityCMDBase extends ActivityBase {
    /**
     * MAC strings from the launching Intent; checkAnyDeviceConnected resolves them again on each
     * call instead of using the cached devices list.
     */
    private ArrayList<String> deviceMacList;
    /**
     * Created in onStart and nulled in onDestroy; while it is null, sendProtocol drops every
     * package.
     */
    protected CommandQueue commandSender;
    /**
     * Written by checkAnyDeviceConnected each time it runs; not updated anywhere else in this
     * class.
     */
    public boolean anyDeviceConnected;

    /**
     * At most one of voiceRecorder and soundRecorder is kept active by setMusicMode; both are
     * stopped and nulled when the app goes to the background.
     */
    public MusicVisualizerPlayer voiceRecorder;
    public RecordServiceConnector soundRecorder;

    /**
     * Filled once in setupContent from deviceMacList; MACs that ConnectionManager cannot resolve
     * are left out silently.
     */
    private ArrayList<BaseDevice> devices = new ArrayList<>();

    /**
     * Mesh address that most send methods target, read from the CONTROL_Address extra with a
     * default of 0.
     */
    public int controlAddress = 0;
    /**
     * 0xFF marks control of all devices (group control); otherwise it holds the first device's
     * type, set in setupContent.
     */
    private int deviceType = 0xFF;
    /**
     * Lowest status code among the resolved devices; it stays 255 when the device list is empty.
     */
    private int minLevel = 255;
    private boolean allDevices = false;

    private WritingControlType writingControlType = WritingControlType.WritingControlType_None;

    private String deviceTitle = "";

    public abstract void initView(Bundle savedInstanceState);

    @Override
    public void setupContent(Bundle savedInstanceState) {
        Intent intent = getIntent();
        deviceMacList = intent.getStringArrayListExtra("DEVICE_MAC_LIST");
        Log.i("onNewCreate", deviceMacList != null ? deviceMacList.toString() : "");
        controlAddress = intent.getIntExtra("CONTROL_Address", 0);

        if (deviceMacList != null) {
            for (String mac : deviceMacList) {
                // The singleton is checked for each MAC; if it is null, no devices are added and a
                // regular control screen then closes itself.
                if (ConnectionManager.getInstance() != null) {
                    BaseDevice device = ConnectionManager.getInstance().findDeviceByMac(mac);
                    if (device != null) {
                        devices.add(device);
                    }
                }
            }
        }

        // ActivityMain and SceneItemEditorActivity may start with no devices; they keep deviceType
        // 0xFF and allDevices false.
        if (!(this instanceof ActivityMain) && !(this instanceof SceneItemEditorActivity)) {
            if (devices.size() <= 0) {
                showToast("设备Mac列表为空！");
                // Returning here skips initView entirely, so a subclass must not expect its views
                // to exist after this path.
                finish();
                return;
            }
            //用于判断是否是组控制
            int wTemp = intent.getIntExtra("DEVICE_TYPE", 0);
            // A DEVICE_TYPE of exactly 0xFF selects group mode. Any other value, including the
            // missing-extra default of 0, only acts as a flag, and the type actually used is taken
            // from the first resolved device.
            if (wTemp != 0xFF) {
                deviceType = devices.get(0).getDeviceType();
                allDevices = false;
            } else {
                deviceType = 0xFF;
                allDevices = true;
            }

        }

        // A missing WIRING_TYPE extra falls back to WritingControlType_None through its own value.
        this.writingControlType = WritingControlType.fromValue(intent.getIntExtra("WIRING_TYPE", WritingControlType.WritingControlType_None.getValue()));
        this.deviceTitle = intent.getStringExtra("DEVICE_TITLE");

        // Example: status codes 40, 12 and 90 leave minLevel at 12.
        for (BaseDevice device : devices) {
            if (device.getStatusCode() < minLevel) {
                minLevel = device.getStatusCode();
            }
        }
        initView(savedInstanceState);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void startVoiceRecording() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {Manifest.permission.RECORD_AUDIO};
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, 110);
            } else {
                if (voiceRecorder != null) {
                    voiceRecorder.startPlayback();
                }
                if(soundRecorder!=null){
                    soundRecorder.bind();
                }
            }
        } else {
            if (voiceRecorder != null) {
                voiceRecorder.startPlayback();
            }
            if(soundRecorder!=null){
                soundRecorder.bind();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 121 is the return from the app-details settings screen opened after a
        // permanent denial. Playback starts only if the permission was granted there; otherwise
        // nothing happens.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 121) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                        == PackageManager.PERMISSION_GRANTED) {
                    if (voiceRecorder != null) {
                        voiceRecorder.startPlayback();
                    }
                    if(soundRecorder!=null){
                        soundRecorder.bind();
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops audio capture only when the whole app leaves the foreground, so moving between
        // this app's own screens keeps the music mode running.
        if(AppUtils.isAppInBackground(this)){
            if(voiceRecorder!=null){
                voiceRecorder.stop();
                voiceRecorder = null;
            }
            if(soundRecorder!=null){
                soundRecorder.unbind();
                soundRecorder = null;
            }
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 110, the record-audio request from startVoiceRecording, is handled
        // here.
        if (requestCode == 110) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (voiceRecorder != null) {
                    voiceRecorder.startPlayback();
                }
                if(soundRecorder!=null){
                    soundRecorder.bind();
                }
            } else {
                // A false rationale after a denial means the system will not prompt again. The
                // dialog offers the settings page instead, and the result comes back through
                // onActivityResult with code 121.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                    showConfirmDialog(getString(R.string.permission_apply),
                            getString(R.string.apply_permission_message),
                            isConfirm -> {
                                if (isConfirm) {
                                    Uri packageURI = Uri.parse("package:" + WelrerioLightApplication.getInstance().packageName);
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                    startActivityForResult(intent, 121);
                                }
                            }
                    );
                }
            }
        }
    }

    @Override
    public void onStart() {
        // A fresh command queue is built on every start, so any queue left from an earlier start
        // is stopped first.
        super.onStart();
        setupCommandSenderIfConnected();
    }

    private void setupCommandSenderIfConnected() {
        if (ConnectionManager.getInstance() != null) {
            setupCommandSender(150);
        }
    }

    private void setupCommandSender(int interval) {
        // Stopping the old queue before replacing it keeps two queues from draining packages at
        // the same time.
        if (commandSender != null) {
            commandSender.stop();
            commandSender = null;
        }
        commandSender = new CommandQueue() {
            @Override
            public void handleCommand(CommandPackage pkg) {
                // Each package the queue releases is sent item by item without waiting for any
                // reply.
                sendCommandsNoResponse(pkg);
            }
        };
        // The interval value (150 from setupCommandSenderIfConnected) paces how the queue releases
        // packages; its unit is defined by CommandQueue.
        commandSender.start(interval);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // After this the queue is null, so later sendProtocol calls become no-ops.
        if (commandSender != null) {
            commandSender.stop();
            commandSender = null;
        }
        super.onDestroy();
    }

    protected void onStateChanged(boolean stateInit) {

    }

    public String getDeviceTitle() {
        return deviceTitle;
    }

    public void setWritingControlType(WritingControlType writingControlType) {
        this.writingControlType = writingControlType;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public ArrayList<BaseDevice> getDevices() {
        return devices;
    }

    public ArrayList<String> getDeviceMacList() {
        return deviceMacList;
    }

    public boolean checkAnyDeviceConnected() {
        // The result is both returned and stored in the public field; true as soon as one
        // resolvable device reports isReady.
        anyDeviceConnected = false;
        if (deviceMacList != null) {
            for (String deviceMac : deviceMacList) {
                if (ConnectionManager.getInstance() != null) {
                    BaseDevice device = ConnectionManager.getInstance().findDeviceByMac(deviceMac);
                    if (device != null && device.isReady()) {
                        anyDeviceConnected = true;
                        break;
                    }
                }
            }
        }
        return anyDeviceConnected;
    }

    /**
     * Only devices that report isConnected are checked, so disconnected devices never make this
     * false; an empty list gives true.
     */
    public boolean areAllDevicesOnline() {
        for (BaseDevice device : devices) {
            if (device.isConnected()) {
                if (!device.isReady()) {
                    return false;
                }
            }
        }

        return true;
    }

    public boolean areAllDevicesSupported() {
        // True only when every device's product id is one of the four listed; an empty list also
        // gives true.
        for (BaseDevice device : devices) {
            if (device.getProductId() != 0x2e && device.getProductId() != 0x2d
                    && device.getProductId() != 0x2f && device.getProductId() != 0x30) {
                return false;
            }
        }
        return true;
    }

    public WritingControlType getWritingControlType() {
        return writingControlType;
    }

    /**
     * Returns the same field as getWritingControlType.
     */
    public WritingControlType getWritingType() {
        return writingControlType;
    }

    public boolean isGroupControl() {
        return allDevices;
    }

    public void sendSwitchState(boolean isOn) {
        // Sent directly with opcode 0xE2 to controlAddress, bypassing the command queue; the
        // payload comes from LightCommands for the current device type.
        byte[] params = LightCommands.setPower(deviceType, isOn);
        ConnectionManager.getInstance().sendCommand((byte) 0xE2, controlAddress, params);
    }

    public void sendOnOffCommand(int deviceId, int deviceVersion, boolean isOn) {
        // Opcode 0xCE payload: byte 0 is the device type passed as deviceVersion, byte 1 is 1 for
        // on and 2 for off.
        byte[] data = new byte[]{(byte) deviceVersion, (byte) (isOn ? 1 : 2)};
        ConnectionManager.getInstance().sendCommand((byte) 0xCE, deviceId, data);
    }

    public void sendDeviceOnOff(BaseDevice device, boolean isOn) {
        sendOnOffCommand(device.getNumber(), device.getDeviceType(), isOn);
    }

    public void sendOnOffWithTimer(int deviceId, int deviceVersion, boolean isOn) {
        // Opcode 0xD0 with a 10-byte payload: device type, then 0x01, then 0xFF for on or 0x00 for
        // off, then seven zero bytes.
        byte[] data = new byte[]{(byte) deviceVersion, 0x01, (byte) (isOn ? 0xFF : 0x00), 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        ConnectionManager.getInstance().sendCommand((byte) 0xD0, deviceId, data);
    }

    public void sendDeviceOnOffTimer(BaseDevice device, boolean isOn) {
        sendOnOffWithTimer(device.getNumber(), device.getDeviceType(), isOn);
    }

    /**
     * segments is the 1-based index of the one segment to change; that slot gets 01 for on or 00
     * for off, and each other slot gets 10. Example: segments 2, on gives the bit pairs 10 01 10
     * 10, which is 0x9A. A value outside 1..4 matches no slot and gives 0xAA. The compound shift
     * wraps within a byte, so the top pair survives.
     */
    public void sendSegmentState(BaseDevice device, int segments, boolean isOn) {
        // Two bits per segment, the first segment ends up in the highest bits
        byte tmpSegment = 0;
        for (int i = 0; i < 4; i++) {
            if (i == 0) {
                if (i == segments - 1) {
                    tmpSegment += isOn ? 1 : 0;
                } else {
                    tmpSegment += 2;
                }
            } else {
                tmpSegment <<= 2;
                if (i == segments - 1) {
                    tmpSegment += isOn ? 1 : 0;
                } else {
                    tmpSegment += 2;
                }
            }
        }

        byte[] data = new byte[]{(byte) device.getDeviceType(), 0x01, tmpSegment, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        ConnectionManager.getInstance().sendCommand((byte) 0xD0, device.getNumber(), data);
    }

    public void sendStatusCommand(int status) {
        // Opcode 0xD0 to controlAddress, with 0x02 in byte 1 and the status in byte 2; it uses
        // this screen's type and address, even when called for a scene step.
        byte[] statusCmd = new byte[]{(byte) getDeviceType(), 0x02, (byte) status, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00};
        ConnectionManager.getInstance().sendCommand((byte) 0xD0, controlAddress, statusCmd);
    }

    public void sendIntCommand(int index) {
        ParamCommand command = new ParamCommand(controlAddress, deviceType, index);
        sendProtocol(command);
    }

    public void sendLevelCommand(int level) {
        ColorBrightnessCommand command = new ColorBrightnessCommand(controlAddress, level, deviceType);
        sendProtocol(command);
    }

    public void sendFlagsCommand(boolean onState, boolean isSync, int speed, int red, int green, int blue, int modeType) {
        ColorFlagCommand cmd = new ColorFlagCommand(controlAddress, deviceType, onState, isSync, speed, red, green, blue, modeType);
        sendProtocol(cmd);
    }

    public boolean sendCommandWithQueue(CommandPackage action) {
        // Sends the first item directly, despite the method name, and returns ConnectionManager's
        // result. playSceneItem uses that result to choose its pause. Any further items in the
        // package are not sent.
        CommandPackage.CommandItem item = action.getItems().get(0);
        if (item != null) {
            byte opcode = item.opcode;
            int address = item.deviceId;
            byte[] commandData = item.payload;
            Log.e("sendCommandWithQueue", "opcode=" + ByteUtils.toHexString(new byte[]{opcode}) + ",address=" + address + ",commandData:" + ByteUtils.toHexString(commandData) + ");");
            return ConnectionManager.getInstance().sendCommand(opcode, address, commandData);
        }
        return false;
    }

    public void sendFloatPairCommand(float brightness, float duration) {
        CommandPackage command = new RgbCommand(controlAddress, LightCommands.buildLevel(brightness, deviceType, duration));
        sendProtocol(command);
    }

    public void playSceneItem(SceneItem item) {
        // Acts as a toggle: tapping a scene whose music is already running (visualizer state 1, or
        // a bound record connection with the same label) stops it instead of replaying the scene.
        if(voiceRecorder!=null && voiceRecorder.getState()==1
                && voiceRecorder.getScene().getLabel().equalsIgnoreCase(item.uniID)){
            voiceRecorder.stop();
            return;
        }
        if(soundRecorder!=null && soundRecorder.isBound() && soundRecorder.getModel().getLabel().equalsIgnoreCase(item.uniID)){
            soundRecorder.unbind();
            return;
        }
        showLoading(getString(R.string.txt_Loading));
        // The steps run on an io thread because the sleeps between sends would block the UI. The
        // single emission comes back on the main thread only to dismiss the loading indicator.
        Flowable.create(emitter -> {
            // When the scene is stored on the devices, opcode 0xFC is broadcast to 0xffff with the
            // scene address. The 200 sleep gives devices time to apply it before individual steps
            // are checked.
            if (item.sceneAddress > 0) {
                ConnectionManager.getInstance().sendCommand((byte) 0xFC, 0xffff, new byte[]{(byte) item.sceneAddress});
                Thread.sleep(200);
            }
            ArrayList<SceneItem2> deviceList = SceneDeviceDetailsDao.getInstance().listByMasterUniId(item.masterUniID);
            ArrayList<SceneItem2> musicSteps = new ArrayList<>();
            boolean voiceMode = false;
            for (SceneItem2 device : deviceList) {
                if (item.sceneAddress > 0) {
                    // Only for device-stored scenes: a step whose device or group already reports
                    // flag bit 7 is skipped rather than resent.
                    if (isStepReady(device)) {
                        continue;
                    }
                }
                boolean hasResponse;
                switch (device.modeType) {
                    case 0: {
                        BrightnessCommand cmd = new BrightnessCommand(device.meshAddress, false, device.deviceType);
                        hasResponse = sendCommandWithQueue(cmd);
                        break;
                    }
                    case 1: {
                        BrightnessCommand cmd = new BrightnessCommand(device.meshAddress, true, device.deviceType);
                        hasResponse = sendCommandWithQueue(cmd);
                        break;
                    }
                    case 2: {
                        int color = Color.rgb(device.value1, device.value2, device.value3);
                        // value4 is a brightness percent applied to the stored RGB; for example,
                        // 50 gives a factor of 0.5.
                        float val = device.value4 / 100.0f;
                        int value = ColorMath.applyBrightness(color, val);
                        ColorPresetCommand preset = new ColorPresetCommand(device.meshAddress, value, device.deviceType);
                        hasResponse = sendCommandWithQueue(preset);
                        break;
                    }
                    case 3: {
                        // Converts a percent to 0..255 with truncation; for example, 50 gives 127
                        // (127.5 truncated).
                        int val = (int) (device.value1 / 100.0f * 0xff);
                        ColorBrightnessCommand cbc = new ColorBrightnessCommand(device.meshAddress, val, device.deviceType);
                        hasResponse = sendCommandWithQueue(cbc);
                        break;
                    }
                    case 4: {
                        // value1 and value2 give the temperature ratio through CctPopup.calcRatio,
                        // and value3 is a brightness percent.
                        float ratio = CctPopup.calcRatio(device.value1, device.value2);
                        float brightness = (float) device.value3 / 100.0f;
                        SetColorCommand colorCommand = new SetColorCommand(device.meshAddress, device.deviceType, ratio, brightness);
                        hasResponse = sendCommandWithQueue(colorCommand);
                        break;
                    }
                    case 5: {
                        // value2 is divided by 100 and passed as speed. The argument order matches
                        // sendModeCommand: mode, speed, brightness.
                        float val = (float) device.value2 / 100.0f;
                        WhiteTemperatureCommand whiteTemperatureCommand = new WhiteTemperatureCommand(device.meshAddress, device.value1, val,
                                device.value3, device.deviceType);
                        hasResponse = sendCommandWithQueue(whiteTemperatureCommand);
                        break;
                    }
                    case 6: {
                        hasResponse = false;
                        try {
                            // value5 must be JSON whose "command" field is a hex string; it is
                            // sent raw with opcode 0xcb. A JSON error is logged, and the status
                            // command still goes out afterwards.
                            JSONObject jsonObject = new JSONObject(device.value5);
                            String s = (String) jsonObject.get("command");
                            byte[] data = ByteUtils.hexToBytes(s);
                            hasResponse = ConnectionManager.getInstance().sendCommand((byte) 0xcb, device.meshAddress, data);
                            Thread.sleep(100);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        sendStatusCommand(device.value2);
                        break;
                    }
                    case 8: {
                        // A music step is kept if it targets a single device that is known and
                        // connected (type 1), or a group (type 2).
                        if(device.type==1 && ConnectionManager.getInstance().findDeviceByAddress(device.meshAddress) != null
                                && ConnectionManager.getInstance().findDeviceByAddress(device.meshAddress).isConnected()
                                || device.type==2){
                            musicSteps.add(device);
                            voiceMode = true;
                        }
                    }
                    // falls through
                    default:
                        hasResponse = false;
                        break;
                }
                // Runs after every step with what has been gathered so far. Steps before the first
                // music step pass false and stop any running player; each later step reconfigures
                // the player with the growing list.
                setMusicMode(voiceMode, item, musicSteps);
                // Waits longer after a step whose send reported success than after one that sent
                // nothing or failed.
                Thread.sleep(hasResponse ? 150 : 80);
            }
            emitter.onNext(true);
        }, BackpressureStrategy.BUFFER).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(ignore -> dismissLoading());
    }

    private void setMusicMode(boolean enabled, SceneItem item, List<SceneItem2> steps) {
        // The ParamSet for the scene picks the source: type 0 plays stored music through
        // MusicVisualizerPlayer, and any other type uses RecordServiceConnector. The other source
        // is torn down first, so only one drives the lights.
        if (enabled) {
            ParamSet model = SceneDeviceMusicDao.getInstance().findBySceneUniId(item.uniID);
            if (model == null) {
                // Without a stored music setting, any players that are already running are left as
                // they are.
                return;
            }
            if (model.getType() == 0) {
                if (soundRecorder != null) {
                    soundRecorder.unbind();
                    soundRecorder = null;
                }
                NamePair music = MusicDetailDao.getInstance().queryByParentId(model.getName());
                if (voiceRecorder == null) {
                    voiceRecorder = new MusicVisualizerPlayer(this);
                }
                // Each audio callback sends an RgbCommand to every collected step address through
                // the queue, using this screen's deviceType rather than each step's.
                voiceRecorder.setListener((mode, hue, level) -> {
                    for (SceneItem2 step : steps) {
                        sendProtocol(new RgbCommand(step.meshAddress, mode, hue, deviceType));
                    }
                });
                voiceRecorder.play(model, music);
            } else {
                if (voiceRecorder != null) {
                    voiceRecorder.stop();
                    voiceRecorder = null;
                }
                if (soundRecorder == null) {
                    soundRecorder = new RecordServiceConnector(this);
                }
                soundRecorder.setListener((mode, hue, level) -> {
                    for (SceneItem2 step : steps) {
                        sendProtocol(new RgbCommand(step.meshAddress, mode, hue, deviceType));
                    }
                });
                soundRecorder.setModel(model);
            }
            // Starting either source waits on the record-audio permission, so playback may begin
            // later from a permission or settings callback.
            startVoiceRecording();
        } else {
            if (voiceRecorder != null) {
                voiceRecorder.stop();
                voiceRecorder = null;
            }
            if (soundRecorder != null) {
                soundRecorder.unbind();
                soundRecorder = null;
            }
        }
    }

    /**
     * Returns true when the step may be skipped: an unknown device, an unknown group, a group
     * whose devices all have flag bit 7, or a step type other than 1 or 2. An empty group also
     * returns true.
     */
    private boolean isStepReady(SceneItem2 step) {
        if (step.type == 1) {
            BaseDevice device = ConnectionManager.getInstance().findDeviceByAddress(step.meshAddress);
            if (device == null) {
                return true;
            }
            return device.hasFlagBit7();
        } else if (step.type == 2) {
            MeshPlace place = ConnectionManager.getInstance().getMeshPlace();
            MeshGroup group = GroupHelper.findGroup(this, place.getOwnerUniID(), place.getUniID(), step.meshAddress, ConnectionManager.getInstance().getSortedDevices());
            if (group == null) {
                return true;
            }
            for (BaseDevice g : group.getDevices()) {
                if (!g.hasFlagBit7()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns a Flowable created with Flowable.create, so nothing is sent until a caller
     * subscribes. Each timer gets its list position as its slot index, with an 80 pause between
     * sends.
     */
    public Flowable<Object> sendSwitchTimers(ArrayList<CycleTimer> cycleTimers) {
        return Flowable.create(emitter -> {
            int num = 0;
            for (CycleTimer timer : cycleTimers) {
                sendCycleTimerItem(timer, num++);
                try {
                    Thread.sleep(80);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            emitter.onNext(true);
        }, BackpressureStrategy.BUFFER).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    public Flowable<Object> sendDelayTimers(ArrayList<DelayTimer> delayTimers) {
        // Also runs only on subscribe. The list fills slots from 0, and any remaining slots up to
        // 8 are overwritten with empty timers, so slots left over from earlier sends are cleared.
        // A list longer than 8 gets no padding.
        return Flowable.create(emitter -> {
            int num = 0;
            for (DelayTimer timer : delayTimers) {
                sendDelayTimer(timer, num);
                num++;
                try {
                    Thread.sleep(80);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            for (; num < 8; num++) {
                DelayTimer timer = DelayTimer.createEmpty();
                sendDelayTimer(timer, num);
                try {
                    Thread.sleep(80);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            emitter.onNext(true);
        }, BackpressureStrategy.BUFFER).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    public void sendCommandsNoResponse(CommandPackage command) {
        List<CommandPackage.CommandItem> items = command.getItems();
        for (CommandPackage.CommandItem item : items) {
            // Items with no payload are skipped, and send results are ignored, since this path
            // expects no replies.
            if (item.payload == null) {
                continue;
            }
            ConnectionManager.getInstance().sendCommand(item.opcode, item.deviceId, item.payload);
            WelrerioLog.logVerbose("sendCommandNoResponse,opcode=" + ByteUtils.toHexString(new byte[]{item.opcode})
                    + ",address=" + item.deviceId + ",commandData:" + ByteUtils.toHexString(item.payload) + ");");
        }
    }

    public void sendCycleTimerItem(CycleTimer timer, int index) {
        byte[] params = new byte[10];
        // Byte 0 packs the slot index in bits 6-7, then enabled as 1 or disabled as 2 in bits 4-5,
        // the action in bits 2-3 and the after-action in bits 0-1. Each field must fit its width
        // or it spills into the field above.
        params[0] = (byte) ((index << 6) + ((timer.enabled ? 1 : 2) << 4) + (timer.action << 2) + timer.afterAction);
        // The month is split across two bytes: its bit 3 goes to byte 1, bit 0, and its low three
        // bits go to byte 2, bits 5-7, above the day. Example: month 10, day 5 sets bit 0 of byte
        // 1 and gives byte 2 = (2<<5)+5 = 0x45.
        params[1] = (byte) (((timer.year << 1) + ((timer.month >> 3) & 0x01)));
        params[2] = (byte) (((timer.month & 0x07) << 5) + timer.day);
        params[3] = (byte) timer.hour;
        params[4] = (byte) timer.minute;

        // Period and after-period are sent as total minutes; for example, 1 h 30 min gives 90.
        // Only the bytes at index 1 and then 0 of ByteUtils.intToBytes are written, so larger
        // values lose their upper bytes.
        byte[] startBytes = ByteUtils.intToBytes(timer.periodHour * 60 + timer.periodMinute);
        byte[] endBytes = ByteUtils.intToBytes(timer.afterHour * 60 + timer.afterMinute);

        params[5] = startBytes[1];
        params[6] = startBytes[0];

        params[7] = endBytes[1];
        params[8] = endBytes[0];

        params[9] = 0;

        ConnectionManager.getInstance().sendCommand((byte) 0xF1, controlAddress, params);
        Log.e("CycleTimerItem = ", ByteUtils.toHexString(params) + ",address = " + controlAddress);
    }

    public void sendDelayTimer(DelayTimer timer, int num) {
        byte[] params = new byte[10];
        // The slot number goes in the upper nibble and the timer type in the lower nibble; the
        // date fields are packed as in sendCycleTimerItem.
        params[0] = (byte) ((num << 4) + timer.type);
        params[1] = (byte) (((timer.year << 1) + ((timer.month >> 3) & 0x01)));
        params[2] = (byte) (((timer.month & 0x07) << 5) + timer.day);
        params[3] = (byte) timer.hour;
        params[4] = (byte) timer.minute;
        // Four 2-bit channel values, with channel 1 in the highest pair and channel 4 in the
        // lowest.
        params[5] = (byte) ((timer.channel1 << 6) + (timer.channel2 << 4) + (timer.channel3 << 2) + timer.channel4);
        params[6] = (byte) timer.second;
        params[7] = 0x00;
        params[8] = 0x00;
        params[9] = 0x00;

        ConnectionManager.getInstance().sendCommand((byte) 0xF0, controlAddress, params);
        Log.e("DelayTimer = ", ByteUtils.toHexString(params) + ",address = " + controlAddress);
    }

    public void sendMeshCommand(int deviceId, int address, TimerItem item) {
        // StatusPacket builds the opcode, target and payload from the timer item, and they are
        // sent directly, bypassing the queue.
        StatusPacket packet = new StatusPacket(deviceId, address, item);
        WelrerioLog.logVerbose("sendCommandNoResponse,opcode=" + com.telink.util.ByteConverter.toHexString(new byte[]{packet.opcode}) + ",address=" + packet.deviceId + ",commandData:" + com.telink.util.ByteConverter.toHexString(packet.payload) + ");");
        ConnectionManager.getInstance().sendCommand(packet.opcode, packet.deviceId, packet.payload);
    }


    public void sendProtocol(CommandPackage command) {
        // Packages are dropped silently while the activity is finishing, or before onStart has
        // created the queue.
        if (isFinishing()) {
            return;
        }
        if (commandSender == null) {
            return;
        }
        commandSender.enqueue(command);
    }

    public void sendBrightness(int brightness) {
        ColorPresetCommand command = new ColorPresetCommand(controlAddress, brightness, deviceType);
        sendProtocol(command);
    }

    public void sendBrightnessTemperature(float ratio, float brightness) {
        CommandPackage command = new SetColorCommand(controlAddress, deviceType, ratio, brightness);
        sendProtocol(command);
    }

    public void sendColorTemperaturePercent(int progress) {
        CommandPackage command;
        // Types whose DeviceTypeFactory object is ColorCapable get a SetColorCommand with ratio
        // 1.0 and a brightness derived from the progress; other types get the progress as a preset
        // value.
        if (DeviceTypeFactory.create(deviceType) instanceof ColorCapable) {

            float hue = ColorMath.brightnessOf(progress);
            command = new SetColorCommand(controlAddress, deviceType, 1.0F, hue);
        } else {
            command = new ColorPresetCommand(controlAddress, progress, deviceType);
        }
        sendProtocol(command);
    }

    public void sendHslColor(float index, float second, float third) {
        CommandPackage command = new RgbCommand(controlAddress, LightCommands.buildWhiteMode(index, second, deviceType, third));
        sendProtocol(command);
    }

    public void sendSceneColor(ItemList item) {
        PresetCommand command = new PresetCommand(controlAddress, item, deviceType);
        sendProtocol(command);
    }

    public void sendModeCommand(int mode, float speed, int brightness, boolean refresh) {
        CommandPackage cmd = new WhiteTemperatureCommand(controlAddress, mode, speed, brightness, deviceType);
        sendProtocol(cmd);
    }

    public void sendFourIntCommand(int deviceId, int startChannel, int endChannel, int speedIndex) {
        CommandPackage cmd = new SetModeCommand(deviceId, startChannel, endChannel, speedIndex);
        sendProtocol(cmd);
    }

    public void sendHueCommand(int value) {
        // Sends the given value with a fixed 0.2 as the second value.
        CommandPackage command = new RgbCommand(controlAddress, value, 0.2f, deviceType);
        sendProtocol(command);
    }

    public void sendHueValue(int command, float hue) {
        CommandPackage cmd = new RgbCommand(controlAddress, command, hue, deviceType);
        sendProtocol(cmd);
    }

    public void sendHslValue(int command, float hue, float saturation, float lightness) {
        CommandPackage cmd = new RgbCommand(controlAddress, command, hue, saturation, lightness, deviceType);
        sendProtocol(cmd);
    }

    public void sendFiveIntCommand(int deviceId, int color, int speed, int mode, int enabled) {
        CommandPackage cmd = new ColorPairCommand(controlAddress, deviceType, deviceId, color, speed, mode, enabled);
        sendProtocol(cmd);
    }

    public void sendSixIntCommand(int address, int deviceId, int groupId) {
        int device = 0;
        int group = 0;
        int speedValue = 0;
        int sceneId = 0;
        int speedIndex = 0;

        int data = 0;
        // All six pattern values are zero; only the address, deviceId and groupId vary.
        CommandPackage cmd = new PatternCommand(controlAddress, deviceType, address, new int[]{device, group, speedValue, sceneId, speedIndex, data}, deviceId, groupId);
        sendProtocol(cmd);
    }

    public void sendRawCommand(ArrayList<String> data, int command, int val) {
        int[] dat = new int[6];
        for (int i = 1; i <= 6; i++) {
            if (i > data.size()) {
                dat[i - 1] = 0;
                continue;
            }
            // Each string is parsed and cast to byte before being stored as an int, so "200"
            // becomes -56. Missing entries stay 0, entries past the sixth are ignored, and
            // non-numeric text throws NumberFormatException.
            dat[i - 1] = (byte) Integer.parseInt(data.get(i - 1));
        }
        CommandPackage cmd = new PatternCommand(controlAddress, deviceType, 0, dat, command, val);
        sendProtocol(cmd);
    }
}
