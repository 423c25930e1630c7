/*
 * Holds a device's colour configuration as filled by NotificationParser.parseConfigState. The
 * colour, brightness and speed fields each come from one byte. Mode, pause and power are unpacked
 * from a single flag byte. Every field defaults to 0 or false until its setter runs.
 */
package welrerio.telinkmeshlight.COMM.status;

public class ConfigState {
    private int red = 0;
    private int green = 0;
    private int blue = 0;
    private int warmWhite = 0;
    private int coldWhite = 0;
    private int brightness = 0;
    private int speed = 0;
    /**
     * Filled from the low six bits of the flag byte, so it stays within 0–63.
     */
    private int mode = 0;
    /**
     * Taken from bit 6 of the flag byte.
     */
    private boolean paused = false;
    /**
     * Taken from bit 7 of the flag byte.
     */
    private boolean powerOn = false;

    public int getBrightness() {
        return this.brightness;
    }

    public int getColdWhite() {
        return this.coldWhite;
    }

    public int getWarmWhite() {
        return this.warmWhite;
    }

    public int getBlue() {
        return this.blue;
    }

    public int getGreen() {
        return this.green;
    }

    public int getRed() {
        return this.red;
    }

    public int getMode() {
        return this.mode;
    }

    public int getSpeed() {
        return this.speed;
    }

    public boolean isPaused() {
        return this.paused;
    }

    public boolean isPowerOn() {
        return this.powerOn;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public void setColdWhite(int coldWhite) {
        this.coldWhite = coldWhite;
    }

    public void setWarmWhite(int warmWhite) {
        this.warmWhite = warmWhite;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setPowerOn(boolean powerOn) {
        this.powerOn = powerOn;
    }

    public void setBlue(int blue) {
        this.blue = blue;
    }

    public void setGreen(int green) {
        this.green = green;
    }

    public void setRed(int red) {
        this.red = red;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }
}
