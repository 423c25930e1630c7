package welrerio.telinkmeshlight.model;

import com.chad.library.adapter.base.entity.SectionEntity;

/**
 * Section row that is either a header string or a ListItemValue.
 */
public class MySection extends SectionEntity<ListItemValue> {
    public MySection(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public MySection(ListItemValue listItemValue) {
        super(listItemValue);
    }
}
