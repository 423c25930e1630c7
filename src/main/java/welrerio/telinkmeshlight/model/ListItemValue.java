/*
 * A wheel entry made of an integer value and a name, with a public subtitle and index for callers.
 */
package welrerio.telinkmeshlight.model;

import java.util.List;

import welrerio.telinkmeshlight.view.WheelView.WheelItem;

public class ListItemValue implements WheelItem {
    private int value;
    private String name;
    public String subtitle;
    public int index;

    public ListItemValue(int value, String name) {
        this.value = value;
        this.name = name;
    }

    /**
     * Returns the first option whose value equals the argument, or null when none matches or the
     * list is empty.
     */
    public static ListItemValue findByValue(int value, List<ListItemValue> raceOptions) {
        for (ListItemValue temp : raceOptions) {
            if (temp.getValue() == value)
                return temp;
        }

        return null;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String getName() {
        return name;
    }
}
