/*
 * Builds the raw payload byte arrays that the command classes wrap, each from a static method that
 * writes its arguments into fixed positions. Most payloads start with deviceType and a few with
 * deviceId, followed by a constant or mode byte. Timing values are multiplied by 10, rounded, and
 * passed through ByteUtils.intToBytes, of which the first two bytes are written. Ints placed
 * directly are narrowed with byte casts that keep their low 8 bits, so out-of-range values wrap
 * instead of failing. buildExtended is shared by buildWhiteMode and buildLevel, and padBinary
 * serves buildTimetable.
 */
package welrerio.telinkmeshlight.COMM.Protocol;

import android.graphics.Color;

import util.ByteUtils;
import color.ColorMath;
import welrerio.telinkmeshlight.COMM.status.TransitionMode;
import welrerio.telinkmeshlight.data.model.ItemList;
import welrerio.telinkmeshlight.data.model.TagHolder;
import welrerio.telinkmeshlight.data.model.TimerItem;

import java.util.ArrayList;

public class LightCommands {
    /**
     * Left-pads the binary digits of value with zeros up to width, and longer results come back
     * untrimmed: (3, 6) gives 000011 and (70, 6) gives 1000110. A negative value yields its
     * 32-digit two's-complement form.
     */
    public static String padBinary(int value, int width) {
        String binary = Integer.toBinaryString(value);
        StringBuilder sb = new StringBuilder();

        int zerosNeeded = width - binary.length();
        while (zerosNeeded > 0) {
            sb.append("0");
            zerosNeeded--;
        }

        sb.append(binary);
        return sb.toString();
    }

    public static byte[] setPower(int deviceType, boolean isOn) {
        // On sends 100 and off sends 0 in byte 2, behind the fixed 99, followed by six zero bytes
        // for nine bytes in all.
        byte flag = isOn ? (byte) 100 : (byte) 0;
        return new byte[] { (byte) deviceType, (byte) 99, flag, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0 };
    }

    public static byte[] buildWhite(float value, float fraction, int deviceType, float duration, float param) {
        // param and duration are both rounded to tenths, so 0.2f becomes 2 and 0.26f becomes 3.
        // param fills bytes 5 and 6, and duration fills bytes 7 and 8.
        byte[] timeBytes = ByteUtils.intToBytes(Math.round(param * 10.0f));
        byte[] durationBytes = ByteUtils.intToBytes(Math.round(duration * 10.0f));
        // value is truncated, not rounded, to a percent: 0.5 gives 50 and 0.567 gives 56.
        byte intensity = (byte) (int) (value * 100.0f);
        byte percentage;

        // Adding 0.005 before truncation rounds fraction to the nearest percent, so 0.456 gives 46
        // where plain truncation gives 45. A fraction of exactly 1.0 takes the direct branch and
        // gives 100.
        if (fraction == 1.0f) {
            percentage = (byte) (int) (fraction * 100.0f);
        } else {
            percentage = (byte) (int) ((fraction + 0.005f) * 100.0f);
        }

        return new byte[] {
                (byte) deviceType,
                (byte) 98,
                intensity,
                percentage,
                (byte) 0,
                timeBytes[0],
                timeBytes[1],
                durationBytes[0],
                durationBytes[1]
        };
    }

    /**
     * A channel above 127 shows as negative in a Java byte but keeps its bit pattern, so 200 is
     * stored as -56.
     */
    public static byte[] buildRgb(int color, int deviceType, float duration, float param) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        // Uses the same tenths timing as buildWhite, with param in bytes 5 and 6 and duration in
        // bytes 7 and 8.
        byte[] timeBytes = ByteUtils.intToBytes(Math.round(param * 10.0f));
        byte[] durationBytes = ByteUtils.intToBytes(Math.round(duration * 10.0f));

        return new byte[] {
                (byte) deviceType,
                (byte) 96,
                (byte) red,
                (byte) green,
                (byte) blue,
                timeBytes[0],
                timeBytes[1],
                durationBytes[0],
                durationBytes[1]
        };
    }

    public static byte[] buildTimetable(ItemList timetable, int deviceType) {
        // sortOrder is written in binary without padding, so it takes the high bits ahead of a
        // 6-bit field holding 51 minus the item count. For example, sortOrder 1 with 48 items
        // gives 1 followed by 000011, which is 67.
        String bits1 = Integer.toBinaryString(timetable.getSortOrder());
        // An item count above 51 makes this value negative, and its 32-digit form then makes
        // parseInt throw.
        String bits2 = padBinary(51 - timetable.getItemCount(), 6);
        // The byte cast keeps only the low 8 bits, so a sortOrder above 3 loses its top bits.
        byte slot0 = (byte) Integer.parseInt(bits1 + bits2, 2);

        // At least 16 items are needed, and each note must be a string of binary digits, or the
        // lookups or parseInt throw. Items beyond the sixteenth are ignored.
        ArrayList<TagHolder> ch = timetable.getItems();
        // Each slot joins two notes and reads them as one binary number: 0101 and 0011 give
        // 01010011, which is 83.
        byte slot1 = (byte) Integer.parseInt(ch.get(0).getNote() + ch.get(1).getNote(), 2);
        byte slot2 = (byte) Integer.parseInt(ch.get(2).getNote() + ch.get(3).getNote(), 2);
        byte slot3 = (byte) Integer.parseInt(ch.get(4).getNote() + ch.get(5).getNote(), 2);
        byte slot4 = (byte) Integer.parseInt(ch.get(6).getNote() + ch.get(7).getNote(), 2);
        byte slot5 = (byte) Integer.parseInt(ch.get(8).getNote() + ch.get(9).getNote(), 2);
        byte slot6 = (byte) Integer.parseInt(ch.get(10).getNote() + ch.get(11).getNote(), 2);
        byte slot7 = (byte) Integer.parseInt(ch.get(12).getNote() + ch.get(13).getNote(), 2);
        byte slot8 = (byte) Integer.parseInt(ch.get(14).getNote() + ch.get(15).getNote(), 2);

        return new byte[] {
                (byte) deviceType,
                slot0,
                slot1,
                slot2,
                slot3,
                slot4,
                slot5,
                slot6,
                slot7,
                slot8
        };
    }

    public static byte[] buildWhiteLevel(int effect, float speed, int brightness, int deviceType) {
        // Bytes go out as deviceType, effect, mapped speed, then brightness.
        byte type = (byte) deviceType;
        byte effectByte = (byte) effect;
        byte brightnessByte = (byte) brightness;
        // Speed is inverted before mapping, so 1.0 maps from 0 and 0.0 maps from 1.
        float mappedValue = ColorMath.mapRange(0.0f, 1.0f, 1.0f, 255.0f, 1.0f - speed);
        // The float is truncated to an int before the byte cast, so a mapped 255.0 goes out as the
        // byte -1.
        byte speedByte = (byte) (int) mappedValue;
        return new byte[] { type, effectByte, speedByte, brightnessByte };
    }

    public static byte[] buildRawPair(int deviceType, int v1, int v2) {
        return new byte[] { (byte) deviceType, (byte) 2, (byte) v1, (byte) v2 };
    }

    public static byte[] buildWhiteMode(float brightness, float param, int deviceType, float duration) {
        // brightness is truncated to a whole percent, so 0.75 gives 75, and lands in byte 2. param
        // becomes a rounded percent in byte 3, and duration in tenths fills bytes 7 and 8 of the
        // ten-byte result.
        int channel = (int) (brightness * 100.0f);
        return buildExtended(98, channel, param, deviceType, duration, 0.0f);
    }

    public static byte[] buildRgbWithLevel(int color, int deviceType, float duration, float param, float level) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        byte[] timeBytes = ByteUtils.intToBytes(Math.round(param * 10.0f));
        byte[] durationBytes = ByteUtils.intToBytes(Math.round(duration * 10.0f));
        // level is rounded to tenths and appended as a tenth byte after the same nine bytes that
        // buildRgb produces.
        int levelNormalized = Math.round(level * 10.0f);

        return new byte[] {
                (byte) deviceType,
                (byte) 96,
                (byte) red,
                (byte) green,
                (byte) blue,
                timeBytes[0],
                timeBytes[1],
                durationBytes[0],
                durationBytes[1],
                (byte) levelNormalized
        };
    }

    public static byte[] buildLevel(float brightness, int deviceType, float duration) {
        // Scales brightness to 0-255 by truncation, so 0.5 gives 127 and 1.0 gives 255, which is
        // sent as the byte -1. The fixed param of 0 takes the +0.005 branch in buildExtended and
        // still truncates to 0.
        int level = (int) (brightness * 255.0f);
        return buildExtended(97, level, 0.0f, deviceType, duration, 0.0f);
    }

    public static byte[] buildOnOffWhite(boolean isOn, int deviceType, float duration, float param) {
        byte[] timeBytes = ByteUtils.intToBytes(Math.round(param * 10.0f));
        byte[] durationBytes = ByteUtils.intToBytes(Math.round(duration * 10.0f));
        // Uses 255 for on and 0 for off, the same levels that the ten-byte branch in
        // BrightnessCommand writes.
        byte flag = isOn ? (byte) 255 : (byte) 0;

        return new byte[] {
                (byte) deviceType,
                (byte) 1,
                flag,
                (byte) 0,
                (byte) 0,
                timeBytes[0],
                timeBytes[1],
                durationBytes[0],
                durationBytes[1]
        };
    }

    /**
     * brightness is written unscaled into byte 2 and keeps only its low 8 bits, so 300 becomes 44.
     */
    public static byte[] buildBrightnessWhite(int brightness, int deviceType, float duration, float param) {
        byte[] timeBytes = ByteUtils.intToBytes(Math.round(param * 10.0f));
        byte[] durationBytes = ByteUtils.intToBytes(Math.round(duration * 10.0f));
        return new byte[] {
                (byte) deviceType,
                (byte) 97,
                (byte) brightness,
                (byte) 0,
                (byte) 0,
                timeBytes[0],
                timeBytes[1],
                durationBytes[0],
                durationBytes[1]
        };
    }

    /**
     * Enabled is sent as 1 and disabled as 2, never 0, and the other TransitionMode fields are
     * each cut to one byte. The first byte is deviceId, not a type.
     */
    public static byte[] buildFlags(int deviceId, TransitionMode mode) {
        byte enabled = mode.enabled ? (byte) 1 : (byte) 2;
        byte brightness = (byte) mode.brightness;
        byte speed = (byte) mode.speed;
        byte modeVal = (byte) mode.mode;
        byte duration = (byte) mode.duration;
        return new byte[] { (byte) deviceId, enabled, brightness, speed, modeVal, duration };
    }

    /**
     * packHeader fills byte 1. The gradual duration is multiplied by 10, so 3 gives 30, and the
     * first two intToBytes bytes close the payload.
     */
    public static byte[] buildDeviceState(int deviceId, TimerItem timerItem) {
        byte[] fade = ByteUtils.intToBytes(timerItem.getGradualDuration() * 10);
        return new byte[] {
                (byte) deviceId,
                timerItem.packHeader(),
                (byte) timerItem.getHour(),
                (byte) timerItem.getMinute(),
                (byte) timerItem.getWeek(),
                (byte) timerItem.getValue1(),
                (byte) timerItem.getValue2(),
                (byte) timerItem.getValue3(),
                fade[0],
                fade[1]
        };
    }

    /**
     * Writes the second intToBytes byte before the first, the reverse of the order the timing
     * fields use elsewhere in this class.
     */
    public static byte[] buildTwoByteValue(int deviceId, int value) {
        byte[] button = new byte[3];
        button[0] = (byte) deviceId;
        byte[] v = ByteUtils.intToBytes(value);
        button[1] = v[1];
        button[2] = v[0];
        return button;
    }

    /**
     * Carries the same reversed two-byte value as buildTwoByteValue, followed by a trailing 1.
     */
    public static byte[] buildValueFlag(int deviceId, int value) {
        byte[] populateTextFields = new byte[4];
        populateTextFields[0] = (byte) deviceId;
        byte[] v = ByteUtils.intToBytes(value);
        populateTextFields[1] = v[1];
        populateTextFields[2] = v[0];
        populateTextFields[3] = (byte) 1;
        return populateTextFields;
    }

    /**
     * Sends the constant 10 and then deviceId. buildPrefix15 differs only in its first byte.
     */
    public static byte[] buildPrefix10(int deviceId) {
        return new byte[] { (byte) 10, (byte) deviceId };
    }

    public static byte[] buildPrefix15(int deviceId) {
        return new byte[] { (byte) 15, (byte) deviceId };
    }

    /**
     * Always returns ten bytes: deviceType, opcode, value, a rounded percent from param, and zeros
     * apart from bytes 7 and 8. Those two hold duration in tenths, so a duration of 0.3f puts 3
     * there.
     */
    public static byte[] buildExtended(int opcode, int value, float param, int deviceType, float duration, float unused) {
        byte[] timeBytes = ByteUtils.intToBytes(Math.round(duration * 10.0f));
        byte[] durationBytes = ByteUtils.intToBytes(Math.round(unused * 10.0f));

        byte type = (byte) deviceType;
        byte op = (byte) opcode;

        byte paramPrimary;
        // As in buildWhite, the added 0.005 makes truncation round to the nearest percent, and 1.0
        // gives 100 directly.
        if (param == 1.0f) {
            paramPrimary = (byte) (int) (param * 100.0f);
        } else {
            paramPrimary = (byte) (int) ((param + 0.005f) * 100.0f);
        }

        byte[] result = new byte[10];
        result[0] = type;
        result[1] = op;
        result[2] = (byte) value;
        result[3] = paramPrimary;
        result[4] = (byte) 0;
        result[5] = durationBytes[0];
        result[6] = durationBytes[1];
        // bytes 5 and 6 are cleared again right after being filled
        result[5] = (byte) 0;
        result[6] = (byte) 0;
        result[7] = timeBytes[0];
        result[8] = timeBytes[1];
        result[9] = (byte) 0;
        return result;
    }

    public static byte[] buildTriple(int value) {
        // A fixed -3 and -1 frame value's low 8 bits.
        return new byte[] { (byte) -3, (byte) value, (byte) -1 };
    }

    /**
     * The alpha of both colours is dropped, and each channel keeps its bit pattern as a byte.
     */
    public static byte[] buildDualColor(int deviceType, int mode, int foreColor, int backColor, int speed, int direction) {
        return new byte[] {
                (byte) deviceType,
                (byte) mode,
                (byte) Color.red(foreColor),
                (byte) Color.green(foreColor),
                (byte) Color.blue(foreColor),
                (byte) Color.red(backColor),
                (byte) Color.green(backColor),
                (byte) Color.blue(backColor),
                (byte) speed,
                (byte) direction
        };
    }

    /**
     * items must hold at least six entries; only the first six are sent.
     */
    public static byte[] buildSixChannel(int deviceType, int mode, int[] items, int brightness, int speed) {
        // brightness and speed follow the six entries, each cut to its low 8 bits.
        return new byte[] {
                (byte) deviceType,
                (byte) mode,
                (byte) items[0],
                (byte) items[1],
                (byte) items[2],
                (byte) items[3],
                (byte) items[4],
                (byte) items[5],
                (byte) brightness,
                (byte) speed
        };
    }

    public static byte[] buildStepValue(int deviceType, int value) {
        // Works like buildTwoByteValue but is led by deviceType, with the second intToBytes byte
        // placed first.
        byte[] bytes = ByteUtils.intToBytes(value);
        return new byte[] { (byte) deviceType, bytes[1], bytes[0] };
    }
}
