/*
 * Holds a named color given either as a temperature or as an RGB value.
 */
package welrerio.telinkmeshlight.WebService.models;

import java.io.Serializable;

public class WidgetColor implements Serializable {
    private String name;
    private int temperature;
    private int spectrumRGB;

    public String getName() {
        return name;
    }

    public int getSpectrumRGB() {
        return spectrumRGB;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSpectrumRGB(int spectrumRGB) {
        this.spectrumRGB = spectrumRGB;
    }

    /**
     * Sets the name and RGB value together and leaves temperature as it was, so an earlier
     * temperature survives.
     */
    public void setSpectrumRGB(String name, int spectrumRGB) {
        this.name = name;
        this.spectrumRGB = spectrumRGB;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    /**
     * Sets the name and temperature together and leaves spectrumRGB as it was.
     */
    public void setTemperature(String name, int temperature) {
        this.name = name;
        this.temperature = temperature;
    }
}
