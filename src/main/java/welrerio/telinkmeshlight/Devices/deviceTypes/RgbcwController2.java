/*
 * Describes an RGBCW strip controller type on StripDevice that also carries the ColorCapable
 * trait. getWiringTypes offers seven wiring modes, and getWiringItems turns each mode into the
 * channel orders shown for it as five-character strings. getActionItems lists the timer actions,
 * with a CCT action where the RGB controllers list a warm one. getTabs defers to DeviceFactory.
 * Unlike RgbController, it does not override supportsControl or hasColor. No state is held, and
 * every list is new on each call.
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
import welrerio.telinkmeshlight.Devices.device.traits.ColorCapable;
import welrerio.telinkmeshlight.model.ListItemValue;
import welrerio.telinkmeshlight.model.ListValueItem;

public class RgbcwController2 extends StripDevice implements ColorCapable {

    public RgbcwController2(int type) {
        super(type);
    }

    @Override
    public ArrayList<ActivityTabBase.TabInfo> getTabs(WritingControlType writingControlType) {
        return DeviceFactory.getTabs(writingControlType);
    }

    @Override
    public int getIconRes() {
        return R.drawable.icon_strip;
    }

    @Override
    public int getIconType() {
        return WritingControlType.WritingControlType_RGBCW.getValue();
    }

    @Override
    public boolean isSwitchable() {
        return false;
    }

    @Override
    public String getLabel() {
        return AppUtils.getString2(R.string.device_type_Controller_RGBCW);
    }

    /**
     * Each case adds its leading entries inside the switch and leaves the last one in itemValue
     * for the shared add after it. The two Both modes fall through to the RGBW and RGBCW lists.
     * Example: CCT yields [4 ---WC, 1 ---CW], so the ids are not ascending, and RGBCW yields six
     * entries with ids 1 to 6. None yields [7 NONE] even though getWiringTypes never lists None. A
     * type with no case returns an empty list.
     */
    @Override
    public ArrayList<ListItemValue> getWiringItems(WiringConnectionType wiringConnectionType) {
        ArrayList<ListItemValue> wiringItems = new ArrayList();
        ListItemValue itemValue;
        switch (wiringConnectionType) {
            case WiringConnectionType_DIM:
                itemValue = new ListItemValue(4, "---W-");
                break;
            case WiringConnectionType_RGB:
                wiringItems.add(new ListItemValue(4, "RGB--"));
                wiringItems.add(new ListItemValue(5, "GRB--"));
                itemValue = new ListItemValue(6, "BRG--");
                break;
            case WiringConnectionType_CCT:
                wiringItems.add(new ListItemValue(4, "---WC"));
                itemValue = new ListItemValue(1, "---CW");
                break;
            case WiringConnectionType_RGB_W_Both:
            case WiringConnectionType_RGBW:
                wiringItems.add(new ListItemValue(4, "RGBW-"));
                wiringItems.add(new ListItemValue(5, "GRBW-"));
                itemValue = new ListItemValue(6, "BRGW-");
                break;
            case WiringConnectionType_RGB_CW_Both:
            case WiringConnectionType_RGBCW:
                wiringItems.add(new ListItemValue(1, "RGBCW"));
                wiringItems.add(new ListItemValue(2, "GRBCW"));
                wiringItems.add(new ListItemValue(3, "BRGCW"));
                wiringItems.add(new ListItemValue(4, "RGBWC"));
                wiringItems.add(new ListItemValue(5, "GRBWC"));
                itemValue = new ListItemValue(6, "BRGWC");
                break;
            case WiringConnectionType_None:
                itemValue = new ListItemValue(7, "NONE");
                break;
            default:
                return wiringItems;
        }
        wiringItems.add(itemValue);
        return wiringItems;
    }

    /**
     * Callers receive the modes in this order: the colour modes first, then DIM and CCT.
     */
    @Override
    public ArrayList<WiringConnectionType> getWiringTypes() {
        ArrayList<WiringConnectionType> wiringTypes = new ArrayList();
        wiringTypes.add(WiringConnectionType.WiringConnectionType_RGB);
        wiringTypes.add(WiringConnectionType.WiringConnectionType_RGBW);
        wiringTypes.add(WiringConnectionType.WiringConnectionType_RGB_W_Both);
        wiringTypes.add(WiringConnectionType.WiringConnectionType_RGBCW);
        wiringTypes.add(WiringConnectionType.WiringConnectionType_RGB_CW_Both);
        wiringTypes.add(WiringConnectionType.WiringConnectionType_DIM);
        wiringTypes.add(WiringConnectionType.WiringConnectionType_CCT);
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

    @Override
    public String getDescription() {
        return AppUtils.getString2(R.string.default_device_name_Controller);
    }

    /**
     * Uses id 4 for the CCT action in the slot where the RGB controllers use id 3. Ids 2, 5 and 6
     * match theirs.
     */
    @Override
    public ArrayList<ListValueItem> getActionItems() {
        ArrayList<ListValueItem> items = new ArrayList<>();
        items.add(new ListValueItem(2, AppUtils.getString2(R.string.TIMER_Edit_Action_RGB)));
        items.add(new ListValueItem(4, AppUtils.getString2(R.string.TIMER_Edit_Action_CCT)));
        items.add(new ListValueItem(5, AppUtils.getString2(R.string.TIMER_Edit_Action_Function)));
        items.add(new ListValueItem(6, AppUtils.getString2(R.string.str_custom_mode)));
        return items;
    }

    @Override
    public boolean needsRefresh() {
        return true;
    }
}
