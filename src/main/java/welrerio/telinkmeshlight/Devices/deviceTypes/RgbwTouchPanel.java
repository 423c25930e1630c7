/*
 * Describes a touch-panel device type through fixed answers. Every override returns a literal, a
 * resource ID or a new empty list, and the type ID only passes through to NoOpDevice.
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

public class RgbwTouchPanel extends NoOpDevice implements Steppable {

    public RgbwTouchPanel(int typeId) {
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
        // Shares the symbol string resource ID with RgbTouchPanel.
        return R.string.str_panel_symbol_normal;
    }

    @Override
    public boolean isAdjustable() {
        // Returns false, unlike RgbTouchPanel; the two classes differ only here and in the
        // drawable returned by getStep.
        return false;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getStep() {
        return R.drawable.panel_rgbw_active;
    }

    @Override
    public int getDefault() {
        return 4;
    }

    /**
     * Uses the same touch-panel name string as the other panels, resolved through
     * AppUtils.getString2 on each call.
     */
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
        // Builds a new empty list per call, so nothing is shared between callers.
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
