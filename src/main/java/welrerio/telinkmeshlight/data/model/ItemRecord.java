/*
 * Plain data holder for a named, indexed, selectable value with extra text.
 */
package welrerio.telinkmeshlight.data.model;

public class ItemRecord {
    public String name;
    public String value;
    public String extra;
    public String remark;
    public String uniId;
    public int index;
    public boolean selected;
}
