/*
 * An id, name and description, plus compactName, which is the name with hyphens and whitespace
 * removed.
 */
package welrerio.telinkmeshlight.model;

public class NamedItem {
    public String id;
    public String name;
    public String compactName;
    public String description;

    public NamedItem(String id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
        // For example, "Living - Room 1" becomes "LivingRoom1"; a null name leaves compactName
        // null.
        if(name != null)
            this.compactName = name.replaceAll("\\-|\\s","");
    }
}
