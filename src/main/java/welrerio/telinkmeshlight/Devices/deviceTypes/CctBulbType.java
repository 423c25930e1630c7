/*
 * Describes the CCT bulb device kind: it reports itself read-only and not switchable, needs no
 * refresh, takes its tabs from DeviceFactory's CCT set and offers a single timer action. Each
 * instance is built with an integer type code that goes straight to BaseDevice, and the labels are
 * looked up through AppUtils.getString2 on each call.
 */
package welrerio.telinkmeshlight.Devices.deviceTypes;

import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;

import welrerio.telinkmeshlight.ActivityTabBase;
import welrerio.telinkmeshlight.Devices.WritingControlType;
import welrerio.telinkmeshlight.Devices.device.BaseDevice;
import welrerio.telinkmeshlight.Devices.device.traits.ColorCapable;
import welrerio.telinkmeshlight.Devices.DeviceFactory;
import welrerio.telinkmeshlight.Common.handler.AppUtils;
import welrerio.telinkmeshlight.model.ListValueItem;

public class CctBulbType extends BaseDevice implements ColorCapable {


    public CctBulbType(int type) {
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
        return AppUtils.getString2(R.string.device_type_CCT_bulb);
    }

    @Override
    public String getDescription() {
        return AppUtils.getString2(R.string.default_device_name_lamp);
    }

    @Override
    public int getIconType() {
        return WritingControlType.WritingControlType_CCT.getValue();
    }

    @Override
    public boolean needsRefresh() {
        return false;
    }

    /**
     * The characteristic argument is ignored, so every CCT bulb gets the same tab list from
     * DeviceFactory.getCctTabs.
     */
    @Override
    public ArrayList<ActivityTabBase.TabInfo> getTabs(WritingControlType characteristic) {
        return DeviceFactory.getCctTabs();
    }


    /**
     * Builds a new list on every call, so callers may change it freely; it holds one entry, the
     * value 4 paired with the CCT timer action label.
     */
    @Override
    public ArrayList<ListValueItem> getActionItems() {
        final ArrayList<ListValueItem> items = new ArrayList<>();
        items.add(new ListValueItem(4, AppUtils.getString2(R.string.TIMER_Edit_Action_CCT)));

        return items;
    }
}
