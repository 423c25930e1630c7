/*
 * Confirmation callback for deleting a group: a positive answer removes the menu's group through
 * FragmentMain.removeDevicesFromGroup; a negative one does nothing.
 */
package welrerio.telinkmeshlight;

import welrerio.telinkmeshlight.Activity.BaseActivity;

class GroupDeleteConfirm implements BaseActivity.BooleanCallback {
    final GroupActionMenu parent;

    GroupDeleteConfirm(GroupActionMenu parent) {
        super();
        this.parent = parent;
    }

    @Override
    public void onResult(boolean isPositive) {
        if (isPositive) {
            parent.fragment.removeDevicesFromGroup(parent.group);
        }
    }
}
