/*
 * Long-press action sheet for one mesh group. It holds the fragment and group it was built for,
 * and maps each chosen value (0 to 5, as set by FragmentMain.showGroupMenu) to a fragment action.
 * Delete goes through a confirmation dialog whose answer GroupDeleteConfirm handles.
 */
package welrerio.telinkmeshlight;

import android.content.Context;

import com.welrerio.telinkmeshlight.R;

import welrerio.telinkmeshlight.Common.handler.AppUtils;
import welrerio.telinkmeshlight.UserControl.ActionSheet;
import welrerio.telinkmeshlight.data.model.MeshGroup;
import welrerio.telinkmeshlight.model.ListValueItem;

class GroupActionMenu extends ActionSheet {
    final MeshGroup group;
    final FragmentMain fragment;

    GroupActionMenu(FragmentMain fragment, Context context, MeshGroup group) {
        super(context);
        this.fragment = fragment;
        this.group = group;
    }

    @Override
    public void onItemSelected(int index, ListValueItem item) {
        // Dispatches by value, not position, because showGroupMenu leaves entries out. Value 5
        // passes 0xFF as the type, which makes showDelayOffMenu skip its powered check.
        int value = item.value;
        if (value == 0) {
            fragment.renameGroup(group);
        } else if (value == 1) {
            fragment.assignDevicesToGroup(group);
        } else if (value == 2) {
            fragment.mainActivity.showConfirmDialog("", AppUtils.getString2(R.string.question_delete_group),
                    new GroupDeleteConfirm(this));
        } else if (value == 3) {
            fragment.showWiringSortingMenu(group);
        } else if (value == 4) {
            fragment.showElectricStateMenu(group.getGroupID());
        } else if (value == 5) {
            fragment.showDelayOffMenu(group.getGroupID(), 0xFF, !group.isReady());
        }
    }
}
