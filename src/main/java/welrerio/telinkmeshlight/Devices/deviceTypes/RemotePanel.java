/*
 * Describes a panel device type that builds on NoOpDevice and carries the Steppable trait,
 * answering every device-type query with a fixed value: a description and icon from resources, no
 * tabs, no action items, switchable but not powered, and no refresh needed. None of its methods
 * read or keep state, so every instance gives the same answers in any order of calls.
 */
package welrerio.telinkmeshlight.Devices.deviceTypes;

import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;

import welrerio.telinkmeshlight.ActivityTabBase;
import welrerio.telinkmeshlight.Common.handler.AppUtils;
import welrerio.telinkmeshlight.Devices.WritingControlType;
import welrerio.telinkmeshlight.Devices.device.NoOpDevice;
import welrerio.telinkmeshlight.Devices.device.traits.Steppable;
import welrerio.telinkmeshlight.model.ListValueItem;

public class RemotePanel extends NoOpDevice implements Steppable {
    public RemotePanel(int type) {
        super(type);
    }

    @Override
    public String getDescription() {
        return AppUtils.getString2(R.string.default_device_name_28);
    }

    /**
     * Returns null rather than an empty list, so a caller that walks the tabs must check for null
     * first.
     */
    @Override
    public ArrayList<ActivityTabBase.TabInfo> getTabs(WritingControlType writingControlType) {
        return null;
    }

    @Override
    public int getIconRes() {
        return R.drawable.icon_touch_panel;
    }

    @Override
    public int getDefault() {
        return 1;
    }

    @Override
    public int getStep() {
        return R.drawable.panel_remote24_active;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isAdjustable() {
        return false;
    }

    @Override
    public int getMinimum() {
        return R.string.str_panel_remote_normal;
    }

    /**
     * Each call builds a new empty list, so a caller may add to it without changing what later
     * calls return.
     */
    @Override
    public ArrayList<ListValueItem> getActionItems() {
        return new ArrayList();
    }

    @Override
    public boolean isPowered() {
        return false;
    }

    @Override
    public boolean isSwitchable() {
        return true;
    }

    @Override
    public String getLabel() {
        return "";
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public boolean needsRefresh() {
        return false;
    }
}
