/*
 * Describes the normal remote panel kind on top of NoOpDevice and Steppable: switchable, not
 * read-only, needing no refresh, not adjustable and enabled, with no tabs and no timer actions.
 * Its answers are identical to NormalRemotePanelAlt's, and unlike the RGBW touch and scene panels
 * it leaves isPowered to NoOpDevice.
 */
package welrerio.telinkmeshlight.Devices.deviceTypes;

import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;

import welrerio.telinkmeshlight.ActivityTabBase;
import welrerio.telinkmeshlight.Devices.WritingControlType;
import welrerio.telinkmeshlight.Devices.device.NoOpDevice;
import welrerio.telinkmeshlight.Devices.device.traits.Steppable;
import welrerio.telinkmeshlight.Common.handler.AppUtils;
import welrerio.telinkmeshlight.model.ListValueItem;

public class NormalRemotePanelType extends NoOpDevice implements Steppable {
    public NormalRemotePanelType(int type) {
        super(type);
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    /**
     * An empty label is returned; the readable name comes from getDescription.
     */
    @Override
    public String getLabel() {
        return "";
    }

    @Override
    public boolean isSwitchable() {
        return true;
    }

    @Override
    public boolean needsRefresh() {
        return false;
    }

    @Override
    public int getMinimum() {
        return R.string.str_panel_remote_normal;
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
        return R.drawable.panel_remote24_active;
    }

    /**
     * Default of 4, half of the 8 used by the RGBW touch panel.
     */
    @Override
    public int getDefault() {
        return 4;
    }

    @Override
    public String getDescription() {
        return AppUtils.getString2(R.string.default_device_name_28);
    }

    /**
     * Returns null instead of a list, so callers must handle the no-tabs case before iterating.
     */
    @Override
    public ArrayList<ActivityTabBase.TabInfo> getTabs(WritingControlType characteristic) {
        return null;
    }

    @Override
    public int getIconRes() {
        return R.drawable.icon_touch_panel;
    }

    /**
     * A fresh empty list on each call, meaning no timer actions are offered.
     */
    @Override
    public ArrayList<ListValueItem> getActionItems() {
        return new ArrayList<>();
    }
}
