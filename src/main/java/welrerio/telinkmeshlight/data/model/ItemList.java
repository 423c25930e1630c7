/*
 * Holds a named, ordered list of TagHolder items together with a selected index, an item count and
 * a modification time. It has plain getters and setters plus a lookup by item level.
 */
package welrerio.telinkmeshlight.data.model;

import java.util.ArrayList;
import java.util.Date;

public class ItemList
{
    public String uniId;
    public String name;
    public int sortOrder;
    public int itemCount;
    /**
     * Starts at 0. Nothing here checks it against the size of items.
     */
    public int selectedIndex = 0;
    /**
     * Set to the moment of construction until setLastModified replaces it.
     */
    public Date lastModified = new Date();
    /**
     * Null until setItems is called. Both getItems and findItem depend on it having been set.
     */
    public ArrayList<TagHolder> items;

    /**
     * Walks the items in list order and returns the first whose getLevel() equals level, or null
     * if none matches. For example, with items at levels 1, 3, 3 and level 3 requested, the first
     * level-3 item is returned. A null list throws NullPointerException.
     */
    public TagHolder findItem(int level)
    {
        TagHolder result = null;

        for(TagHolder item :getItems())
        {
            if (item.getLevel() == level)
            {
                result = item;
                break;
            }
        }

        return result;
    }
    public int getSelectedIndex() {
        return selectedIndex;
    }

    public ArrayList<TagHolder> getItems()
    {
        return items;
    }
    public String getName() {
        return name;
    }
    public Date getLastModified() {
        return lastModified;
    }
    public int getSortOrder() {
        return sortOrder;
    }
    /**
     * This is a separate stored value and is not computed from items.size().
     */
    public int getItemCount() {
        return itemCount;
    }
    public String getUniId() {
        return uniId;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Keeps the caller's list itself, so later changes the caller makes to that list show up here.
     */
    public void setItems(ArrayList<TagHolder> items) {
        this.items = items;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setUniId(String uniId) {
        this.uniId = uniId;
    }
}
