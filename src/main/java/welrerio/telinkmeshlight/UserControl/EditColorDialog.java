/*
 * Replaces the color at a fixed grid index with the confirmed RGB value and resubmits a copy of
 * the list so the grid redraws that tile.
 */
package welrerio.telinkmeshlight.UserControl;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;

class EditColorDialog extends RgbPopup {
    final ColorActionHandler handler;
    final int index;
    EditColorDialog(ColorActionHandler handler, Context context,int index){
        super(context);
        this.handler=handler;
        this.index=index;
    }
    @Override
    public void onRgbConfirm(int red, int green, int blue) {
        handler.dialog.colors.set(index, Color.rgb(red, green, blue));
        handler.colorAdapter.submitList(new ArrayList<>(handler.dialog.colors));
    }
}
