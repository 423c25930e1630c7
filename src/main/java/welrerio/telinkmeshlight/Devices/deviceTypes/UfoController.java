/*
 * Describes a UFO-style RGBW controller device type on StripDevice through fixed answers. Its
 * wiring modes are RGB, RGBW, RGB_W_Both and DIM, which getWiringItems expands into four-character
 * channel orders. getActionItems gives four timer actions, and getTabs comes from DeviceFactory
 * for the given control type. Unlike RgbwMiniController, whose wiring and actions it matches, it
 * is not hidden and has its own label. No fields exist, so results never depend on earlier calls.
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

public class UfoController extends StripDevice {
    public UfoController(int type) {
        super(type);
    }

    @Override
    public ArrayList<ActivityTabBase.TabInfo> getTabs(WritingControlType writingControlType) {
        return DeviceFactory.getTabs(writingControlType);
    }

    @Override
    public boolean isSwitchable() {
        return false;
    }

    @Override
    public String getLabel() {
        return AppUtils.getString2(R.string.device_type_UFO_Controller_RGBW);
    }

    /**
     * The final entry of each case is kept in itemValue and appended after the switch. Example:
     * RGBW and RGB_W_Both share [4 RGBW, 5 GRBW, 6 BRGW] through the fall-through, RGB gives [4
     * RGB-, 5 GRB-, 6 BRG-], and DIM gives [4 ---W]. Unhandled types return the empty list.
     */
    @Override
    public ArrayList<ListItemValue> getWiringItems(WiringConnectionType wiringConnectionType) {
        ArrayList<ListItemValue> wiringItems = new ArrayList();
        ListItemValue itemValue;
        switch (wiringConnectionType) {
            case WiringConnectionType_DIM:
                itemValue = new ListItemValue(4, "---W");
                break;
            case WiringConnectionType_RGB:
                wiringItems.add(new ListItemValue(4, "RGB-"));
                wiringItems.add(new ListItemValue(5, "GRB-"));
                itemValue = new ListItemValue(6, "BRG-");
                break;
            case WiringConnectionType_RGB_W_Both:
            case WiringConnectionType_RGBW:
                wiringItems.add(new ListItemValue(4, "RGBW"));
                wiringItems.add(new ListItemValue(5, "GRBW"));
                itemValue = new ListItemValue(6, "BRGW");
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
        wiringTypes.add(WiringConnectionType.WiringConnectionType_RGBW);
        wiringTypes.add(WiringConnectionType.WiringConnectionType_RGB_W_Both);
        wiringTypes.add(WiringConnectionType.WiringConnectionType_DIM);
        return wiringTypes;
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
     * Returns false only for WritingControlType_None.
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
     * Pairs ids 2, 3, 5 and 6 with their labels, rebuilt on every call.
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

    /**
     * Reports the RGBW control type's value as the icon type, while getIconRes supplies the strip
     * drawable.
     */
    @Override
    public int getIconType() {
        return WritingControlType.WritingControlType_RGBW.getValue();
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
