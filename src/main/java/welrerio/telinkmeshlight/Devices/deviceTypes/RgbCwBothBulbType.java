/*
 * Describes the RGB plus CW bulb kind that uses the RGB_CW_Both control type: read-only, not
 * switchable and needing refresh, with DeviceFactory's RGB-CW-both tabs and four timer actions. It
 * differs from RgbcwBulbType only in its icon type and its tab set; the labels, description, icon
 * resource and action list are the same.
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

public class RgbCwBothBulbType extends BaseDevice implements ColorCapable {
    public RgbCwBothBulbType(int type) {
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
        return AppUtils.getString2(R.string.device_type_Bulb_RGBCW);
    }

    @Override
    public String getDescription() {
        return AppUtils.getString2(R.string.default_device_name_lamp);
    }

    /**
     * This control type, rather than plain RGBCW, is what sets this kind apart from RgbcwBulbType
     * and RgbcwBulbAlt.
     */
    @Override
    public int getIconType() {
        return WritingControlType.WritingControlType_RGB_CW_Both.getValue();
    }

    /**
     * Returns true, unlike the CCT and dim-warm bulbs, which return false.
     */
    @Override
    public boolean needsRefresh() {
        return true;
    }

    /**
     * The characteristic argument is not consulted; the same factory list comes back for every
     * instance.
     */
    @Override
    public ArrayList<ActivityTabBase.TabInfo> getTabs(WritingControlType characteristic) {
        return DeviceFactory.getRgbCwBothTabs();
    }

    @Override
    public int getIconRes() {
        return R.drawable.icon_device;
    }

    /**
     * Builds a new list on each call in a fixed order, 2 RGB, 4 CCT, 5 function, 6 custom mode, so
     * the value 3 used by the RGBW bulbs for the warm action is absent.
     */
    @Override
    public ArrayList<ListValueItem> getActionItems() {
        final ArrayList<ListValueItem> items = new ArrayList<>();
        items.add(new ListValueItem(2, AppUtils.getString2(R.string.TIMER_Edit_Action_RGB)));
        items.add(new ListValueItem(4, AppUtils.getString2(R.string.TIMER_Edit_Action_CCT)));
        items.add(new ListValueItem(5, AppUtils.getString2(R.string.TIMER_Edit_Action_Function)));
        items.add(new ListValueItem(6, AppUtils.getString2(R.string.str_custom_mode)));

        return items;
    }
}
