/*
 * Snapshot of a light's state: reachability, power, brightness and color, with toString for
 * logging. The constructors fill in more fields in turn, and any field left out keeps its default
 * of false, 0 or null.
 */
package welrerio.telinkmeshlight.WebService.models;

import java.io.Serializable;

public class WidgetDeviceStatus implements Serializable {
    private boolean online;
    private boolean on;
    private int brightness;
    private WidgetColor color;

    public WidgetDeviceStatus() {

    }

    /**
     * Leaves brightness at 0 and color null.
     */
    public WidgetDeviceStatus(boolean online, boolean on) {
        this.online = online;
        this.on = on;
    }

    /**
     * Keeps color by reference, so changes to that WidgetColor show here.
     */
    public WidgetDeviceStatus(boolean online, boolean on, int brightness, WidgetColor color) {
        this.online = online;
        this.on = on;
        this.brightness = brightness;
        this.color = color;
    }

    public int getBrightness() {
        return brightness;
    }

    public WidgetColor getColor() {
        return color;
    }

    public boolean isOn() {
        return on;
    }

    public boolean isOnline() {
        return online;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public void setColor(WidgetColor color) {
        this.color = color;
    }

    public void setOn(boolean on) {
        this.on = on;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public String toString() {
        // Color prints through WidgetColor's toString, which is Object's default because
        // WidgetColor defines none.
        return "WidgetDeviceStatus{" +
                "online=" + online +
                ", on=" + on +
                ", brightness=" + brightness +
                ", color=" + color +
                '}';
    }
}
