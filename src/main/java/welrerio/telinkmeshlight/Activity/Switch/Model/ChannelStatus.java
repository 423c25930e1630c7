/*
 * Holds three channel on/off flags and a raw value; the getters encode each flag as 1 when on and
 * 2 when off.
 */
package welrerio.telinkmeshlight.Activity.Switch.Model;

public class ChannelStatus {
    public boolean channel1On;
    public boolean channel2On;
    public boolean channel3On;
    public int value;

    public int getChannel2State() {
        return this.channel2On ? 1 : 2;
    }

    public int getChannel3State() {
        return this.channel3On ? 1 : 2;
    }

    public int getChannel1State() {
        return this.channel1On ? 1 : 2;
    }
}
