package welrerio.telinkmeshlight.COMM.status;

/**
 * Holds a section's index, header text and item count for a sectioned list.
 */
public class SectionItem extends com.chad.library.adapter.base.entity.a_2<com.chad.library.adapter.base.entity.c_2>
        implements com.chad.library.adapter.base.entity.c_2 {
    public String header;
    public int itemCount;
    public int sectionIndex;

    public SectionItem(int sectionIndex, String header, int itemCount) {
        this.sectionIndex = sectionIndex;
        this.header = header;
        this.itemCount = itemCount;
    }

    @Override
    public int d() {
        return 0;
    }
}
