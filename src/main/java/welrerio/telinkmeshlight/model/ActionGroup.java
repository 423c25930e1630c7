/*
 * A named, described group of MenuItem2 actions, kept in the order they are added.
 */
package welrerio.telinkmeshlight.model;

import java.util.ArrayList;

public class ActionGroup {
    public String name;
    public String description;
    public ArrayList<MenuItem2> actions = new ArrayList<>();

    public ActionGroup(String name, String description) {
        this.name = name;
        this.description = description;
    }

    /**
     * The add helpers differ only in defaults: addAction uses flag false and visible true,
     * addActionWithFlag keeps visible true, and addActionFull sets both.
     */
    public void addAction(int id, String action, String description)
    {
        actions.add(new MenuItem2(id, action, description, false, true));
    }

    public void addActionWithFlag(int id, String action, String description, boolean flag)
    {
        actions.add(new MenuItem2(id, action, description, flag, true));
    }

    public void addActionFull(int id, String action, String description, boolean flag, boolean visible)
    {
        actions.add(new MenuItem2(id, action, description, flag, visible));
    }

    /**
     * Appends every given entry after the existing ones; the given list itself is not kept.
     */
    public void addAllActions(ArrayList<MenuItem2> actions) {
        this.actions.addAll(actions);
    }

    public void addActionEntry(MenuItem2 action) {
        actions.add(action);
    }
}
