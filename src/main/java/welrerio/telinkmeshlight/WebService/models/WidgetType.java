package welrerio.telinkmeshlight.WebService.models;

/**
 * Kinds of target, each tied to a number, with a lookup from number back to constant.
 */
public enum WidgetType {

    GROUP(2),        //Group
    DEVICE(1),       //Device
    SCENE(3);       //Scene

    /**
     * Readable within the package, while getValue is private.
     */
    int value;

    WidgetType(int value) {
        this.value = value;
    }

    private int getValue() {
        return value;
    }

    /**
     * Scans the constants in order and returns the first whose number matches, so 2 gives GROUP
     * and 4 gives null; callers must handle null.
     */
    public static WidgetType valueOf(int value) {
        WidgetType[] allValues = WidgetType.values();
        for (WidgetType widgetType : allValues) {
            if (value == widgetType.getValue()) {
                return widgetType;
            }
        }
        return null;
    }

}
