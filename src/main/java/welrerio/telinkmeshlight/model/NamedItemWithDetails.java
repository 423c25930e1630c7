/*
 * Adds a subtitle and an ItemDetails that starts non-null, with an empty title and text.
 */
package welrerio.telinkmeshlight.model;

public class NamedItemWithDetails extends NamedItem {

    public String subtitle;
    public ItemDetails details = new ItemDetails();
    public NamedItemWithDetails(String id, String name, String description) {
        super(id, name, description);
    }


}
