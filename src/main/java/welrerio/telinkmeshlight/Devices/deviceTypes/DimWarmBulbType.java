/*
 * Describes the dimmable warm bulb kind: read-only, not switchable, needing no refresh, with tabs
 * from DeviceFactory.getDimCoolTabs and one timer action. Unlike the CCT and RGBCW bulbs it does
 * not implement ColorCapable.
 */
package welrerio.telinkmeshlight.Devices.deviceTypes;

import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;

import welrerio.telinkmeshlight.ActivityTabBase;
import welrerio.telinkmeshlight.Devices.WritingControlType;
import welrerio.telinkmeshlight.Devices.device.BaseDevice;
import welrerio.telinkmeshlight.Devices.DeviceFactory;
import welrerio.telinkmeshlight.Common.handler.AppUtils;
import welrerio.telinkmeshlight.model.ListValueItem;

public class DimWarmBulbType extends BaseDevice {
    public DimWarmBulbType(int type) {
        super(type);
    }

    @Override
    public boolean isReadOnly() {
        return true;
    }

    @Override
    public boolean isSwitchable() {
        return false;
    }

    @Override
    public String getLabel() {
        return AppUtils.getString2(R.string.device_type_CCT_dim);
    }

    @Override
    public String getDescription() {
        return AppUtils.getString2(R.string.default_device_name_lamp);
    }

    @Override
    public int getIconType() {
        return WritingControlType.WritingControlType_DIM_WARM.getValue();
    }

    @Override
    public boolean needsRefresh() {
        return false;
    }

    /**
     * Ignores the characteristic argument and returns the shared factory list for every instance.
     */
    @Override
    public ArrayList<ActivityTabBase.TabInfo> getTabs(WritingControlType characteristic) {
        return DeviceFactory.getDimCoolTabs();
    }

    /**
     * Returns a fresh single-entry list in which the value 3 is paired with the brightness label,
     * while the RGBW bulb types pair 3 with the warm label.
     */
    @Override
    public ArrayList<ListValueItem> getActionItems() {
        final ArrayList<ListValueItem> items = new ArrayList<>();
        items.add(new ListValueItem(3, AppUtils.getString2(R.string.TIMER_Edit_Action_brightness)));

        return items;
    }

}
