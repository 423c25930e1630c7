/*
 * Describes a touch-panel device type through constant answers. Each override returns a literal, a
 * resource ID or a new empty list, and none consults device state. CctTouchPanel, DimTouchPanel
 * and RgbwTouchPanel all report isAdjustable as false; this class reports true.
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

public class RgbTouchPanel extends NoOpDevice implements Steppable {

    public RgbTouchPanel(int typeId) {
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
        // Returns the symbol string resource ID, shared with RgbwTouchPanel, instead of the on/off
        // one that the CCT and dim panels use.
        return R.string.str_panel_symbol_normal;
    }

    @Override
    public boolean isAdjustable() {
        // Returns true here, while the other three touch-panel classes return false.
        return true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getStep() {
        return R.drawable.panel_rgb_active_new;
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
        // Returns null, so callers must check for null before iterating the tabs.
        return null;
    }

    @Override
    public int getIconRes() {
        return R.drawable.icon_touch_panel;
    }

    @Override
    public ArrayList<ListValueItem> getActionItems() {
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
