/*
 * Describes the scene remote panel kind on NoOpDevice and Steppable: switchable, not read-only,
 * not powered, needing no refresh, not adjustable and enabled, with no tabs and no timer actions.
 * It is the only panel in this package that overrides getCount, returning 4.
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

public class SceneRemotePanelType extends NoOpDevice implements Steppable {
    public SceneRemotePanelType(int type) {
        super(type);
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    /**
     * Empty label; the scene remote name is supplied by getDescription instead.
     */
    @Override
    public String getLabel() {
        return "";
    }

    @Override
    public boolean isSwitchable() {
        return true;
    }

    /**
     * Overrides isPowered to false, as the RGBW touch panel does.
     */
    @Override
    public boolean isPowered() {
        return false;
    }

    @Override
    public boolean needsRefresh() {
        return false;
    }

    @Override
    public int getMinimum() {
        return R.string.str_panel_symbol_evo;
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
        return R.drawable.panel_scene_active;
    }

    /**
     * The count and the default are both 4 for this panel.
     */
    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public int getDefault() {
        return 4;
    }

    @Override
    public String getDescription() {
        return AppUtils.getString2(R.string.str_scene_remote);
    }

    /**
     * Returns null, so callers must check for it before building tabs.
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
     * A new empty list per call, so no timer actions are offered.
     */
    @Override
    public ArrayList<ListValueItem> getActionItems() {
        return new ArrayList<>();
    }
}
