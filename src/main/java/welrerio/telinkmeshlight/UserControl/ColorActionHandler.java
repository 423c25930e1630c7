/*
 * Routes taps from the color grid to popups: a tap opens an editor for that slot, a long press
 * opens a one-item delete sheet, and the add tile opens a blank picker. Each popup receives this
 * handler and edits dialog.colors through it, then resubmits the list to colorAdapter.
 */
package welrerio.telinkmeshlight.UserControl;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;

import welrerio.telinkmeshlight.model.ListValueItem;

class ColorActionHandler implements MusicSceneDialog.ColorAdapter.OnColorActionListener {
    final MusicSceneDialog dialog;
    final MusicSceneDialog.ColorAdapter colorAdapter;
    final RecyclerView recyclerView;

    ColorActionHandler(MusicSceneDialog dialog, MusicSceneDialog.ColorAdapter adapter, RecyclerView recyclerView) {
        this.dialog = dialog;
        colorAdapter = adapter;
        this.recyclerView = recyclerView;
    }

    @Override
    public void onColorClick(int position) {
        RgbPopup editDialog = new EditColorDialog(this,dialog.context,position);
        // Only RGB is edited here; the brightness control is hidden.
        editDialog.setBrightnessVisible(View.GONE);
        editDialog.show(recyclerView);
    }

    @Override
    public void onColorLongClick(int position) {
        ActionSheet deleteDialog = new DeleteColorDialog(this,dialog.context,position);
        ArrayList<ListValueItem> items = new ArrayList<>();
        // The delete sheet acts only on selection position 0, so this entry must stay first.
        items.add(new ListValueItem(0, dialog.context.getString(R.string.str_delete)));
        deleteDialog.setItems(items);
        deleteDialog.show(recyclerView); // 删除确认对话框
    }

    @Override
    public void onAddClick() {
        RgbPopup addDialog = new AddColorDialog(this,dialog.context);
        addDialog.setBrightnessVisible(View.GONE);
        addDialog.show(recyclerView);
    }
}
