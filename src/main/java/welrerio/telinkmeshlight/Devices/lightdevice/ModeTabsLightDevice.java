/*
 * Builds the tab list for a light device from its writing control type, re-running the switch on
 * every call. The class keeps no fields, so the tabs always follow whatever getWritingControlType
 * reports at call time, and no list or fragment carries over between calls.
 */
package welrerio.telinkmeshlight.Devices.lightdevice;

import androidx.annotation.Nullable;

import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;

import welrerio.telinkmeshlight.ActivityTabBase;
import welrerio.telinkmeshlight.CctTempFragment;
import welrerio.telinkmeshlight.CoolFragment;
import welrerio.telinkmeshlight.DynamicCctFragment;
import welrerio.telinkmeshlight.MicFragment;
import welrerio.telinkmeshlight.VisualizerMusicFragment;
import welrerio.telinkmeshlight.WarmFragment;
import welrerio.telinkmeshlight.Devices.DeviceFactory;
import welrerio.telinkmeshlight.Devices.GenericDevice;
import welrerio.telinkmeshlight.Devices.WritingControlType;
import welrerio.telinkmeshlight.Devices.device.DeviceType;
import welrerio.telinkmeshlight.data.model.DeviceRecord;

/**
 * Light device that picks tabs by writing control type: RGB-family types take their lists from
 * DeviceFactory, while CCT and the dim types build theirs here.
 */
public class ModeTabsLightDevice extends GenericDevice {
    public ModeTabsLightDevice(@Nullable DeviceRecord record, @Nullable DeviceType deviceType) {
        super(record, deviceType);
    }

    @Override
    public ArrayList<ActivityTabBase.TabInfo> getTabs() {
        // This list is filled only by the CCT and dim branches; every other branch returns before
        // the final return.
        ArrayList<ActivityTabBase.TabInfo> tabInfos = new ArrayList<>();
        switch (getWritingControlType()) {
            case WritingControlType_RGB:
                // The RGB-family branches return the DeviceFactory list as is, not this local list.
                return DeviceFactory.getRgbTabs();
            case WritingControlType_RGBW:
                return DeviceFactory.getRgbwTabs();
            case WritingControlType_RGBCW:
                return DeviceFactory.getRgbcwTabs();
            case WritingControlType_RGB_W_Both:
                return DeviceFactory.getRgbWBothTabs();
            case WritingControlType_RGB_CW_Both:
                return DeviceFactory.getRgbCwBothTabs();

            // Default shares the None branch, so any enum constant without its own case yields an
            // empty list instead of falling into the CCT set.
            default:
            case WritingControlType_None:
                return new ArrayList<>();
            case WritingControlType_CCT:
                // CCT gets six tabs, in the order CCT, warm, cool, dynamic, mic, music; the cool
                // tab reuses the warm tab's selector drawable.
                tabInfos.add(new ActivityTabBase.TabInfo(R.string.tab_name_cct, R.drawable.sel_img_tab_cct, new CctTempFragment()));
                tabInfos.add(new ActivityTabBase.TabInfo(R.string.tab_name_warm, R.drawable.sel_img_tab_warm, new WarmFragment()));
                tabInfos.add(new ActivityTabBase.TabInfo(R.string.tab_name_cool, R.drawable.sel_img_tab_warm, new CoolFragment()));
                // The dynamic fragment is given the control type as a constant, so it always
                // matches this case label.
                tabInfos.add(new ActivityTabBase.TabInfo(R.string.tab_name_dynamic, R.drawable.sel_img_tab_function, new DynamicCctFragment(WritingControlType.WritingControlType_CCT)));
                tabInfos.add(new ActivityTabBase.TabInfo(R.string.tab_name_mic, R.drawable.sel_img_tab_mic, new MicFragment()));
                tabInfos.add(new ActivityTabBase.TabInfo(R.string.tab_name_music, R.drawable.sel_img_tab_music, new VisualizerMusicFragment()));
                break;
            // The dim types drop the CCT tab and the opposite white tab. DIM_COOL yields four tabs
            // (cool, dynamic, mic, music), so index 0 is the cool tab.
            case WritingControlType_DIM_COOL:
                tabInfos.add(new ActivityTabBase.TabInfo(R.string.tab_name_cool, R.drawable.sel_img_tab_warm, new CoolFragment()));
                tabInfos.add(new ActivityTabBase.TabInfo(R.string.tab_name_dynamic, R.drawable.sel_img_tab_function, new DynamicCctFragment(WritingControlType.WritingControlType_DIM_COOL)));
                tabInfos.add(new ActivityTabBase.TabInfo(R.string.tab_name_mic, R.drawable.sel_img_tab_mic, new MicFragment()));
                tabInfos.add(new ActivityTabBase.TabInfo(R.string.tab_name_music, R.drawable.sel_img_tab_music, new VisualizerMusicFragment()));
                break;
            // Mirrors DIM_COOL with the warm tab first, again giving four entries.
            case WritingControlType_DIM_WARM:
                tabInfos.add(new ActivityTabBase.TabInfo(R.string.tab_name_warm, R.drawable.sel_img_tab_warm, new WarmFragment()));
                tabInfos.add(new ActivityTabBase.TabInfo(R.string.tab_name_dynamic, R.drawable.sel_img_tab_function, new DynamicCctFragment(WritingControlType.WritingControlType_DIM_WARM)));
                tabInfos.add(new ActivityTabBase.TabInfo(R.string.tab_name_mic, R.drawable.sel_img_tab_mic, new MicFragment()));
                tabInfos.add(new ActivityTabBase.TabInfo(R.string.tab_name_music, R.drawable.sel_img_tab_music, new VisualizerMusicFragment()));
                break;
        }

        // Reached only after a CCT or dim branch breaks; each call returns a new list holding new
        // fragment instances.
        return tabInfos;
    }
}
