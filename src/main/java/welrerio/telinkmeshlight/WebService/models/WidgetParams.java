/*
 * Values a command applies: power, brightness and color, with toString for logging.
 */
package welrerio.telinkmeshlight.WebService.models;

import java.io.Serializable;

public class WidgetParams implements Serializable {

    private boolean on;
    private int brightness;
    private WidgetColor color;

    /**
     * Defaults are off, brightness 0 and no color, so an unset field reads as off rather than as
     * absent.
     */
    public WidgetParams() {

    }

    /**
     * Keeps color by reference, so changes to that WidgetColor show here.
     */
    public WidgetParams(boolean on, int brightness, WidgetColor color) {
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

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public void setColor(WidgetColor color) {
        this.color = color;
    }

    public void setOn(boolean on) {
        this.on = on;
    }

    @Override
    public String toString() {
        // The printed label is GParams, not the class name.
        return "GParams{" +
                "on=" + on +
                ", brightness=" + brightness +
                ", color=" + color +
                '}';
    }
}
