/*
 * Decodes opcode-EB notifications whose first param byte names the payload type. parse hands the
 * params and mesh address to parseNotification, which picks one static decoder per type. Each
 * decoder reads fixed offsets, mostly within the first ten bytes, and returns a model object, a
 * Boolean, an int array or the raw array. Because the result is typed Object, callers must know
 * the type byte to cast it. The decoders share no state and can be called directly with a params
 * array.
 */
package welrerio.telinkmeshlight.COMM.parser;

import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;

import com.telink.bluetooth.light.NotificationInfo;
import com.telink.bluetooth.light.Opcode;

import java.util.UUID;

import util.ByteUtils;
import welrerio.telinkmeshlight.Activity.Switch.Model.ChannelStatus;
import welrerio.telinkmeshlight.Activity.Switch.Model.CycleTimer;
import welrerio.telinkmeshlight.Activity.Switch.Model.DelayTimer;
import welrerio.telinkmeshlight.COMM.status.ColorStatus;
import welrerio.telinkmeshlight.COMM.status.ConfigState;
import welrerio.telinkmeshlight.COMM.status.LightState;
import welrerio.telinkmeshlight.COMM.status.ScheduleInfo;
import welrerio.telinkmeshlight.COMM.status.TransitionMode;
import welrerio.telinkmeshlight.DeviceInfoDetailActivity;
import welrerio.telinkmeshlight.data.model.TimerItem;

public class NotificationParser extends com.telink.bluetooth.light.NotificationParser<Object> {
    @Override
    public byte getOpcode() {
        return Opcode.BLE_GATT_OP_CTRL_EB.getValue();
    }

    @Override
    public Object parse(NotificationInfo notificationInfo) {
        return parseNotification(notificationInfo.params, notificationInfo.address);
    }

    // The first byte selects the payload type.
    public static Object parseNotification(byte[] data, int meshAddress) {
        // Type 1 is decoded as a TimerItem only when the second byte is outside 0–7. The shift is
        // signed, so a negative byte also passes. Bytes 0–7 fall through to null.
        if (data[0] == 1) {
            if ((data[1] >> 3) != 0) {
                return parseDeviceModel(data);
            }
        } else if (data[0] == 2) {
            // Types 2 and 4 return the params array itself.
            return data;
        } else {
            if (data[0] == 5) {
                // Type 5 yields Boolean true only when the second byte equals 1.
                return data[1] == 1;
            } else if (data[0] == 4) {
                return data;
            } else {
                if (data[0] == 3) {
                    return parseLightSettings(data);
                }
                if (data[0] == 7) {
                    return parseDelayTimer(data);
                }
                if (data[0] == 8) {
                    return parseCycleTimer(data);
                }
                if (data[0] == 6) {
                    return parseElectrifyStates(data);
                }
                if (data[0] == 10) {
                    return parseIntValues(data);
                }
                if (data[0] == 15) {
                    return parseBytesAsInts(data);
                }
                if (data[0] == 9) {
                    return parseBoolean(data);
                }
                if (data[0] == 14) {
                    return parseRaw(data, meshAddress);
                }
                // These compare signed bytes, so -94, -92 and -91 are 0xA2, 0xA4 and 0xA5.
                if (data[0] == -94) {
                    return parseConfigState(data);
                }
                if (data[0] == -92) {
                    return parseScheduleInfo(data);
                }
                if (data[0] == -91) {
                    return parseColorStatus(data);
                }
            }
        }
        // Reached for unknown types and for type 1 with a second byte of 0–7.
        return null;
    }

    /**
     * Bytes 1–8 map in order to mode, red, green, blue, warm white, cold white, speed and
     * brightness, each masked to 0–255.
     */
    public static ColorStatus parseColorStatus(byte[] data) {
        ColorStatus colorStatus = new ColorStatus();
        colorStatus.setMode(data[1] & 255);
        colorStatus.setRed(data[2] & 255);
        colorStatus.setGreen(data[3] & 255);
        colorStatus.setBlue(data[4] & 255);
        colorStatus.setWarmWhite(data[5] & 255);
        colorStatus.setColdWhite(data[6] & 255);
        colorStatus.setSpeed(data[7] & 255);
        colorStatus.setBrightness(data[8] & 255);
        return colorStatus;
    }

    public static ScheduleInfo parseScheduleInfo(byte[] data) {
        ScheduleInfo scheduleInfo = new ScheduleInfo();
        // Enabled only when byte 2 equals 35; ScheduleInfo discards the flag.
        scheduleInfo.setEnabled((data[2] & 255) == 35);
        scheduleInfo.setChannel(data[3] & 255);
        scheduleInfo.setBrightness(data[4] & 255);
        scheduleInfo.setTemperature(data[5] & 255);
        // Bytes 6 and 7 are skipped. Bytes 9 and 8 are passed in that order to form the delay.
        scheduleInfo.setDelay(ByteUtils.toInt(new byte[]{data[9], data[8]}));
        return scheduleInfo;
    }

    /**
     * Byte 1 packs three fields. For example, 0xC5 gives power on (bit 7), paused (bit 6) and mode
     * 5 (low six bits). Unlike ColorStatus, brightness comes before speed here.
     */
    public static ConfigState parseConfigState(byte[] data) {
        ConfigState configState = new ConfigState();
        configState.setRed(data[2] & 255);
        configState.setGreen(data[3] & 255);
        configState.setBlue(data[4] & 255);
        configState.setWarmWhite(data[5] & 255);
        configState.setColdWhite(data[6] & 255);
        configState.setBrightness(data[7] & 255);
        configState.setSpeed(data[8] & 255);
        configState.setPowerOn(((data[1] & 128) >> 7) == 1);
        configState.setPaused(((data[1] & 64) >> 6) == 1);
        configState.setMode(data[1] & 63);
        return configState;
    }

    public static Pair<Integer, byte[]> parseRaw(byte[] data, int meshAddress) {
        // Copies bytes 1–9, so data needs at least ten bytes or arraycopy throws. The pair key is
        // only the low byte of the mesh address.
        byte[] payload = new byte[9];
        System.arraycopy(data, 1, payload, 0, 9);
        return Pair.create(meshAddress & 255, payload);
    }

    public static SparseArray<DeviceInfoDetailActivity.ElectrifyState> parseElectrifyStates(byte[] data) {
        // Keys 1–4 take bytes 5–8 in order.
        SparseArray<DeviceInfoDetailActivity.ElectrifyState> sparseArray = new SparseArray<>();
        sparseArray.put(1, DeviceInfoDetailActivity.ElectrifyState.fromValue(data[5] & 255));
        sparseArray.put(2, DeviceInfoDetailActivity.ElectrifyState.fromValue(data[6] & 255));
        sparseArray.put(3, DeviceInfoDetailActivity.ElectrifyState.fromValue(data[7] & 255));
        sparseArray.put(4, DeviceInfoDetailActivity.ElectrifyState.fromValue(data[8] & 255));
        return sparseArray;
    }

    public static LightState parseLightSettings(byte[] data) {
        LightState lightState = new LightState();
        lightState.mode = data[1] & 255;
        lightState.red = data[2] & 255;
        lightState.green = data[3] & 255;
        lightState.blue = data[4] & 255;
        lightState.warmWhite = data[5] & 255;
        lightState.coldWhite = data[6] & 255;
        // inverted byte scaled to a rounded percentage
        lightState.brightness = (int) ((((255.0f - (data[7] & 255)) / 255.0f) + 0.005f) * 100.0f);
        lightState.speed = data[8] & 255;
        return lightState;
    }

    public static DelayTimer parseDelayTimer(byte[] data) {
        Log.e("DelayTimer", ByteUtils.toHexString(data));
        DelayTimer delayTimer = new DelayTimer();
        delayTimer.type = data[1] & 15;
        // Year takes the top seven bits of byte 2. Month joins bit 0 of byte 2 with the top three
        // bits of byte 3, and day is the low five bits of byte 3. Example: 0x31 and 0x2F give year
        // 24, month 8 + 1 = 9 and day 15.
        delayTimer.year = (data[2] >> 1) & 127;
        delayTimer.month = ((data[2] & 1) << 3) + ((data[3] >> 5) & 7);
        delayTimer.day = data[3] & 31;
        delayTimer.hour = data[4] & 255;
        delayTimer.minute = data[5] & 255;
        // Byte 6 holds four two-bit channel fields, channel 1 in the top bits.
        delayTimer.channel1 = (data[6] >> 6) & 3;
        delayTimer.channel2 = (data[6] >> 4) & 3;
        delayTimer.channel3 = (data[6] >> 2) & 3;
        delayTimer.channel4 = data[6] & 3;
        delayTimer.second = data[7] & 255;
        return delayTimer;
    }

    public static TimerItem parseDeviceModel(byte[] data) {
        TimerItem timerItem = new TimerItem();
        // A fresh random id is drawn on every call, so parsing the same bytes twice gives items
        // with different ids.
        timerItem.setUniId(UUID.randomUUID().toString());
        timerItem.setItemNo(data[1] & 7);
        // Bits 0–2 of byte 1 are the item number, bits 3–4 the enable state and bits 5–7 the mode.
        timerItem.setEnableState((data[1] >> 3) & 3);
        timerItem.setModeAndValues((data[1] >> 5) & 7, data[5] & 255, data[6] & 255, data[7] & 255);
        timerItem.setHour(data[2] & 255);
        timerItem.setMinute(data[3] & 255);
        timerItem.setWeek(data[4] & 255);
        timerItem.setValue4(data[8] & 255);
        timerItem.setValue5(data[9] & 255);
        // Bytes 8 and 9 feed value4, value5 and the duration. The duration uses integer division,
        // so 25 becomes 2.
        timerItem.setGradualDuration(ByteUtils.toInt(new byte[]{data[8], data[9]}) / 10);
        return timerItem;
    }

    public static CycleTimer parseCycleTimer(byte[] data) {
        Log.e("CycleTimerItem", ByteUtils.toHexString(data));
        CycleTimer cycleTimer = new CycleTimer();
        // Only a field value of exactly 1 counts as enabled; 2 and 3 read as disabled.
        cycleTimer.enabled = ((data[1] >> 4) & 3) == 1;
        cycleTimer.action = (data[1] >> 2) & 3;
        cycleTimer.afterAction = data[1] & 3;
        // Date bits are packed as in parseDelayTimer.
        cycleTimer.year = (data[2] >> 1) & 127;
        cycleTimer.month = ((data[2] & 1) << 3) + ((data[3] >> 5) & 7);
        cycleTimer.day = data[3] & 31;
        cycleTimer.hour = data[4] & 255;
        cycleTimer.minute = data[5] & 255;
        // start and end are given in minutes of the day
        int startMinutes = ByteUtils.toInt(new byte[]{data[7], data[6]});
        int endMinutes = ByteUtils.toInt(new byte[]{data[9], data[8]});
        // Example: 90 minutes gives hour 1, minute 30.
        cycleTimer.periodHour = startMinutes / 60;
        cycleTimer.periodMinute = startMinutes % 60;
        cycleTimer.afterHour = endMinutes / 60;
        cycleTimer.afterMinute = endMinutes % 60;
        return cycleTimer;
    }

    public static boolean parseBoolean(byte[] data) {
        return data[2] != 0;
    }

    public static int[] parseIntValues(byte[] data) {
        // The first entry is one byte; the other four are byte pairs 2–3, 4–5, 6–7 and 8–9, each
        // handed over with the higher offset first.
        return new int[]{data[1] & 255, ByteUtils.toInt(new byte[]{data[3], data[2]}), ByteUtils.toInt(new byte[]{data[5], data[4]}), ByteUtils.toInt(new byte[]{data[7], data[6]}), ByteUtils.toInt(new byte[]{data[9], data[8]})};
    }

    public static int[] parseBytesAsInts(byte[] data) {
        // Only the first entry is masked. Bytes 2–9 keep their sign, so 0xFF reads as -1.
        return new int[]{data[1] & 255, data[2], data[3], data[4], data[5], data[6], data[7], data[8], data[9]};
    }

    public static TransitionMode parseTransition(byte[] data) {
        TransitionMode transitionMode = new TransitionMode();
        // Enabled only when byte 1 equals 1; bytes 2–5 are masked to 0–255.
        transitionMode.enabled = data[1] == 1;
        transitionMode.brightness = data[2] & 255;
        transitionMode.speed = data[3] & 255;
        transitionMode.mode = data[4] & 255;
        transitionMode.duration = data[5] & 255;
        return transitionMode;
    }

    // Each channel takes two bits, channel 0 in the top bits.
    public static SparseArray<ChannelStatus> parseTimerSwitches(byte[] data) {
        SparseArray<ChannelStatus> sparseArray = new SparseArray<>();
        for (int channel = 0; channel < 4; channel++) {
            ChannelStatus channelStatus = new ChannelStatus();
            byte first = data[1];
            // Channel 0 shifts by 6, channel 1 by 4, channel 2 by 2 and channel 3 by 0. The same
            // field is read from bytes 1, 2 and 3, and each counts as on only when it equals 1.
            int shift = 6 - (channel * 2);
            boolean on = true;
            channelStatus.channel1On = ((first >> shift) & 3) == 1;
            channelStatus.channel2On = ((data[2] >> shift) & 3) == 1;
            if (((data[3] >> shift) & 3) != 1) {
                on = false;
            }
            channelStatus.channel3On = on;
            // Channel n takes its value from byte 4 + n, so data needs at least eight bytes.
            channelStatus.value = data[channel + 4] & 255;
            sparseArray.put(channel, channelStatus);
        }
        return sparseArray;
    }
}
