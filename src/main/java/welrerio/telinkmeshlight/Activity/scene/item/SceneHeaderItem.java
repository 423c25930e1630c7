/*
 * Carries the title text for a header row in a multi-type list adapter, and always reports view
 * type 0.
 */
package welrerio.telinkmeshlight.Activity.scene.item;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class SceneHeaderItem implements MultiItemEntity {
    public String title;

    public SceneHeaderItem(String title) {
        this.title = title;
    }

    @Override
    public int getItemType() {
        return 0;
    }
}
