/*
 * Holds the eight colour fields that NotificationParser.parseColorStatus fills from a type-0xA5
 * notification. All fields start at 0 and are set one by one through plain accessors.
 */
package welrerio.telinkmeshlight.COMM.status;

public class ColorStatus {
    /**
     * Raw byte 0–255 as filled by parseColorStatus, not a percentage.
     */
    private int brightness;
    private int mode;
    private int red;
    private int green = 0;
    private int speed = 0;
    private int blue = 0;
    private int warmWhite = 0;
    private int coldWhite = 0;

    public int getColdWhite() {
        return this.coldWhite;
    }

    public int getWarmWhite() {
        return this.warmWhite;
    }

    public int getBlue() {
        return this.blue;
    }

    public int getSpeed() {
        return this.speed;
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

    public int getBrightness() {
        return this.brightness;
    }

    public void setColdWhite(int coldWhite) {
        this.coldWhite = coldWhite;
    }

    public void setWarmWhite(int warmWhite) {
        this.warmWhite = warmWhite;
    }

    public void setBlue(int blue) {
        this.blue = blue;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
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

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }
}
