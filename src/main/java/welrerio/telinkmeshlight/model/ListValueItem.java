/*
 * A Serializable list entry; because data is an untyped Object, Java serialization fails at
 * runtime if data holds something that cannot be serialized.
 */
package welrerio.telinkmeshlight.model;

import java.io.Serializable;

public class ListValueItem implements Serializable {
    //label表示列表项标签，value表示列表项的值
    public String label;
    public int value;
    //是否选中此项
    public boolean selected = false;
    //设置列表的扩展项目数据
    public Object data;

    public ListValueItem(int _value, String _label) {
        value = _value;
        label = _label;
    }

    public ListValueItem(int _value, String _label, Object _data) {
        value = _value;
        label = _label;
        data = _data;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean isSel) {
        selected = isSel;
    }
}
