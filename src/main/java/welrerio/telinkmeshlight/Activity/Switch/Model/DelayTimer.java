/*
 * Describes one delay timer as an absolute target time plus four per-channel values. Factories
 * build either a timer a given number of minutes ahead or a blank slot. The class is Parcelable so
 * it can travel between Android components, and isInFuture and getChannelStates read the stored
 * fields back.
 */
package welrerio.telinkmeshlight.Activity.Switch.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.UUID;

public class DelayTimer implements Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other shifts every later value.
     */
    public static final Creator<DelayTimer> CREATOR = new Creator<DelayTimer>() {
        @Override
        public DelayTimer createFromParcel(Parcel in) {
            DelayTimer delayTimer = new DelayTimer();
            delayTimer.uuid = in.readString();
            delayTimer.type = in.readInt();
            delayTimer.year = in.readInt();
            delayTimer.month = in.readInt();
            delayTimer.day = in.readInt();
            delayTimer.hour = in.readInt();
            delayTimer.minute = in.readInt();
            delayTimer.second = in.readInt();
            delayTimer.channel1 = in.readInt();
            delayTimer.channel2 = in.readInt();
            delayTimer.channel3 = in.readInt();
            delayTimer.channel4 = in.readInt();
            return delayTimer;
        }

        @Override
        public DelayTimer[] newArray(int size) {
            return new DelayTimer[size];
        }
    };
    public int channel1;
    public int channel2;
    public int channel3;
    public int channel4;
    public int day;
    public int hour;
    public int minute;
    public int month;
    public int second;
    public int type;
    /**
     * Each new instance gets a random id, and createEmpty keeps that id.
     */
    public String uuid = UUID.randomUUID().toString();
    // stored as years since 2000
    public int year;

    public static DelayTimer createDelayed(int minuteOffset) {
        Calendar calendar = Calendar.getInstance();
        // Calendar field 12 is MINUTE, and add rolls over hours, days and years. So 23:50 plus 20
        // gives 00:10 of the next day before the fields are read.
        calendar.add(12, minuteOffset);
        DelayTimer result = new DelayTimer();
        result.type = 1;
        result.uuid = UUID.randomUUID().toString();
        // Calendar months are zero-based, hence the +1; fields 11 and 13 are HOUR_OF_DAY and
        // SECOND. At 10:15:20, createDelayed(30) stores hour 10, minute 45 and second 20.
        result.year = calendar.get(1) - 2000;
        result.month = calendar.get(2) + 1;
        result.day = calendar.get(5);
        result.hour = calendar.get(11);
        result.minute = calendar.get(12);
        result.second = calendar.get(13);
        // Channel 1 gets 1, the only value getChannelStates treats as on; the other channels get
        // 2.
        result.channel1 = 1;
        result.channel2 = 2;
        result.channel3 = 2;
        result.channel4 = 2;
        return result;
    }

    public static DelayTimer createEmpty() {
        DelayTimer result = new DelayTimer();
        result.type = 2;
        result.year = 0;
        result.month = 0;
        result.day = 0;
        result.hour = 0;
        result.minute = 0;
        result.second = 0;
        result.channel1 = 0;
        result.channel2 = 0;
        result.channel3 = 0;
        result.channel4 = 0;
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isInFuture() {
        Calendar calendar = Calendar.getInstance();
        Calendar target = Calendar.getInstance();
        // Rebuilds the stored time on a fresh Calendar, undoing the year offset and the one-based
        // month. Milliseconds stay at the current time's value, and only a strictly later instant
        // counts as future.
        target.set(1, this.year + 2000);
        target.set(2, this.month - 1);
        target.set(5, this.day);
        target.set(11, this.hour);
        target.set(12, this.minute);
        target.set(13, this.second);
        return target.getTimeInMillis() > calendar.getTimeInMillis();
    }

    // returns null when no channel is switched on
    public boolean[] getChannelStates() {
        boolean[] result = new boolean[4];
        boolean channel4On = false;
        // Any value other than 1, including the zeros from createEmpty, reads as off, so an empty
        // timer yields null.
        result[0] = this.channel1 == 1;
        result[1] = this.channel2 == 1;
        result[2] = this.channel3 == 1;
        if (this.channel4 == 1) {
            channel4On = true;
        }
        result[3] = channel4On;
        for (boolean v : result) {
            if (v) {
                return result;
            }
        }
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uuid);
        dest.writeInt(this.type);
        dest.writeInt(this.year);
        dest.writeInt(this.month);
        dest.writeInt(this.day);
        dest.writeInt(this.hour);
        dest.writeInt(this.minute);
        dest.writeInt(this.second);
        dest.writeInt(this.channel1);
        dest.writeInt(this.channel2);
        dest.writeInt(this.channel3);
        dest.writeInt(this.channel4);
    }
}
