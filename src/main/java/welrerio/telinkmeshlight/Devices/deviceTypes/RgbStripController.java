/*
 * Describes an RGB strip controller device type on StripDevice through constant answers: the RGB
 * and DIM wiring modes, their channel orders, four timer actions, tabs from DeviceFactory and the
 * strip icon. Unlike RgbController, it reports itself hidden and sets its own icon resource. Its
 * wiring lists, label, description and action list match that class. Nothing is stored, and each
 * list is new on every call.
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

public class RgbStripController extends StripDevice {

    public RgbStripController(int type) {
        super(type);
    }

    @Override
    public ArrayList<ActivityTabBase.TabInfo> getTabs(WritingControlType writingControlType) {
        return DeviceFactory.getTabs(writingControlType);
    }


    @Override
    public int getIconType() {
        return WritingControlType.WritingControlType_RGB.getValue();
    }

    @Override
    public boolean isSwitchable() {
        return false;
    }

    @Override
    public String getLabel() {
        return AppUtils.getString2(R.string.device_type_Controller_RGB);
    }


    /**
     * The last entry of each case is held in itemValue and added after the switch. Example: RGB
     * yields [4 RGB, 5 GRB, 6 BRG], and DIM yields just [4 ---]. A type with no case returns the
     * empty list at once, so the shared add is skipped.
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
    public boolean isHidden() {
        return true;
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
     * Accepts every control type except WritingControlType_None.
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
     * Pairs ids 2, 3, 5 and 6 with the labels in that order. Because the list is new on each call,
     * editing it does not change later results.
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
    public int getIconRes() {
        return R.drawable.icon_strip;
    }


    @Override
    public boolean needsRefresh() {
        return true;
    }
}
