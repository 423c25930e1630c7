/*
 * A section header for a list adapter that holds its child entities. addSubItem appends children
 * and getSubItems returns the live list. The expanded flag starts false and changes only through
 * setExpanded.
 */
package welrerio.telinkmeshlight.COMM.status;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

public class SectionItem implements MultiItemEntity {
    private final List<MultiItemEntity> subItems = new ArrayList<>();
    private boolean expanded;
    public String header;
    /**
     * Set only by the constructor; addSubItem does not change it, so it can differ from the size
     * of subItems.
     */
    public int itemCount;
    public int sectionIndex;

    public SectionItem(int sectionIndex, String header, int itemCount) {
        this.sectionIndex = sectionIndex;
        this.header = header;
        this.itemCount = itemCount;
    }

    public void addSubItem(MultiItemEntity item) {
        subItems.add(item);
    }

    public List<MultiItemEntity> getSubItems() {
        return subItems;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public int getItemType() {
        // Every section reports item type 0.
        return 0;
    }
}
