/*
 * Appends the confirmed RGB color to the dialog's shared color list, then resubmits a fresh copy
 * so the grid adapter diffs it and redraws.
 */
package welrerio.telinkmeshlight.UserControl;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;

class AddColorDialog extends RgbPopup {
    final ColorActionHandler handler;

    AddColorDialog(ColorActionHandler handler, Context context){
        super(context);
        this.handler=handler;
    }
    @Override
    public void onRgbConfirm(int red, int green, int blue) {
        handler.dialog.colors.add(Color.rgb(red, green, blue));
        handler.colorAdapter.submitList(new ArrayList<>(handler.dialog.colors));
    }
}
