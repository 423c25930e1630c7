/*
 * Mutable holder for one device's status, online flag and three raw status bytes, all starting at
 * zero or false.
 */
package welrerio.telinkmeshlight.Devices.state;

public class StateData {

    public int status = 0;
    private boolean online = false;
    public Byte brightnessRaw = 0;
    public Byte modeRaw = 0;
    public Byte valueRaw = 0;

    public boolean getOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }
}
