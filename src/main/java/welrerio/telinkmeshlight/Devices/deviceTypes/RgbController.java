/*
 * Describes an RGB controller device type on top of StripDevice, giving the UI constant answers to
 * its queries. getWiringTypes names the two wiring modes it offers, RGB and DIM. getWiringItems
 * maps each of those modes to the channel orders a user can pick. getActionItems lists the timer
 * actions, and getTabs hands tab building to DeviceFactory, keyed on the control type. No state is
 * kept and every list is built fresh on each call, so the methods may be called in any order.
 */
package welrerio.telinkmeshlight.Devices.deviceTypes;

import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;

import welrerio.telinkmeshlight.ActivityTabBase;
import welrerio.telinkmeshlight.Common.handler.AppUtils;
import welrerio.telinkmeshlight.Devices.DeviceFactory;
import welrerio.telinkmeshlight.Devices.WiringConnectionType;
import welrerio.telinkmeshlight.Devices.WritingControlType;
import welrerio.telinkmeshlight.Devices.device.StripDevice;
import welrerio.telinkmeshlight.model.ListItemValue;
import welrerio.telinkmeshlight.model.ListValueItem;

public class RgbController extends StripDevice {

    public RgbController(int type) {
        super(type);
    }

    /**
     * Delegates to DeviceFactory, so the tabs depend only on the control type passed in, not on
     * this device.
     */
    @Override
    public ArrayList<ActivityTabBase.TabInfo> getTabs(WritingControlType writingControlType) {
        return DeviceFactory.getTabs(writingControlType);
    }

    @Override
    public String getLabel() {
        return AppUtils.getString2(R.string.device_type_Controller_RGB);
    }

    @Override
    public boolean isSwitchable() {
        return false;
    }

    /**
     * Adds every entry but the last inside the switch, leaves the last one in itemValue, and adds
     * it after the switch. Example: RGB gives [4 RGB, 5 GRB, 6 BRG], and DIM gives only [4 ---].
     * Any other type returns early with an empty list. Id 4 appears under both modes, so an id
     * alone does not tell which mode it came from.
     */
    @Override
    public ArrayList<ListItemValue> getWiringItems(WiringConnectionType wiringConnectionType) {
        ArrayList<ListItemValue> wiringItems = new ArrayList();
        ListItemValue itemValue;
        switch (wiringConnectionType) {
            case WiringConnectionType_DIM:
                itemValue = new ListItemValue(4, "---");
                break;
            case WiringConnectionType_RGB:
                wiringItems.add(new ListItemValue(4, "RGB"));
                wiringItems.add(new ListItemValue(5, "GRB"));
                itemValue = new ListItemValue(6, "BRG");
                break;
            default:
                return wiringItems;
        }
        wiringItems.add(itemValue);
        return wiringItems;
    }

    @Override
    public ArrayList<WiringConnectionType> getWiringTypes() {
        ArrayList<WiringConnectionType> wiringTypes = new ArrayList();
        wiringTypes.add(WiringConnectionType.WiringConnectionType_RGB);
        wiringTypes.add(WiringConnectionType.WiringConnectionType_DIM);
        return wiringTypes;
    }

    @Override
    public boolean hasColor() {
        return true;
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public boolean isReadOnly() {
        return true;
    }

    @Override
    public boolean isConfigurable() {
        return true;
    }

    /**
     * True for every control type except WritingControlType_None.
     */
    @Override
    public boolean supportsControl(WritingControlType writingControlType) {
        return writingControlType != WritingControlType.WritingControlType_None;
    }

    @Override
    public String getDescription() {
        return AppUtils.getString2(R.string.default_device_name_Controller);
    }

    /**
     * The ids 2, 3, 5 and 6 are paired with the labels in this order, and the list is rebuilt on
     * each call.
     */
    @Override
    public ArrayList<ListValueItem> getActionItems() {
        ArrayList<ListValueItem> items = new ArrayList<>();
        items.add(new ListValueItem(2, AppUtils.getString2(R.string.TIMER_Edit_Action_RGB)));
        items.add(new ListValueItem(3, AppUtils.getString2(R.string.TIMER_Edit_Action_Warm)));
        items.add(new ListValueItem(5, AppUtils.getString2(R.string.TIMER_Edit_Action_Function)));
        items.add(new ListValueItem(6, AppUtils.getString2(R.string.str_custom_mode)));
        return items;
    }

    @Override
    public int getIconType() {
        return WritingControlType.WritingControlType_RGB.getValue();
    }

    @Override
    public boolean needsRefresh() {
        return true;
    }


}
