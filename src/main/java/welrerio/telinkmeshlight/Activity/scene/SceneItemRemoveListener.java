/*
 * Action sheet shown for one step of the scene item editor. Choosing the entry whose value is 0
 * moves the step at the stored position from the activity's steps list into its removedSteps list
 * and refreshes the list adapter; any other choice does nothing.
 */
package welrerio.telinkmeshlight.Activity.scene;

import android.content.Context;

import welrerio.telinkmeshlight.UserControl.ActionSheet;
import welrerio.telinkmeshlight.data.model.SceneItem2;
import welrerio.telinkmeshlight.model.ListValueItem;

class SceneItemRemoveListener extends ActionSheet {
    final SceneItemEditorActivity activity;
    final int position;

    SceneItemRemoveListener(SceneItemEditorActivity activity, Context cxt, int position) {
        super(cxt);
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onItemSelected(int index, final ListValueItem item) {
        if (item.value == 0) {
            // Move the step from the current list to the removed list
            this.activity.runOnUiThread(() -> {
                // position is fixed when the sheet is built, so the step taken is whatever sits at
                // that index at the moment of the choice.
                SceneItem2 step = this.activity.steps.get(this.position);
                this.activity.steps.remove(step);
                this.activity.removedSteps.add(step);
                this.activity.sceneAdapter.notifyDataSetChanged();
            });
        }
    }
}
