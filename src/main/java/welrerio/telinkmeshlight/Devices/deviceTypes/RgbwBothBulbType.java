/*
 * Describes the RGBW bulb kind with the RGB_W_Both control type: read-only, not switchable and
 * needing refresh, with DeviceFactory.getRgbwTabs and four timer actions. It does not implement
 * ColorCapable, unlike the RGBCW and CCT bulbs, and it differs from RgbwBulbType only in
 * getIconType.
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

public class RgbwBothBulbType extends BaseDevice {
    public RgbwBothBulbType(int type) {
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
        return AppUtils.getString2(R.string.device_type_Bulb_RGBW);
    }

    @Override
    public String getDescription() {
        return AppUtils.getString2(R.string.default_device_name_lamp);
    }

    /**
     * Only this value separates the kind from RgbwBulbType, which reports RGBW.
     */
    @Override
    public int getIconType() {
        return WritingControlType.WritingControlType_RGB_W_Both.getValue();
    }

    @Override
    public boolean needsRefresh() {
        return true;
    }

    /**
     * Shares the RGBW tab list with RgbwBulbType and ignores the characteristic argument.
     */
    @Override
    public ArrayList<ActivityTabBase.TabInfo> getTabs(WritingControlType characteristic) {
        return DeviceFactory.getRgbwTabs();
    }

    @Override
    public int getIconRes() {
        return R.drawable.icon_device;
    }

    /**
     * New list on every call: 2 RGB, 3 warm, 5 function, 6 custom mode; the value 4, paired
     * elsewhere with the CCT action, is left out.
     */
    @Override
    public ArrayList<ListValueItem> getActionItems() {
        final ArrayList<ListValueItem> items = new ArrayList<>();
        items.add(new ListValueItem(2, AppUtils.getString2(R.string.TIMER_Edit_Action_RGB)));
        items.add(new ListValueItem(3, AppUtils.getString2(R.string.TIMER_Edit_Action_Warm)));
        items.add(new ListValueItem(5, AppUtils.getString2(R.string.TIMER_Edit_Action_Function)));
        items.add(new ListValueItem(6, AppUtils.getString2(R.string.str_custom_mode)));
        return items;
    }

}
