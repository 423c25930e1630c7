/*
 * Writing control modes with numeric codes. BaseDevice reads the record's wiring type through
 * fromValue, and DeviceFactory.getTabs picks a tab list for each mode.
 */
package welrerio.telinkmeshlight.Devices;

public enum WritingControlType {
    WritingControlType_None(0, "None"),
    WritingControlType_RGB(1, "RGB"),
    WritingControlType_RGBW(2, "RGB / W"),
    WritingControlType_RGB_W_Both(3, "RGB & W"),
    WritingControlType_RGBCW(4, "RGB / WC"),
    WritingControlType_RGB_CW_Both(5, "RGB & WC"),
    WritingControlType_DIM_WARM(6, "DIM WARM"),
    WritingControlType_DIM_COOL(7, "DIM COLD"),
    WritingControlType_CCT(8, "CCT");

    int value;

    WritingControlType(int value, String name) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Linear scan over all constants; an unmatched code such as 9 returns None, which gets an
     * empty tab list.
     */
    public static WritingControlType fromValue(int value) {
        for (WritingControlType controlType : WritingControlType.values())
            if (value == controlType.getValue())
                return controlType;
        return WritingControlType_None;
    }
}
