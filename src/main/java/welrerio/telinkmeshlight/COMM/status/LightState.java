package welrerio.telinkmeshlight.COMM.status;

/**
 * Light settings reply (query 0x03): mode, colour channels, brightness in percent and speed.
 */
public class LightState {
    public int mode;
    public int red;
    public int green;
    public int blue;
    public int warmWhite;
    public int coldWhite;
    public int brightness;
    public int speed;
}
