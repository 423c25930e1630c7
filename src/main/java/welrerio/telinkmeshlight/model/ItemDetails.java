/*
 * A title and text pair; both start as empty strings rather than null.
 */
package welrerio.telinkmeshlight.model;

public class ItemDetails {
    public String title = "";
    public String text = "";
}
