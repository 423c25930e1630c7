/*
 * A list-section entry for the adapter: either a header with text, or an item that wraps a
 * ListItemValue.
 */
package welrerio.telinkmeshlight.model;

import com.chad.library.adapter.base.entity.JSectionEntity;

public class MySection extends JSectionEntity {
    public boolean isHeader;
    public ListItemValue t;
    public String header;

    public MySection(boolean isHeader, String header) {
        this.isHeader = isHeader;
        this.header = header;
    }

    /**
     * The item constructor leaves isHeader false and header null.
     */
    public MySection(ListItemValue listItemValue) {
        this.t = listItemValue;
    }

    @Override
    public boolean isHeader() {
        return isHeader;
    }
}
