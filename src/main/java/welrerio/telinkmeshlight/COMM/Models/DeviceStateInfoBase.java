/*
 * Holds the state of one mesh light device: its type, writing control mode, device and group ids,
 * level maximum, capability bit flags, and loaded/changed flags. The nested enum maps numeric
 * control-type codes to display labels, and a static helper maps a numeric code to a channel-order
 * string.
 */
package welrerio.telinkmeshlight.COMM.Models;

public class DeviceStateInfoBase {
    public int deviceType;
    public WritingControlType writingControlType;
    private boolean loaded;
    private boolean changed;
    public int levelMax;
    public Byte deviceId;
    public Byte groupId;
    public int capabilityFlags;

    public DeviceStateInfoBase() {
        deviceType = 0;
        loaded = false;
        changed = false;
        levelMax = 27;
        // The assignment runs right to left, so deviceId gets the boxed byte 0 first and groupId
        // then gets that same value.
        groupId = deviceId = (byte) 0;
        capabilityFlags = 0;
        writingControlType = WritingControlType.WritingControlType_None;
    }

    /**
     * Codes 1 to 6 each return a five-letter channel order; any other code, including 0 or a
     * negative one, returns "None".
     */
    public static String getChannelOrder(int cap){
        switch (cap){
            case 1:
                return "RGBCW";
            case 2:
                return "GRBCW";
            case 3:
                return "BRGCW";
            case 4:
                return "RGBWC";
            case 5:
                return "GRBWC";
            case 6:
                return "BRGWC";
                default:
                    return "None";
        }
    }

    public void setLoaded(boolean loaded){this.loaded= loaded;}
    public boolean getLoaded(){return this.loaded;}

    public void setChanged(boolean changed){this.changed= changed;}

    // Each of the following checks one bit of capabilityFlags, lowest bit first
    public boolean hasCapability1(){
        return (this.capabilityFlags & 1) == 1;
    }

    public boolean hasCapability2(){
        // The shift binds tighter than the mask. For example, flags 6 (binary 110) shift to 3, and
        // 3 & 1 gives 1, so this returns true while hasCapability1 returns false.
        return (this.capabilityFlags >> 1 & 1) == 1;
    }

    public boolean hasCapability3(){
        return (this.capabilityFlags >> 2 & 1) == 1;
    }

    public boolean hasCapability4(){
        return (this.capabilityFlags >> 3 & 1) == 1;
    }

    public enum WritingControlType
    {
        WritingControlType_None(0, "None"),
        WritingControlType_RGB(1, "RGB"),
        WritingControlType_RGBW(2, "RGB / W"),
        WritingControlType_RGB_W_Both(3, "RGB & W"),
        WritingControlType_RGBCW(4, "RGB / WC"),
        WritingControlType_RGB_CW_Both(5, "RGB & WC"),
        WritingControlType_DIM_WARM(6, "DIM_WARM"),
        /**
         * Constants are not in value order: 8 comes before 7, so ordinal() and values() order
         * differ from getValue().
         */
        WritingControlType_DIM_COOL(8,"DIM_COLD"),
        WritingControlType_CCT(7, "CCT");

        String label;
        int value;

        WritingControlType(int value, String label) {
            this.value = value;
            this.label = label;
        }

        /**
         * Scans every constant in turn; a value with no match returns null, not
         * WritingControlType_None, so callers must check for null.
         */
        public static WritingControlType fromValue(int value) {
            for(WritingControlType type: WritingControlType.values()) {
                if(value == type.getValue()) {
                    return type;
                }
            }
            return null;
        }

        public String getLabel(){
            return this.label;
        }

        public int getValue(){
            return this.value;
        }
    }
}
