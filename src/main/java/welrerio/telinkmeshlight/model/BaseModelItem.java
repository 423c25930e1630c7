/*
 * Base for list items, with a checked flag that starts false and an abstract display name.
 */
package welrerio.telinkmeshlight.model;

public abstract class BaseModelItem {
    public boolean checked = false;
    public abstract String getDisplayName();
}
