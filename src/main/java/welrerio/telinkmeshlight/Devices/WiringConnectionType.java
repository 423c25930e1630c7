/*
 * Wiring layouts with a numeric code and a display name used by getDisplayLabel. The codes differ
 * from WritingControlType: DIM (6) splits into two writing types, and CCT is 7 here but 8 there.
 */
package welrerio.telinkmeshlight.Devices;

public enum WiringConnectionType {
    WiringConnectionType_None(0, "NONE"),
    WiringConnectionType_RGB(1, "RGB"),
    WiringConnectionType_RGBW(2, "RGB / W"),
    WiringConnectionType_RGB_W_Both(3, "RGB & W"),
    WiringConnectionType_RGBCW(4, "RGB / CCT"),
    WiringConnectionType_RGB_CW_Both(5, "RGB & CCT"),
    WiringConnectionType_DIM(6, "DIM"),
    WiringConnectionType_CCT(7, "CCT");

    int value;
    String name;

    WiringConnectionType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    /**
     * Unknown codes, such as 9 or -1, fall back to None.
     */
    public static WiringConnectionType fromValue(int value) {
        for (WiringConnectionType connectionType : WiringConnectionType.values())
            if (value == connectionType.getValue())
                return connectionType;
        return WiringConnectionType_None;
    }
}
