// Stand-in for one Telink mesh light (hardware): the GATT side of the login (pair characteristic), the
// encrypted command/notification characteristics, and the light's state: power, brightness, colour or
// white, effect or custom colour mode, groups, timers, scene slots, clock, firmware and settings (PIR, bead count,
// wiring, power-on state). Each command gets the notification such a light sends; a logged-in node also reports
// the lights of its mesh that it no longer hears as offline.
package standin.mesh;

import com.telink.bluetooth.light.Manufacture;
import com.telink.crypto.AES;
import com.telink.util.ByteArrays;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StandInLight {

    /** Receives the encrypted notification packets of the node a client is logged in to. */
    public interface Link {
        void onNotify(byte[] packet);
    }

    /** One plain notification: source address, opcode and ten parameter bytes. */
    static class Answer {
        final int source;
        final int opcode;
        final byte[] params = new byte[10];

        Answer(int source, int opcode, byte... params) {
            this.source = source;
            this.opcode = opcode;
            System.arraycopy(params, 0, this.params, 0, Math.min(10, params.length));
        }
    }

    private byte[] meshName;
    private byte[] password;
    private byte[] longTermKey = new byte[16];
    private int address;
    private final byte[] mac;

    // light state
    public boolean power = true;
    public int brightness = 100;
    public int mode = 1;
    public int red = 255, green = 255, blue = 255;
    public int temperature = 50;
    // effect (0xED) read back with item 3, or a strip's function mode read back with items 0xA4 and 0xA5
    public int effect, speed;
    public boolean stripFunction;
    // custom colour mode (0xCB): transition type (2 bits) and speed (6 bits), then 16 colour codes of 4 bits
    public final byte[] customMode = new byte[9];
    public final List<Integer> groups = new ArrayList<>();
    public final byte[][] timers = new byte[8][];
    public final Map<Integer, byte[]> scenes = new HashMap<>();
    private long clockOffset;
    // settings read back through 0xEA: PIR (0xCC), bead count (0xF8), wiring (0xF6), power-on state per channel (0xCD)
    public final byte[] pir = new byte[9];
    public int beads;
    public int stripMode;
    public int wiring, colourOrder;
    public final int[] powerOnStates = new int[5];
    // a switch's cycle timer per channel (0xF1), read back with item 8
    public final byte[][] cycles = new byte[4][9];
    // a switch's delay timer per slot (0xF0), read back with item 7
    public final byte[][] delays = new byte[8][9];
    // firmware: big version and revision, the image taken and the one being received (16 bytes a packet)
    public int version = 0;
    public int revision = 0x0040;
    private byte[] image;
    private java.io.ByteArrayOutputStream incoming;
    private int incomingCount;

    // link state
    private byte[] sessionKey;
    private byte[] pairValue = {0};
    private byte[] newName, newPassword;
    private Link link;
    private int sequence;
    // as a logged-in node: when each light of the mesh was last heard, by address (the client's clock)
    private final Map<Integer, Long> heard = new HashMap<>();

    StandInLight(String meshName, String password, int address) {
        this.meshName = text(meshName);
        this.password = text(password);
        this.address = address;
        // on air in reverse: Android shows this light as A4:C1:38:00:<address high>:<address low>
        this.mac = new byte[]{(byte) address, (byte) (address >> 8), 0x00, 0x38, (byte) 0xC1, (byte) 0xA4};
    }

    private static byte[] text(String value) {
        byte[] result = new byte[16];
        byte[] bytes = value.getBytes();
        System.arraycopy(bytes, 0, result, 0, Math.min(16, bytes.length));
        return result;
    }

    public String getMeshName() {
        return new String(meshName).trim();
    }

    public int getAddress() {
        return address;
    }

    /** The MAC in on-air byte order (the reverse of the text form). */
    public byte[] getMac() {
        return mac.clone();
    }

    boolean isAddressedBy(int destination) {
        return destination == 0xFFFF || destination == address
                || ((destination & 0x8000) != 0 && groups.contains(destination & 0xFF));
    }

    // ---- pair characteristic ----

    public synchronized void writePair(byte[] value) {
        try {
            byte[] secret = new byte[16];
            for (int i = 0; i < 16; i++) secret[i] = (byte) (meshName[i] ^ password[i]);
            switch (value[0]) {
                case 0x0C: { // login request: randA and the client's proof
                    byte[] randA = new byte[16];
                    System.arraycopy(value, 1, randA, 0, 8);
                    byte[] proof = AES.encrypt(randA, secret);
                    for (int i = 0; i < 8; i++) {
                        if (proof[15 - i] != value[9 + i]) {
                            sessionKey = null;
                            pairValue = new byte[]{0x0E};
                            return;
                        }
                    }
                    byte[] randB = new byte[16];
                    byte[] rand = new byte[8];
                    new SecureRandom().nextBytes(rand);
                    System.arraycopy(rand, 0, randB, 0, 8);
                    byte[] ownProof = AES.encrypt(randB, secret);
                    pairValue = new byte[17];
                    pairValue[0] = 0x0D;
                    System.arraycopy(rand, 0, pairValue, 1, 8);
                    for (int i = 0; i < 8; i++) pairValue[9 + i] = ownProof[15 - i];
                    byte[] both = new byte[16];
                    System.arraycopy(value, 1, both, 0, 8);
                    System.arraycopy(rand, 0, both, 8, 8);
                    sessionKey = ByteArrays.reversedCopy(AES.encrypt(secret, both));
                    sequence = 0;
                    return;
                }
                case 0x04: // new mesh name
                    newName = unwrap(value);
                    return;
                case 0x05: // new password
                    newPassword = unwrap(value);
                    return;
                case 0x06: { // long-term key: the new name and password take effect
                    longTermKey = unwrap(value);
                    if (newName == null || newPassword == null) return;
                    byte[] check = new byte[16];
                    for (int i = 0; i < 16; i++) check[i] = (byte) (newName[i] ^ newPassword[i] ^ longTermKey[i]);
                    pairValue = new byte[17];
                    pairValue[0] = 0x07;
                    System.arraycopy(ByteArrays.reversedCopy(AES.encrypt(sessionKey, check)), 0, pairValue, 1, 16);
                    meshName = newName;
                    password = newPassword;
                    return;
                }
                default:
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] unwrap(byte[] value) throws Exception {
        byte[] data = new byte[16];
        System.arraycopy(value, 1, data, 0, 16);
        return AES.decrypt(sessionKey, ByteArrays.reversedCopy(data));
    }

    public synchronized byte[] readPair() {
        return pairValue.clone();
    }

    // ---- command / notify characteristics ----

    /** A logged-in client listens; the node reports the status of every light of its mesh. */
    public synchronized void attach(Link link) {
        this.link = link;
        List<StandInLight> all = StandInMesh.find(getMeshName());
        for (StandInLight light : all) heard.putIfAbsent(light.address, 0L); // heard now: the next listen dates it
        for (int i = 0; i < all.size(); i += 2) {
            byte[] params = new byte[10];
            System.arraycopy(all.get(i).statusRecord(), 0, params, 0, 5);
            if (i + 1 < all.size()) System.arraycopy(all.get(i + 1).statusRecord(), 0, params, 5, 5);
            notify(new Answer(all.get(i).address, 0xDC, params));
        }
    }

    public void detach() {
        link = null;
        sessionKey = null;
    }

    /** The node hears the lights of its mesh: one not heard for timeout ms is reported offline, one heard anew online. */
    public synchronized void listen(long now, long timeout) {
        for (StandInLight light : StandInMesh.find(getMeshName())) {
            if (heard.put(light.address, now) == null) notify(light.status());
        }
        for (Iterator<Map.Entry<Integer, Long>> i = heard.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry<Integer, Long> light = i.next();
            if (now - light.getValue() < timeout) continue;
            notify(new Answer(light.getKey(), 0xDC, (byte) (int) light.getKey(), (byte) 0));
            i.remove();
        }
    }

    /** Reports this light's status through each node of its mesh that a client is logged in to. */
    private void report() {
        for (StandInLight node : StandInMesh.find(getMeshName())) node.notify(status());
    }

    /** An encrypted command packet written by the logged-in client. */
    public void writeCommand(byte[] packet) {
        if (sessionKey == null) return;
        byte[] nonce = {mac[0], mac[1], mac[2], mac[3], 1, packet[0], packet[1], packet[2]};
        byte[] plain = AES.decryptCommand(sessionKey, nonce, packet);
        if (plain.length < 20) return;
        int destination = (plain[5] & 0xFF) | ((plain[6] & 0xFF) << 8);
        byte[] params = new byte[10];
        System.arraycopy(plain, 10, params, 0, 10);
        for (Answer answer : StandInMesh.relay(this, plain[7] & 0xFF, destination, params)) {
            notify(answer);
        }
    }

    private void notify(Answer answer) {
        Link target = link;
        if (target == null || sessionKey == null) return;
        int sno = ++sequence;
        byte[] packet = new byte[20];
        packet[0] = (byte) sno;
        packet[1] = (byte) (sno >> 8);
        packet[2] = (byte) (sno >> 16);
        packet[3] = (byte) answer.source;
        packet[4] = (byte) (answer.source >> 8);
        packet[7] = (byte) answer.opcode;
        int vendorId = Manufacture.getDefault().getVendorId();
        packet[8] = (byte) (vendorId >> 8);
        packet[9] = (byte) vendorId;
        System.arraycopy(answer.params, 0, packet, 10, 10);
        byte[] nonce = {mac[0], mac[1], mac[2], packet[0], packet[1], packet[2], packet[3], packet[4]};
        target.onNotify(AES.encryptNotification(sessionKey, nonce, packet));
    }

    // ---- firmware ----

    /** CRC-16 (polynomial 0xA001, start 0xFFFF) of the first length bytes. */
    public static int crc16(byte[] data, int length) {
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
        }
        return crc;
    }

    /**
     * A write to the OTA characteristic: [0xFF, 0xFF, count low, count high] starts an image of count packets, then
     * each packet [index low, index high, 16 bytes, CRC-16 low, high] must come in order with a good CRC. Progress
     * goes out each tenth as 0xC8 [4, percent], the end as 0xC8 [3, 0] once the last packet is in (the image's first
     * three bytes give the new big version and revision) or [3, 1] at a lost or damaged packet.
     */
    public synchronized void writeOta(byte[] packet) {
        int index = (packet[0] & 0xFF) | ((packet[1] & 0xFF) << 8);
        if (index == 0xFFFF) {
            incomingCount = (packet[2] & 0xFF) | ((packet[3] & 0xFF) << 8);
            incoming = new java.io.ByteArrayOutputStream();
            return;
        }
        if (incoming == null) return;
        if (index != incoming.size() / 16 || crc16(packet, 18) != ((packet[18] & 0xFF) | ((packet[19] & 0xFF) << 8))) {
            incoming = null;
            notify(new Answer(address, 0xC8, (byte) 3, (byte) 1));
            return;
        }
        incoming.write(packet, 2, 16);
        if (index + 1 < incomingCount) {
            if ((index + 1) * 10 / incomingCount != index * 10 / incomingCount) {
                notify(new Answer(address, 0xC8, (byte) 4, (byte) ((index + 1) * 100 / incomingCount)));
            }
            return;
        }
        take(incoming.toByteArray());
        incoming = null;
        notify(new Answer(address, 0xC8, (byte) 3, (byte) 0));
    }

    private synchronized void take(byte[] firmware) {
        image = firmware;
        version = firmware[0] & 0xFF;
        revision = ((firmware[1] & 0xFF) << 8) | (firmware[2] & 0xFF);
    }

    /** Hands the image on to the lights of the mesh with an older revision: progress 0xC8 [4, percent] up to 100. */
    private List<Answer> relayImage() {
        List<Answer> answers = new ArrayList<>();
        if (image == null) {
            answers.add(new Answer(address, 0xC8, (byte) 3, (byte) 1));
            return answers;
        }
        List<StandInLight> older = new ArrayList<>();
        for (StandInLight light : StandInMesh.find(getMeshName())) {
            if (light.revision < revision) older.add(light);
        }
        for (int i = 0; i < older.size(); i++) {
            older.get(i).take(image);
            answers.add(new Answer(address, 0xC8, (byte) 4, (byte) ((i + 1) * 100 / older.size())));
        }
        if (older.isEmpty()) answers.add(new Answer(address, 0xC8, (byte) 4, (byte) 100));
        return answers;
    }

    // ---- the light ----

    /** The light's five-byte status record: address, online, brightness, mode and saturation, hue or white. */
    byte[] statusRecord() {
        int value;
        int saturation = 0;
        if (mode == 0) {
            int max = Math.max(red, Math.max(green, blue));
            int min = Math.min(red, Math.min(green, blue));
            float hue = 0;
            if (max != min) {
                float d = max - min;
                if (max == red) hue = ((green - blue) / d + 6) % 6;
                else if (max == green) hue = (blue - red) / d + 2;
                else hue = (red - green) / d + 4;
            }
            value = Math.round(hue / 6 * 255);
            saturation = max == 0 ? 0 : Math.round((max - min) * 63f / max);
        } else {
            value = temperature;
        }
        return new byte[]{(byte) address, 1, (byte) (power ? brightness : 0), (byte) ((mode << 6) | saturation), (byte) value};
    }

    private Answer status() {
        return new Answer(address, 0xDC, statusRecord());
    }

    private Answer groupList() {
        byte[] params = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
        for (int i = 0; i < groups.size() && i < 8; i++) params[i] = (byte) (int) groups.get(i);
        return new Answer(address, 0xD4, params);
    }

    synchronized List<Answer> handle(int opcode, byte[] p) {
        List<Answer> answers = new ArrayList<>();
        switch (opcode) {
            case 0xD0: // power, brightness, white, colour or mode: [type, sub-command, values...]
            case 0xCA:
            case 0xE2:
                switch (p[1] & 0xFF) {
                    case 1: { // [type, 1, on, 0, 0, 0, 0, delay in tenths of a second (low, high)]
                        int delay = (p[7] & 0xFF) | ((p[8] & 0xFF) << 8);
                        boolean on = p[2] != 0;
                        if (delay == 0) {
                            power = on;
                            break;
                        }
                        new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(() -> {
                            synchronized (this) {
                                power = on;
                            }
                            report();
                        }, delay * 100L);
                        return answers;
                    }
                    case 99:
                        power = p[2] != 0;
                        break;
                    case 97:
                        brightness = Math.round((p[2] & 0xFF) * 100 / 255f);
                        power = brightness > 0;
                        break;
                    case 96:
                        mode = 0;
                        red = p[2] & 0xFF;
                        green = p[3] & 0xFF;
                        blue = p[4] & 0xFF;
                        break;
                    case 2: // brightness of the effect or custom mode: [type, 2, brightness]
                        mode = 2;
                        brightness = Math.min(100, p[2] & 0xFF);
                        break;
                    case 98: // white: [type, 98, temperature, brightness]
                        mode = 1;
                        temperature = Math.min(100, p[2] & 0xFF);
                        brightness = Math.min(100, p[3] & 0xFF);
                        break;
                    default:
                        return answers;
                }
                answers.add(status());
                break;
            case 0xF6: // wiring: [type, 2, wiring type, colour order]
                wiring = p[2] & 0xFF;
                colourOrder = p[3] & 0xFF;
                break;
            case 0xCC: // PIR settings: [type, the settings read back with item 4]
                System.arraycopy(p, 1, pir, 0, 9);
                break;
            case 0xF7: // strip mode: [type, mode, fore RGB, back RGB, speed, direction]
                stripMode = p[1] & 0xFF;
                stripFunction = false;
                break;
            case 0xF8: // bead count: [type, count high, count low]
                beads = ((p[1] & 0xFF) << 8) | (p[2] & 0xFF);
                break;
            case 0xCD: // power-on state: [channel 1-4 or 0xFF for all, state]
                for (int channel = 1; channel <= 4; channel++) {
                    if ((p[0] & 0xFF) == 0xFF || (p[0] & 0xFF) == channel) powerOnStates[channel] = p[1] & 0xFF;
                }
                break;
            case 0xF1: // cycle timer: [channel/enabled/actions, date, time, period, follow-up]
                System.arraycopy(p, 0, cycles[(p[0] >> 6) & 3], 0, 9);
                break;
            case 0xED: // effect: [type, effect, speed 255 (slowest) to 1, brightness]; a strip's: [type, mode, 6 items, light, speed]
                mode = 2;
                effect = p[1] & 0xFF;
                stripFunction = p[8] != 0 || p[9] != 0;
                speed = stripFunction ? p[9] & 0xFF : Math.round((255 - (p[2] & 0xFF)) * 100 / 254f);
                brightness = Math.min(100, p[stripFunction ? 8 : 3] & 0xFF);
                answers.add(status());
                break;
            case 0xCB: // custom colour mode: [type, transition and speed, 16 colour codes]
                mode = 2;
                effect = 0;
                System.arraycopy(p, 1, customMode, 0, 9);
                answers.add(status());
                break;
            case 0xF0: // delay timer: [slot/type, date, time, channels, second]
                System.arraycopy(p, 0, delays[(p[0] >> 4) & 7], 0, 9);
                break;
            case 0xCE: // power of a two-state light: [type, 1 on / 2 off]
                power = p[1] == 1;
                answers.add(status());
                break;
            case 0xDA: // status request
                answers.add(status());
                break;
            case 0xD7: { // group change: [1 add / 0 remove, group low, group high]
                Integer group = p[1] & 0xFF;
                if (p[0] == 1 && !groups.contains(group) && groups.size() < 8) groups.add(group);
                if (p[0] == 0) groups.remove(group);
                answers.add(groupList());
                break;
            }
            case 0xDD: // group request
                answers.add(groupList());
                break;
            case 0xE0: { // set mesh address: [low, high]; 0xFFFF only asks for the address
                int next = (p[0] & 0xFF) | ((p[1] & 0xFF) << 8);
                if (next != 0xFFFF) address = next;
                answers.add(new Answer(address, 0xE1, (byte) address, (byte) (address >> 8),
                        mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]));
                break;
            }
            case 0xE4: { // set clock: [year low, year high, month, day, hour, minute, second]
                Calendar set = Calendar.getInstance();
                set.set((p[0] & 0xFF) | ((p[1] & 0xFF) << 8), (p[2] & 0xFF) - 1, p[3] & 0xFF, p[4] & 0xFF, p[5] & 0xFF, p[6] & 0xFF);
                clockOffset = set.getTimeInMillis() - System.currentTimeMillis();
                break;
            }
            case 0xE8: { // clock request
                Calendar now = Calendar.getInstance();
                now.setTimeInMillis(System.currentTimeMillis() + clockOffset);
                int year = now.get(Calendar.YEAR);
                answers.add(new Answer(address, 0xE9, (byte) year, (byte) (year >> 8), (byte) (now.get(Calendar.MONTH) + 1),
                        (byte) now.get(Calendar.DAY_OF_MONTH), (byte) now.get(Calendar.HOUR_OF_DAY),
                        (byte) now.get(Calendar.MINUTE), (byte) now.get(Calendar.SECOND)));
                break;
            }
            case 0xF2: { // timer slot: [type, mode/enable/slot, hour, minute, week, values..., fade]
                byte[] timer = p.clone();
                timer[0] = 1;
                timers[p[1] & 7] = timer;
                break;
            }
            case 0xFA: // scene slot: [scene, opcode, 8 values]
                scenes.put(p[0] & 0xFF, java.util.Arrays.copyOfRange(p, 1, 10));
                break;
            case 0xFB: // remove scene: [scene]
                scenes.remove(p[0] & 0xFF);
                break;
            case 0xFC: { // recall scene: [scene]
                byte[] scene = scenes.get(p[0] & 0xFF);
                if (scene != null) {
                    byte[] params = new byte[10];
                    System.arraycopy(scene, 1, params, 1, 8);
                    answers.addAll(handle(scene[0] & 0xFF, params));
                }
                break;
            }
            case 0xEA: // user request: [type, item]
                answers.addAll(answerRequest(p));
                break;
            case 0xC6: // mesh firmware update: this node hands its image on
                answers.addAll(relayImage());
                break;
            default:
        }
        return answers;
    }

    private List<Answer> answerRequest(byte[] p) {
        List<Answer> answers = new ArrayList<>();
        int level = Math.round((power ? brightness : 0) * 2.55f);
        switch (p[0] & 0xFF) {
            case 0x01: {
                byte[] timer = timers[p[1] & 7];
                // an empty slot answers with its number only
                answers.add(new Answer(address, 0xEB, timer != null ? timer : new byte[]{1, (byte) (p[1] & 7)}));
                break;
            }
            case 0x03: // the effect number while one runs (else 0), colour, warm and cold white levels, inverted level, speed
                answers.add(new Answer(address, 0xEB, (byte) 3, (byte) (mode == 2 ? effect : 0), (byte) red, (byte) green, (byte) blue,
                        (byte) Math.round(level * (100 - temperature) / 100f), (byte) Math.round(level * temperature / 100f),
                        (byte) (255 - level), (byte) speed));
                break;
            case 0xA2:
                answers.add(new Answer(address, 0xEB, (byte) 0xA2, (byte) ((power ? 0x80 : 0) | mode), (byte) red, (byte) green,
                        (byte) blue, (byte) temperature, (byte) (100 - temperature), (byte) (power ? brightness : 0), (byte) 0));
                break;
            case 0xA5: // in a strip's function mode byte 1 is its light
                answers.add(new Answer(address, 0xEB, (byte) 0xA5, (byte) (stripFunction ? brightness : mode), (byte) red, (byte) green, (byte) blue,
                        (byte) temperature, (byte) (100 - temperature), (byte) 0, (byte) (power ? brightness : 0)));
                break;
            case 0x02: // raw status: version, revision, wiring type, colour order, power-on state
                answers.add(new Answer(address, 0xEB, (byte) 2, (byte) version, (byte) (revision >> 8), (byte) revision,
                        (byte) wiring, (byte) colourOrder, (byte) powerOnStates[1]));
                break;
            case 0x04: {
                byte[] params = new byte[10];
                params[0] = 4;
                System.arraycopy(pir, 0, params, 1, 9);
                answers.add(new Answer(address, 0xEB, params));
                break;
            }
            case 0x07: // a delay timer by slot, a cycle timer by channel
            case 0x08: {
                byte[] params = new byte[10];
                params[0] = p[0];
                System.arraycopy(p[0] == 7 ? delays[p[1] & 7] : cycles[p[1] & 3], 0, params, 1, 9);
                answers.add(new Answer(address, 0xEB, params));
                break;
            }
            case 0x06:
                answers.add(new Answer(address, 0xEB, (byte) 6, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) powerOnStates[1],
                        (byte) powerOnStates[2], (byte) powerOnStates[3], (byte) powerOnStates[4]));
                break;
            case 0xA4: // strip settings: 0x25 in a function mode with its mode and speed, the bead count in bytes 8-9
                answers.add(new Answer(address, 0xEB, (byte) 0xA4, (byte) 0, (byte) 0, (byte) (stripFunction ? 0x25 : 0), (byte) effect,
                        (byte) speed, (byte) 0, (byte) 0, (byte) (beads >> 8), (byte) beads));
                break;
            case 0x0E: {
                byte[] scene = scenes.get(p[1] & 0xFF);
                if (scene != null) {
                    byte[] params = new byte[10];
                    params[0] = 0x0E;
                    System.arraycopy(scene, 0, params, 1, 9);
                    answers.add(new Answer(address, 0xEB, params));
                }
                break;
            }
            default:
        }
        return answers;
    }
}
