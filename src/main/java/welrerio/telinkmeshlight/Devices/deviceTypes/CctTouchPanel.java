/*
 * Describes a touch-panel device type purely through constant answers. Every override returns a
 * literal, a resource ID or a new empty list, and none reads state beyond the type ID handed to
 * NoOpDevice.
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

public class CctTouchPanel extends NoOpDevice implements Steppable {

    public CctTouchPanel(int typeId) {
        super(typeId);
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public String getLabel() {
        return "";
    }

    @Override
    public int getMinimum() {
        // Returns the int resource ID for str_panel_on_off_normal, the same one DimTouchPanel
        // returns.
        return R.string.str_panel_on_off_normal;
    }

    @Override
    public boolean isAdjustable() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getStep() {
        // This drawable ID and the isPowered override are the only answers that differ from
        // DimTouchPanel.
        return R.drawable.panel_cct_active;
    }

    @Override
    public int getDefault() {
        return 4;
    }

    @Override
    public String getDescription() {
        return AppUtils.getString2(R.string.default_device_name_Touch);
    }

    @Override
    public ArrayList<ActivityTabBase.TabInfo> getTabs(WritingControlType groupType) {
        // Returns null, not an empty list, so callers must check for null before iterating.
        return null;
    }

    @Override
    public int getIconRes() {
        return R.drawable.icon_touch_panel;
    }

    @Override
    public ArrayList<ListValueItem> getActionItems() {
        // Builds a new list on each call, so callers that add to it share nothing.
        return new ArrayList<>();
    }

    @Override
    public boolean isSwitchable() {
        return true;
    }

    @Override
    public boolean isPowered() {
        return false;
    }

    @Override
    public boolean needsRefresh() {
        return false;
    }
}
