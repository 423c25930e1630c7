// Stand-in for the Telink BLE mesh SDK's light service (com.telink.bluetooth.light.LightService): finds a
// node of the mesh by name, logs in with the mesh password (the Telink pairing exchange), sends encrypted
// mesh commands, streams firmware images and turns the node's encrypted notifications into events for
// TelinkApplication. The radio side is answered by the stand-in mesh of lights (standin.mesh.StandInMesh,
// set by "telink.mesh").
package com.telink.bluetooth.light;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import com.telink.TelinkApplication;
import com.telink.bluetooth.event.DeviceEvent;
import com.telink.bluetooth.event.MeshEvent;
import com.telink.crypto.AES;
import com.telink.util.ByteArrays;
import com.telink.util.ByteUtils;
import com.telink.util.HexUtils;

import java.security.SecureRandom;
import java.util.List;

import standin.mesh.StandInLight;

public class LightService extends Service implements StandInLight.Link {

    private static LightService instance;

    private LeScanParameters scanParams;
    private StandInLight node;
    private byte[] sessionKey;
    private byte[] mac;
    private int sequence;
    private int status = DeviceInfo.STATUS_LOGOUT;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** While logged in, each second: the node reports the lights it has not heard for the offline timeout as offline. */
    private final Runnable watch = new Runnable() {
        @Override
        public void run() {
            StandInLight target = node;
            if (target == null) return;
            target.listen(SystemClock.uptimeMillis(), Integer.parseInt(scanParams.getString(LeScanParameters.OFFLINE_TIMEOUT_SECONDS)) * 1000L);
            handler.postDelayed(this, 1000);
        }
    };

    public static LightService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        dispatch(new com.telink.bluetooth.event.ServiceEvent(com.telink.bluetooth.event.ServiceEvent.SERVICE_CONNECTED));
    }

    @Override
    public void onDestroy() {
        disconnect();
        instance = null;
        dispatch(new com.telink.bluetooth.event.ServiceEvent(com.telink.bluetooth.event.ServiceEvent.SERVICE_DISCONNECTED));
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void dispatch(com.telink.util.Event<String> event) {
        TelinkApplication application = TelinkApplication.getInstance();
        if (application != null) application.dispatchEvent(event);
    }

    private void setStatus(int status) {
        this.status = status;
        DeviceInfo info = new DeviceInfo();
        info.status = status;
        if (node != null) {
            info.meshAddress = node.getAddress();
            info.macAddress = macText(mac);
        }
        dispatch(new DeviceEvent(DeviceEvent.STATUS_CHANGED, info));
    }

    /** The MAC as Android shows it ("AA:BB:..."): the reverse of the byte order used on air. */
    private static String macText(byte[] mac) {
        return ByteUtils.format(ByteArrays.reversedCopy(mac)).toUpperCase();
    }

    public int getStatus() {
        return status;
    }

    /** Remembers which mesh to look for. */
    public void startScan(LeScanParameters params) {
        scanParams = params;
    }

    /** Finds a node of the scanned-for mesh and logs in to it; when logged in already, reports the login again. */
    public synchronized void connect(LeAutoConnectParameters params) {
        if (scanParams == null) return;
        if (node != null) {
            setStatus(DeviceInfo.STATUS_LOGIN);
            node.attach(this);
            return;
        }
        String meshName = scanParams.getString(LeScanParameters.MESH_NAME);
        String deviceId = scanParams.getString(LeScanParameters.DEVICE_ID);
        List<StandInLight> found = standin.mesh.StandInMesh.find(meshName);
        StandInLight target = found.isEmpty() ? null : found.get(0);
        for (StandInLight light : found) {
            if (macText(light.getMac()).equalsIgnoreCase(deviceId)) target = light;
        }
        if (target == null) {
            dispatch(new MeshEvent(MeshEvent.OFFLINE));
            return;
        }
        node = target;
        mac = target.getMac();
        setStatus(DeviceInfo.STATUS_CONNECTING);
        for (int attempt = 0; attempt < Math.max(1, params.retries) && sessionKey == null; attempt++) {
            sessionKey = login(target, HexUtils.toBytes(meshName, 16), HexUtils.toBytes(scanParams.getString(LeScanParameters.MESH_PASSWORD), 16));
        }
        if (sessionKey == null) {
            node = null;
            status = DeviceInfo.STATUS_LOGOUT;
            dispatch(new MeshEvent(MeshEvent.ERROR));
            return;
        }
        sequence = 0;
        setStatus(DeviceInfo.STATUS_LOGIN);
        target.attach(this);
        handler.postDelayed(watch, 1000);
    }

    /** The client side of the pairing exchange; the session key, or null when the password is wrong. */
    private static byte[] login(StandInLight light, byte[] name, byte[] password) {
        try {
            byte[] secret = new byte[16];
            for (int i = 0; i < 16; i++) secret[i] = (byte) (name[i] ^ password[i]);
            byte[] rand = new byte[8];
            new SecureRandom().nextBytes(rand);
            byte[] randA = new byte[16];
            System.arraycopy(rand, 0, randA, 0, 8);
            byte[] proof = AES.encrypt(randA, secret);
            byte[] request = new byte[17];
            request[0] = Opcode.BLE_GATT_OP_PAIR_ENC_REQ.getValue();
            System.arraycopy(rand, 0, request, 1, 8);
            for (int i = 0; i < 8; i++) request[9 + i] = proof[15 - i];
            light.writePair(request);
            byte[] response = light.readPair();
            if (response[0] != Opcode.BLE_GATT_OP_PAIR_ENC_RSP.getValue()) return null;
            byte[] randB = new byte[16];
            System.arraycopy(response, 1, randB, 0, 8);
            byte[] expected = AES.encrypt(randB, secret);
            for (int i = 0; i < 8; i++) {
                if (expected[15 - i] != response[9 + i]) return null;
            }
            byte[] both = new byte[16];
            System.arraycopy(rand, 0, both, 0, 8);
            System.arraycopy(response, 1, both, 8, 8);
            return ByteArrays.reversedCopy(AES.encrypt(secret, both));
        } catch (Exception e) {
            return null;
        }
    }

    public synchronized void disconnect() {
        if (node == null) return;
        handler.removeCallbacks(watch);
        node.detach();
        sessionKey = null;
        setStatus(DeviceInfo.STATUS_LOGOUT);
        node = null;
    }

    /** Leaves the mesh when asked, so that the next connect picks a node again. */
    public void idleMode(boolean disconnect) {
        if (disconnect) disconnect();
    }

    /** The stand-in link does not drop, so there is nothing to keep alive. */
    public void setKeepAlive(boolean keepAlive) {
    }

    /** Logs in again to the mesh last scanned for. */
    public void requestReconnect(boolean immediately) {
        disconnect();
        connect(new LeAutoConnectParameters());
    }

    /** Sends an encrypted mesh command through the logged-in node; false when not logged in. */
    public boolean send(byte opcode, int address, byte[] params) {
        StandInLight target;
        byte[] packet;
        synchronized (this) {
            if (node == null || sessionKey == null) return false;
            int sno = ++sequence;
            byte[] data = new byte[20];
            data[0] = (byte) sno;
            data[1] = (byte) (sno >> 8);
            data[2] = (byte) (sno >> 16);
            data[5] = (byte) address;
            data[6] = (byte) (address >> 8);
            data[7] = (byte) (opcode | 0xC0);
            int vendorId = Manufacture.getDefault().getVendorId();
            data[8] = (byte) (vendorId >> 8);
            data[9] = (byte) vendorId;
            if (params != null) System.arraycopy(params, 0, data, 10, Math.min(10, params.length));
            byte[] nonce = {mac[0], mac[1], mac[2], mac[3], 1, data[0], data[1], data[2]};
            packet = AES.encryptPacket(sessionKey, nonce, data);
            target = node;
        }
        target.writeCommand(packet);
        return true;
    }

    public boolean sendCommand(byte opcode, int address, byte[] params) {
        return send(opcode, address, params);
    }

    public boolean sendCommandNoResponse(byte opcode, int address, byte[] params) {
        return send(opcode, address, params);
    }

    /**
     * Streams a firmware image to the logged-in node over its OTA characteristic, on a thread of its own: first
     * [0xFF, 0xFF, count low, count high], then each 16-byte piece as [index low, index high, 16 bytes, CRC-16 low,
     * high]. The node reports progress and the end as notifications. False when not logged in.
     */
    public boolean startOta(byte[] firmware) {
        StandInLight target = node;
        if (target == null || sessionKey == null) return false;
        int count = (firmware.length + 15) / 16;
        new Thread(() -> {
            target.writeOta(new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) count, (byte) (count >> 8)});
            for (int i = 0; i < count; i++) {
                byte[] packet = new byte[20];
                packet[0] = (byte) i;
                packet[1] = (byte) (i >> 8);
                System.arraycopy(firmware, i * 16, packet, 2, Math.min(16, firmware.length - i * 16));
                int crc = StandInLight.crc16(packet, 18);
                packet[18] = (byte) crc;
                packet[19] = (byte) (crc >> 8);
                target.writeOta(packet);
            }
        }).start();
        return true;
    }

    /** An encrypted notification from the node: decrypted, checked and dispatched by its opcode's type. */
    @Override
    public void onNotify(byte[] packet) {
        byte[] key = sessionKey;
        if (key == null) return;
        byte[] nonce = {mac[0], mac[1], mac[2], packet[0], packet[1], packet[2], packet[3], packet[4]};
        byte[] plain = AES.decryptPacket(key, nonce, packet);
        if (plain.length < 20) return;
        int vendorId = ((plain[8] & 0xFF) << 8) | (plain[9] & 0xFF);
        if (vendorId != Manufacture.getDefault().getVendorId()) return;
        NotificationInfo info = new NotificationInfo();
        info.opcode = plain[7] & 0xFF;
        info.address = (plain[3] & 0xFF) | ((plain[4] & 0xFF) << 8);
        info.params = new byte[10];
        System.arraycopy(plain, 10, info.params, 0, 10);
        TelinkApplication application = TelinkApplication.getInstance();
        info.deviceInfo = application == null ? null : application.getConnectedDevice();
        String type = com.telink.bluetooth.event.NotificationEvent.typeOf(info.opcode);
        if (type != null) dispatch(new com.telink.bluetooth.event.NotificationEvent(type, info));
    }
}
