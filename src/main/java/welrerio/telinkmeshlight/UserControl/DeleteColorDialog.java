/*
 * Once the first sheet entry is chosen, removes the color at the index captured when the sheet was
 * opened and resubmits a copy of the list.
 */
package welrerio.telinkmeshlight.UserControl;

import android.content.Context;

import java.util.ArrayList;

import welrerio.telinkmeshlight.model.ListValueItem;

class DeleteColorDialog extends ActionSheet {
    final ColorActionHandler handler;
    /**
     * Grid position at long-press time; it indexes dialog.colors directly.
     */
    final int index;
    DeleteColorDialog(ColorActionHandler handler, Context context,int index){
        super(context);
        this.handler=handler;
        this.index=index;
    }
    @Override
    public void onItemSelected(int position, ListValueItem sceneItem) {
        if (position == 0) { // 删除选项
            handler.dialog.colors.remove(index);
            handler.colorAdapter.submitList(new ArrayList<>(handler.dialog.colors));
        }
    }
}
