/*
 * Holds a tag with its title, note, count and level through plain getters and setters. The fields
 * are package-private, so classes in this package can read and write them without the accessors,
 * and no value is checked.
 */
package welrerio.telinkmeshlight.data.model;

public class TagHolder{
    String tag;
    String title;
    String note;
    int count;
    int level;

    public String getNote() {
        return note;
    }

    public int getCount() {
        return count;
    }

    public int getLevel() {
        return level;
    }

    public String getTitle() {
        return title;
    }

    public String getTag() {
        return tag;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
