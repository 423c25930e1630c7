/*
 * Describes a touch-panel device type through constant answers only. Each override returns a
 * literal, a resource ID or a new empty list, and the constructor just forwards the type ID to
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

/**
 * Unlike CctTouchPanel, RgbTouchPanel and RgbwTouchPanel, this class does not override isPowered,
 * so NoOpDevice's answer applies.
 */
public class DimTouchPanel extends NoOpDevice implements Steppable {

    public DimTouchPanel(int typeId) {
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
        // Returns the same on/off string resource ID as CctTouchPanel; the RGB panels return
        // str_panel_symbol_normal instead.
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
        // The panel_dim_active drawable ID is the only overridden value that differs from
        // CctTouchPanel.
        return R.drawable.panel_dim_active;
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
        // Returns null rather than an empty list, so callers must check for null before iterating.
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
    public boolean needsRefresh() {
        return false;
    }
}
