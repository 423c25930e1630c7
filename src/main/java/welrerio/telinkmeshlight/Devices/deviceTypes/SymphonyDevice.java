/*
 * Describes a symphony strip device type on StripDevice with the NameMappable trait. Unlike the
 * other strip controllers, it builds its own three tabs instead of asking DeviceFactory. It offers
 * no wiring types, wiring items or action items, and reports itself not configurable. getNameMap
 * supplies names for the codes 0 to 2. No state is kept between calls.
 */
package welrerio.telinkmeshlight.Devices.deviceTypes;

import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import welrerio.telinkmeshlight.Activity.Symphony.FixedModeFragment;
import welrerio.telinkmeshlight.Activity.Symphony.FunctionModeFragment;
import welrerio.telinkmeshlight.Activity.Symphony.MusicModeFragment;
import welrerio.telinkmeshlight.ActivityTabBase;
import welrerio.telinkmeshlight.Common.handler.AppUtils;
import welrerio.telinkmeshlight.Devices.WiringConnectionType;
import welrerio.telinkmeshlight.Devices.WritingControlType;
import welrerio.telinkmeshlight.Devices.device.StripDevice;
import welrerio.telinkmeshlight.Devices.device.traits.NameMappable;
import welrerio.telinkmeshlight.model.ListItemValue;
import welrerio.telinkmeshlight.model.ListValueItem;

public class SymphonyDevice extends StripDevice implements NameMappable {
    public SymphonyDevice(int type) {
        super(type);
    }

    /**
     * Ignores writingControlType and creates new fragment instances on every call, in the order
     * fixed, dynamic, music. Each returned list therefore holds its own fragments.
     */
    @Override
    public ArrayList<ActivityTabBase.TabInfo> getTabs(WritingControlType writingControlType) {
        ArrayList<ActivityTabBase.TabInfo> tabs = new ArrayList<>();
        tabs.add(new ActivityTabBase.TabInfo(R.string.tab_name_fixed, R.drawable.sel_img_tab_fixed, FixedModeFragment.newInstance()));
        tabs.add(new ActivityTabBase.TabInfo(R.string.tab_name_dynamic, R.drawable.sel_img_tab_rbm, FunctionModeFragment.newInstance()));
        tabs.add(new ActivityTabBase.TabInfo(R.string.tab_name_music, R.drawable.sel_img_tab_music, MusicModeFragment.newInstance()));
        return tabs;
    }

    @Override
    public boolean isSwitchable() {
        return false;
    }

    @Override
    public String getLabel() {
        return AppUtils.getString2(R.string.device_type_name_new_symphony);
    }

    /**
     * Builds a new HashMap on each call, so its iteration order is not guaranteed; look names up
     * by key 0, 1 or 2. Key 0 comes from a string resource, and keys 1 and 2 are literal names.
     */
    @Override
    public Map<Integer, String> getNameMap() {
        Map<Integer, String> map = new HashMap();
        map.put(0, AppUtils.getString2(R.string.str_common));
        map.put(1, "SM16703");
        map.put(2, "WS2812E");
        return map;
    }

    /**
     * Both wiring methods return empty lists rather than null, so callers can iterate them without
     * a check.
     */
    @Override
    public ArrayList<ListItemValue> getWiringItems(WiringConnectionType wiringConnectionType) {
        return new ArrayList();
    }

    @Override
    public ArrayList<WiringConnectionType> getWiringTypes() {
        return new ArrayList();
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
        return false;
    }

    /**
     * Uses the same string resource as getLabel.
     */
    @Override
    public String getDescription() {
        return AppUtils.getString2(R.string.device_type_name_new_symphony);
    }

    @Override
    public ArrayList<ListValueItem> getActionItems() {
        return new ArrayList();
    }

    @Override
    public int getIconType() {
        return WritingControlType.WritingControlType_RGB.getValue();
    }

    @Override
    public boolean isPowered() {
        return false;
    }

    @Override
    public boolean needsRefresh() {
        return true;
    }


}
