/*
 * Names the states a stored record can be in, each with the integer code written to the recType
 * column and matched back by fromValue.
 */
package welrerio.telinkmeshlight.data;

public enum DBRecType {
    LocalCurrent(0),
    LocalStartedSynchState(1),
    LastSynched(2),
    RemoteStartedSynchState(3),
    LocalBackup(4);

    private final int value;

    private DBRecType(int value) {
        this.value =value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Linear search over the constants; an unknown code such as 7 returns null.
     */
    public static DBRecType fromValue(int value) {
        for(DBRecType type:DBRecType.values()) {
            if(value == type.getValue()) {
                return type;
            }
        }
        return null;
    }
}
