package welrerio.telinkmeshlight.Activity.scene.item;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One built-in scene icon of the icon list. The picture is kept as url + "." + fileName, that is
 * its MD5 and its format.
 */
public class IconItem implements MultiItemEntity {
    public String name;
    public String url;
    public String fileName;

    public IconItem(String name, String md5, String type) {
        this.name = name;
        this.url = md5;
        this.fileName = type;
    }

    @Override
    public int getItemType() {
        return 1;
    }
}
