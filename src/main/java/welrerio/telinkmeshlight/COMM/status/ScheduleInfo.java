/*
 * Holds schedule values that NotificationParser.parseScheduleInfo decodes. Setters store
 * brightness, channel, temperature and delay.
 */
package welrerio.telinkmeshlight.COMM.status;

public class ScheduleInfo {
    private int brightness;
    private int channel;
    /**
     * Built from bytes 8 and 9 of the notification.
     */
    private int delay;
    private int temperature;

    public int getBrightness() {
        return this.brightness;
    }

    public int getDelay() {
        return this.delay;
    }

    public int getTemperature() {
        return this.temperature;
    }

    public int getChannel() {
        return this.channel;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public void setEnabled(boolean enabled) {
        // the flag is not stored
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }
}
