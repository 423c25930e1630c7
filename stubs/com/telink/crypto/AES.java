// Stand-in for the Telink BLE mesh SDK's cipher (com.telink.crypto.AES): AES-128 with the mesh's byte
// order (key, block and result reversed) and the mesh packet cipher, a 2-byte CBC-MAC plus AES-CTR.
// Commands: MIC at bytes 3-4, cipher over 5..end. Notifications: MIC at 5-6, cipher over 7..end.
// The stand-in mesh (com.telink.bluetooth.mesh) uses the same code for the light's side.
package com.telink.crypto;

import com.telink.util.ByteArrays;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class AES {

    private AES() {
    }

    /** One AES-128 block; key and data (16 bytes each) are read reversed and the result is reversed. */
    public static byte[] encrypt(byte[] key, byte[] data)
            throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(ByteArrays.reversedCopy(key), "AES"));
        return ByteArrays.reversedCopy(cipher.doFinal(ByteArrays.reversedCopy(data)));
    }

    /** The light's side: the inverse of encrypt. */
    public static byte[] decrypt(byte[] key, byte[] data)
            throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(ByteArrays.reversedCopy(key), "AES"));
        return ByteArrays.reversedCopy(cipher.doFinal(ByteArrays.reversedCopy(data)));
    }

    /** Encrypts a command packet (sequence 0-2, MIC 3-4, payload 5..) with the session key. */
    public static byte[] encryptPacket(byte[] sessionKey, byte[] nonce, byte[] packet) {
        return crypt(sessionKey, nonce, packet, 3, true);
    }

    /** Decrypts a notification packet (MIC 5-6, payload 7..); an empty array when the MIC is wrong. */
    public static byte[] decryptPacket(byte[] sessionKey, byte[] nonce, byte[] packet) {
        return crypt(sessionKey, nonce, packet, 5, false);
    }

    /** The light's side: encrypts a notification packet. */
    public static byte[] encryptNotification(byte[] sessionKey, byte[] nonce, byte[] packet) {
        return crypt(sessionKey, nonce, packet, 5, true);
    }

    /** The light's side: decrypts a command packet; an empty array when the MIC is wrong. */
    public static byte[] decryptCommand(byte[] sessionKey, byte[] nonce, byte[] packet) {
        return crypt(sessionKey, nonce, packet, 3, false);
    }

    private static byte[] crypt(byte[] key, byte[] nonce, byte[] packet, int micAt, boolean encrypt) {
        try {
            byte[] out = packet.clone();
            int dataAt = micAt + 2;
            if (encrypt) {
                byte[] mic = mic(key, nonce, out, dataAt);
                out[micAt] = mic[0];
                out[micAt + 1] = mic[1];
                ctr(key, nonce, out, dataAt);
            } else {
                if (packet.length <= dataAt) return new byte[0];
                ctr(key, nonce, out, dataAt);
                byte[] mic = mic(key, nonce, out, dataAt);
                if (mic[0] != out[micAt] || mic[1] != out[micAt + 1]) return new byte[0];
            }
            return out;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** CBC-MAC over packet[from..] started from a block of nonce and length. */
    private static byte[] mic(byte[] key, byte[] nonce, byte[] packet, int from) throws Exception {
        int length = packet.length - from;
        byte[] block = new byte[16];
        System.arraycopy(nonce, 0, block, 0, 8);
        block[8] = (byte) length;
        block = encrypt(key, block);
        for (int i = 0; i < length; i++) {
            block[i % 16] ^= packet[from + i];
            if (i % 16 == 15 || i == length - 1) {
                block = encrypt(key, block);
            }
        }
        return block;
    }

    /** XORs packet[from..] with the key stream of counter blocks (counter, nonce). */
    private static void ctr(byte[] key, byte[] nonce, byte[] packet, int from) throws Exception {
        byte[] stream = null;
        for (int i = 0; from + i < packet.length; i++) {
            if (i % 16 == 0) {
                byte[] counter = new byte[16];
                counter[0] = (byte) (i / 16 + 1);
                System.arraycopy(nonce, 0, counter, 1, 8);
                stream = encrypt(key, counter);
            }
            packet[from + i] ^= stream[i % 16];
        }
    }
}
