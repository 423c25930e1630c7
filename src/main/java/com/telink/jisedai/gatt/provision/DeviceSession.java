/*
 * Runs a login handshake with a mesh device over GATT, derives a session key from it, then uses
 * that key to push new credentials, check the device's pairing confirmation and send encrypted
 * 20-byte commands. authenticate has to succeed first, because it stores the session key that
 * setCredentials, verify, sendCommand and notification decryption all read. Incoming notifications
 * reach onNotification, which decrypts them, filters them by vendor id and hands them to listeners
 * registered per opcode. sendCommandAndWait pairs a registered listener with a command write, so a
 * caller such as setRetryCount can block until a matching reply comes back.
 */
package com.telink.jisedai.gatt.provision;

import android.util.Log;

import com.telink.bluetooth.light.Manufacture;
import com.telink.bluetooth.light.NotificationInfo;
import com.telink.bluetooth.light.NotificationParser;
import com.telink.bluetooth.light.Opcode;
import com.telink.bluetooth.light.UuidInformation;
import com.telink.crypto.AES;
import com.telink.jisedai.BleDevice;
import com.telink.jisedai.gatt.Authenticator;
import com.telink.jisedai.gatt.GattController;
import com.telink.jisedai.gatt.NotifyListener;
import com.telink.jisedai.gatt.NotificationListener;
import com.telink.jisedai.gatt.NotificationReceiver;
import com.telink.jisedai.gatt.exception.ErrorCode;
import com.telink.jisedai.gatt.exception.OperationException;
import com.telink.util.ByteArrays;
import com.telink.util.ByteUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Custom authentication for mesh devices
 *
 * 设备认证
 */
public class DeviceSession implements Authenticator, NotifyListener {

    private static final String LOG_TAG = "com.telink.jisedai.gatt.h.g";

    /**
     * Listeners per opcode; every read and update happens inside synchronized(this), and
     * onNotification calls the listeners while still holding that lock.
     */
    private final Map<Opcode, List<NotificationListener>> listenersByOpcode = new HashMap<>();

    private GattController connection;

    /**
     * Last sequence number handed out; sendCommand reads this field for the nonce right after
     * nextSequence, so the nonce matches the sequence written into the frame.
     */
    private int sequenceNumber = 0;
    /** encrption  key */
    private byte[] sessionKey;

    /**
     * Registers this instance as the connection's notify listener, so notifications from that
     * controller are routed to onNotification.
     */
    public DeviceSession(GattController connection) {
        this.connection = connection;
        this.connection.setNotifyListener(this);
    }

    /**
     * If interrupted it returns early and sets the thread's interrupt flag again, so callers can
     * still see the interrupt.
     */
    private void sleep(int time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    /**
     * gen sequence
     */
    private int nextSequence() {
        // Starting from 0, the first call returns 1; once the counter has passed 0xFFFFFF it is
        // re-seeded with a random value before the increment.
        if (sequenceNumber > 0xFFFFFF) {
            sequenceNumber = Math.round((float) Math.random() * (0xFFFFFF - 1)) + 1;
        }
        sequenceNumber += 1;
        return sequenceNumber;
    }

    private byte[] buildIv(byte[] mac, int sequence) {
        // The MAC fills the first bytes, then bytes 4 to 7 are overwritten with a fixed 1 and the
        // sequence low byte first, e.g. sequence 0x010203 gives 03 02 01; a MAC longer than 8
        // bytes makes the copy throw.
        byte[] iv = new byte[8];
        System.arraycopy(mac, 0, iv, 0, mac.length);
        iv[4] = 1;
        iv[5] = (byte) (sequence & 0xFF);
        iv[6] = (byte) ((sequence >> 8) & 0xFF);
        iv[7] = (byte) ((sequence >> 16) & 0xFF);
        return iv;
    }

    /**
     * gen session key
     *
     * @param name Mesh Name bin
     * @param ps   Mesh Pass bin
     * @param rand_a randA in authenticate process
     * @param ran_b randB in authenticate process
     * @param ede_confirm  the confirmation value received from the device
     */
    private byte[] computeSessionKey(byte[] name, byte[] ps, byte[] rand_a, byte[] ran_b, byte[] ede_confirm)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Recomputes the device's confirmation: randB, zero-padded to 16 bytes, is encrypted with
        // name XOR password in the same argument order authenticate uses for randA; name and ps
        // need at least 16 bytes.
        byte[] key = new byte[16];
        System.arraycopy(ran_b, 0, key, 0, ran_b.length);
        byte[] secretKey = new byte[16];
        for (int i = 0; i < 16; i++) {
            secretKey[i] = (byte) (name[i] ^ ps[i]);
        }
        byte[] ede = AES.encrypt(key, secretKey);

        // The expected confirmation is randB in bytes 0 to 7, followed by ciphertext bytes 8 to 15
        // in reverse order.
        byte[] confirm = new byte[16];
        System.arraycopy(ran_b, 0, confirm, 0, ran_b.length);
        System.arraycopy(ede, 8, confirm, 8, 8);
        ByteArrays.reverseRange(confirm, 8, 15);

        // The key is derived only on a match: randA in bytes 0 to 7 and randB in 8 to 15 are
        // encrypted with name XOR password, and the whole result is reversed; a mismatch returns
        // null, which authenticate treats as a failed login.
        if (ByteArrays.contentEquals(confirm, ede_confirm)) {
            byte[] sk = new byte[16];
            System.arraycopy(rand_a, 0, sk, 0, rand_a.length);
            System.arraycopy(ran_b, 0, sk, 8, ran_b.length);
            byte[] data = AES.encrypt(secretKey, sk);
            ByteArrays.reverseRange(data, 0, data.length - 1);
            return data;
        } else {
            return null;
        }
    }

    @Override
    public void setCredentials(byte[] meshName, byte[] meshPass, byte[] longTermKey) {

        // The credentials are encrypted with the session key, so a successful authenticate must
        // come first.
        if (sessionKey == null) {
            Log.i(LOG_TAG, "Device not login in yet.");
            throw new OperationException(ErrorCode.LOGOUT);
        }


        UuidInformation firmwareV = UuidInformation.CHARACTERISTIC_FIRMWARE;
        // The firmware version is read before any pair write, but it is parsed into the device
        // only after all three writes have returned.
        byte[] version = this.connection.read(firmwareV.getUuid());

        try {

            // Each value is encrypted with the session key and byte-reversed, then placed after
            // its opcode byte in a 17-byte frame, which assumes 16-byte ciphertexts.
            byte[] name_encrypt = AES.encrypt(sessionKey, meshName);
            byte[] pass_encrypt = AES.encrypt(sessionKey, meshPass);
            byte[] key_encrypt = AES.encrypt(sessionKey, longTermKey);

            ByteArrays.reverseRange(name_encrypt, 0, name_encrypt.length - 1);
            ByteArrays.reverseRange(pass_encrypt, 0, pass_encrypt.length - 1);
            ByteArrays.reverseRange(key_encrypt, 0, key_encrypt.length - 1);

            byte[] tmp1 = new byte[17];
            tmp1[0] = Opcode.BLE_GATT_OP_PAIR_NETWORK_NAME.getValue();
            System.arraycopy(name_encrypt, 0, tmp1, 1, name_encrypt.length);

            byte[] tmp2 = new byte[17];
            tmp2[0] = Opcode.BLE_GATT_OP_PAIR_PASS.getValue();
            System.arraycopy(pass_encrypt, 0, tmp2, 1, pass_encrypt.length);

            byte[] tmp3 = new byte[17];
            tmp3[0] = Opcode.BLE_GATT_OP_PAIR_LTK.getValue();
            System.arraycopy(key_encrypt, 0, tmp3, 1, key_encrypt.length);

            UuidInformation pairChar = UuidInformation.TELINK_CHARACTERISTIC_PAIR;
            // Frames go out in the order name, password, long-term key, with a 100 pause after
            // each.
            this.connection.write(pairChar.getUuid(), tmp1, true);
            sleep(100);
            this.connection.write(pairChar.getUuid(), tmp2, true);
            sleep(100);
            this.connection.write(pairChar.getUuid(), tmp3, true);
            sleep(100);

            BleDevice device = this.connection.getDevice();
            device.setMeshName(meshName);
            device.setPassword(meshPass);
            device.setLongTermKey(longTermKey);

            String versionStr = version == null ? null : new String(version);
            device.parseVersion(versionStr);

        } catch (Exception e) {
            Log.e(LOG_TAG, String.valueOf(e.getMessage()));
            // An OperationException passes through unchanged; any other exception is logged and
            // replaced with ErrorCode.UNKNOWN.
            if (e instanceof OperationException) {
                throw (OperationException) e;
            }
            throw new OperationException(ErrorCode.UNKNOWN);
        }

    }

    @Override
    public Boolean authenticate() throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        BleDevice device = this.connection.getDevice();
        boolean login = false;

        // The shared key is mesh name XOR password, byte by byte; both need at least 16 bytes.
        byte[] key = new byte[16];
        for (int i = 0; i < 16; i++) {
            key[i] = (byte) (device.getMeshName()[i] ^ device.getPassword()[i]);
        }

        SecureRandom r = new SecureRandom();
        byte[] rand = new byte[8];
        r.nextBytes(rand);
        // randA is 8 random bytes, zero-padded to 16 before encryption.
        byte[] prand = new byte[16];
        System.arraycopy(rand, 0, prand, 0, 8);

        byte[] ede = AES.encrypt(prand, key);
        // The request frame holds the opcode in byte 0, randA in bytes 1 to 8 and ciphertext bytes
        // 8 to 15 in bytes 9 to 16; that tail is then reversed.
        byte[] confirm = new byte[17];
        confirm[0] = Opcode.BLE_GATT_OP_PAIR_ENC_REQ.getValue();
        System.arraycopy(rand, 0, confirm, 1, 8);
        System.arraycopy(ede, 8, confirm, 9, 8);
        ByteArrays.reverseRange(confirm, 9, 16);

        this.connection.write(UuidInformation.TELINK_CHARACTERISTIC_PAIR.getUuid(), confirm, true);

        sleep(200);


        byte[] result = this.connection.read(UuidInformation.TELINK_CHARACTERISTIC_PAIR.getUuid());

        // A reply starting with the failure opcode ends the login. Otherwise bytes 1 to 8 are
        // randB and bytes 1 to 16 are the device's confirmation, so randB is also the first half
        // of the confirmation.
        if (result[0] == Opcode.BLE_GATT_OP_PAIR_ENC_FAIL.getValue()) {
            Log.i(LOG_TAG, "encryption is not correct");
        } else {
            byte[] ede_b = new byte[16];
            byte[] ran_b = new byte[8];
            System.arraycopy(result, 1, ede_b, 0, 16);
            System.arraycopy(result, 1, ran_b, 0, 8);

            // A confirmation mismatch leaves sessionKey null, which later makes setCredentials
            // throw LOGOUT.
            sessionKey = this.computeSessionKey(device.getMeshName(),
                    device.getPassword(),
                    rand,
                    ran_b,
                    ede_b);


            if (sessionKey != null) {
                login = true;

            } else {
                Log.i(LOG_TAG, "sessionKey invalid");
            }
        }

        Log.i(LOG_TAG, "login status " + login);

        // A failed login disconnects; on success, connect is called on the controller before
        // returning true.
        if (!login) {
            this.connection.disconnect();
        } else {
            this.connection.connect();
        }
        return login;
    }

    /**
     * vendor gatt onNotify
     *
     * @param UUID the UUID of onNotify
     * @param data the data of the notify
     */
    @Override
    public void onNotification(UUID UUID, byte[] data) {

        Log.i(LOG_TAG, " onReceive " + ByteUtils.bytesToHexString(data));
        // Dispatch uses the same lock as addListener and removeListener and is skipped while the
        // connection is down.
        synchronized (this) {
            if (!this.connection.isConnected()) {
                return;
            }
            // The nonce is the first three MAC bytes followed by the first five bytes of the
            // received packet.
            byte[] nonce = copyPrefix(this.connection.getDevice().getMacAddress());
            System.arraycopy(data, 0, nonce, 3, 5);
            byte[] rawData = com.telink.crypto.AES.decryptPacket(sessionKey, nonce, data);
            if (rawData.length < 20) {
                return;
            }
            // The decrypted layout mirrors sendCommand: opcode at byte 7, vendor id big-endian in
            // bytes 8 to 9, address low byte first in bytes 3 to 4, and 10 parameter bytes from
            // byte 10; packets from another vendor id are ignored.
            int opcode = (rawData[7] & 0xff);
            int vendorId = ((rawData[8] & 0xFF) << 8) + (rawData[9] & 0xFF);
            Log.i(LOG_TAG, " opcode : " + Integer.toHexString(opcode));
            if (vendorId != Manufacture.getDefault().getVendorId()) {
                return;
            }
            int dest_adr = (rawData[3] & 0xFF) + ((rawData[4] & 0xFF) << 8);
            byte[] par = new byte[10];
            System.arraycopy(rawData, 10, par, 0, 10);
            NotificationInfo notificationInfo = new NotificationInfo();
            notificationInfo.opcode = opcode;
            notificationInfo.address = dest_adr;
            notificationInfo.params = par;

            // Opcodes with no matching Opcode value, or with no registered listeners, are dropped.
            Opcode operationCode =  Opcode.fromValue((byte) opcode);
            if (operationCode != null) {
                List<NotificationListener> listeners = listenersByOpcode.get(operationCode);
                if (listeners != null) {
                    for (NotificationListener listener : listeners) {
                        listener.onNotify(notificationInfo);
                    }
                }
            }
        }
    }


    @Override
    public boolean verify(byte[] lightPwd, byte[] new_meshname, byte[] new_meshpwd)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {


        UuidInformation pairChar = UuidInformation.TELINK_CHARACTERISTIC_PAIR;

        byte[] pairCheck = this.connection.read(pairChar.getUuid());
        Log.i(LOG_TAG, " pairCheck " + ByteUtils.bytesToHexString(pairCheck));
        // The device must answer with a confirmation frame whose byte 0 is the confirm opcode;
        // otherwise the result is false.
        if (pairCheck[0] == Opcode.BLE_GATT_OP_PAIR_CONFIRM.getValue()) {

            // The expected value is the session-key encryption of lightPwd XOR new name XOR new
            // password, reversed, and it must equal bytes 1 to 16 of the frame; all three inputs
            // need 16 bytes.
            byte[] data = new byte[16];
            for (int i = 0; i < 16; i++) {
                data[i] = (byte) (lightPwd[i] ^ new_meshname[i] ^ new_meshpwd[i]);
            }
            byte[] sk = ByteArrays.reversedCopy(AES.encrypt(sessionKey, data));

            byte[] sk1 = new byte[16];

            System.arraycopy(pairCheck, 1, sk1, 0, 16);

            Log.i(LOG_TAG, " sk " + ByteUtils.bytesToHexString(sk) + " sk1 " + ByteUtils.bytesToHexString(sk1));
            if (!ByteArrays.contentEquals(sk, sk1)) {
                Log.e(LOG_TAG, "set mesh failure");
                return false;
            } else return true;
        } else return false;

    }

    /**
     * set the mesh address of the node, retrying until the node acknowledges it
     *
     * @param count the mesh address
     */
    @Override
    public void setRetryCount(int count) {
        Log.i(LOG_TAG, " mesh address " + count);
        // Any notification carrying the E1 opcode counts as an acknowledgement; its contents are
        // only logged.
        NotificationParser<Boolean> verifyParser = new NotificationParser<Boolean>() {
            @Override
            public byte getOpcode() {
                return Opcode.BLE_GATT_OP_CTRL_E1.getValue();
            }

            @Override
            public Boolean parse(NotificationInfo info) {
                Log.i(LOG_TAG, info.toString() + " parse ");
                return true;
            }
        };

        // The address is sent as two bytes, low byte first, e.g. count 0x0102 gives {0x02, 0x01}.
        byte[] meshId = {(byte) (count & 0xFF), (byte) ((count >> 8) & 0xFF)};
        byte cmd = Opcode.BLE_GATT_OP_CTRL_E0.getValue();
        Boolean success;

        // Each step resends until a reply parses to true; a null result just triggers another
        // send.
        do {
            success = this.sendCommandAndWait(verifyParser, cmd, 0, meshId);
        } while (success == null || !success);

        // After the address is acknowledged, 0xFFFF is sent and acknowledged the same way, and
        // only then is the address stored on the device.
        byte[] data_1 = {(byte) 0xFF, (byte) 0xFF};

        do {
            success = this.sendCommandAndWait(verifyParser, cmd, 0, data_1);
        } while (success == null || !success);

        this.connection.getDevice().setMeshAddress(count);
    }


    /** send a command and wait for a specific result using the given Parser, with a timeout of 10000 */
    public <T> T sendCommandAndWait(NotificationParser<T> parser, byte opcode, int destination, byte[] params) {

        // The listener waits on the parser's opcode, not on the opcode being sent.
        Opcode operationCode = Opcode.fromValue(parser.getOpcode());

        NotificationReceiver<T> notificationReceiver = new NotificationReceiver<>(parser);

        // Registering before the write means a fast reply is not missed; while disconnected,
        // nothing is registered.
        addListener( operationCode, notificationReceiver);

        sendCommand( opcode, destination, params);
        T event = notificationReceiver.waitForNotification(10000);
        // The listener is removed whatever the outcome, so waits that end without a reply don't
        // leave listeners behind.
        removeListener(operationCode, notificationReceiver);

        return event;
    }

    /** send command for the given destination */
    public Boolean sendCommand( byte opcode, int destination, byte[] params) {
        // Plaintext frame: sequence low byte first in bytes 0 to 2, two zero bytes, destination
        // low byte first in bytes 5 to 6, opcode with its top two bits set (0x20 becomes 0xE0),
        // vendor id big-endian in bytes 8 to 9, and params from byte 10; params longer than 10
        // bytes make the copy throw.
        int sno = this.nextSequence();
        byte[] data = new byte[20];
        data[0] = (byte) (sno & 0xFF);
        data[1] = (byte) ((sno >> 8) & 0xFF);
        data[2] = (byte) ((sno >> 16) & 0xFF);
        data[3] = (byte) (0);
        data[4] = (byte) (0);
        data[5] = (byte) (destination & 0xFF);
        data[6] = (byte) ((destination >> 8) & 0xFF);
        data[7] = (byte) (opcode | 0xC0);
        int vendorId = Manufacture.getDefault().getVendorId();
        data[8] = (byte) ((vendorId >> 8) & 0xFF);
        data[9] = (byte) (vendorId & 0xFF);
        if (params != null) {
            System.arraycopy(params, 0, data, 10, params.length);
        }


        /* nonce from the device MAC and the current sequence number */
        byte[] nonce = buildIv(this.connection.getDevice().getMacAddress(), this.sequenceNumber);
        byte[] sendData = AES.encryptPacket(sessionKey, nonce, data);

        this.connection.write(UuidInformation.TELINK_CHARACTERISTIC_COMMAND.getUuid(), sendData, true);


        // Returns true once the write call returns, without waiting for any reply.
        return true;
    }


    /** add listener for notification */
    public void addListener(Opcode opcode, NotificationListener listener) {
        synchronized (this) {
            if (!this.connection.isConnected()) {
                return;
            }
            List<NotificationListener> listeners = listenersByOpcode.get(opcode);
            if (listeners == null) {
                listeners = new LinkedList<>();
                listenersByOpcode.put(opcode, listeners);
            }

            listeners.add(listener);
        }
    }

    /** remove listener for notification */
    public void removeListener(Opcode opcode, NotificationListener listener) {
        synchronized (this) {
            if (!this.connection.isConnected()) {
                return;
            }
            List<NotificationListener> listeners = listenersByOpcode.get(opcode);
            if (listeners != null) {
                // Removes every entry equal to the listener, not just the first.
                Iterator<NotificationListener> iter = listeners.iterator();
                while (iter.hasNext()) {
                    NotificationListener item = iter.next();
                    if (item.equals(listener)) {
                        iter.remove();
                    }
                }
            }
        }
    }

    /**
     * Builds an 8-byte buffer holding the first three input bytes followed by zeros; the input
     * needs at least three bytes.
     */
    private byte[] copyPrefix(byte[] bytes){
        return new byte[] {bytes[0], bytes[1], bytes[2], 0, 0, 0, 0, 0};
    }
}
