/*
 * Builds a light device's tab list from its writing control type, treating only the two dim types
 * specially. Every other type, including the RGB types and None, receives the six-tab set. The
 * class holds no fields, so each call builds new tabs and fragments.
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
import welrerio.telinkmeshlight.Devices.GenericDevice;
import welrerio.telinkmeshlight.Devices.device.DeviceType;
import welrerio.telinkmeshlight.data.model.DeviceRecord;

public class TabbedLightDevice extends GenericDevice {
    public TabbedLightDevice(@Nullable DeviceRecord record, @Nullable DeviceType deviceType) {
        super(record, deviceType);
    }

    @Override
    public ArrayList<ActivityTabBase.TabInfo> getTabs() {
        // Starts a new list on each call; all three branches fill it and break, so the final
        // return is the only exit.
        ArrayList<ActivityTabBase.TabInfo> tabInfos = new ArrayList<>();
        switch (getWritingControlType()) {
            // DIM_COOL gets four tabs (cool, dynamic, mic, music), with cool reusing the warm
            // selector drawable.
            case WritingControlType_DIM_COOL:
                tabInfos.add(new ActivityTabBase.TabInfo(R.string.tab_name_cool, R.drawable.sel_img_tab_warm, new CoolFragment()));
                // Passes getWritingControlType() again instead of a constant, so the fragment gets
                // whatever that call returns.
                tabInfos.add(new ActivityTabBase.TabInfo(R.string.tab_name_dynamic, R.drawable.sel_img_tab_function, new DynamicCctFragment(getWritingControlType())));
                tabInfos.add(new ActivityTabBase.TabInfo(R.string.tab_name_mic, R.drawable.sel_img_tab_mic, new MicFragment()));
                tabInfos.add(new ActivityTabBase.TabInfo(R.string.tab_name_music, R.drawable.sel_img_tab_music, new VisualizerMusicFragment()));
                break;
            // DIM_WARM mirrors DIM_COOL with the warm tab first.
            case WritingControlType_DIM_WARM:
                tabInfos.add(new ActivityTabBase.TabInfo(R.string.tab_name_warm, R.drawable.sel_img_tab_warm, new WarmFragment()));
                tabInfos.add(new ActivityTabBase.TabInfo(R.string.tab_name_dynamic, R.drawable.sel_img_tab_function, new DynamicCctFragment(getWritingControlType())));
                tabInfos.add(new ActivityTabBase.TabInfo(R.string.tab_name_mic, R.drawable.sel_img_tab_mic, new MicFragment()));
                tabInfos.add(new ActivityTabBase.TabInfo(R.string.tab_name_music, R.drawable.sel_img_tab_music, new VisualizerMusicFragment()));
                break;
            // Unlike ModeTabsLightDevice, the fallback here is the full six-tab set rather than an
            // empty list. For example, a device reporting WritingControlType_RGB gets CCT, warm,
            // cool, dynamic, mic and music tabs.
            default:
                tabInfos.add(new ActivityTabBase.TabInfo(R.string.tab_name_cct, R.drawable.sel_img_tab_cct, new CctTempFragment()));
                tabInfos.add(new ActivityTabBase.TabInfo(R.string.tab_name_warm, R.drawable.sel_img_tab_warm, new WarmFragment()));
                tabInfos.add(new ActivityTabBase.TabInfo(R.string.tab_name_cool, R.drawable.sel_img_tab_warm, new CoolFragment()));
                // In this branch the dynamic fragment may receive any control type, such as
                // WritingControlType_RGB or None, not only CCT.
                tabInfos.add(new ActivityTabBase.TabInfo(R.string.tab_name_dynamic, R.drawable.sel_img_tab_function, new DynamicCctFragment(getWritingControlType())));
                tabInfos.add(new ActivityTabBase.TabInfo(R.string.tab_name_mic, R.drawable.sel_img_tab_mic, new MicFragment()));
                tabInfos.add(new ActivityTabBase.TabInfo(R.string.tab_name_music, R.drawable.sel_img_tab_music, new VisualizerMusicFragment()));
                break;
        }

        // The list is never empty, because each branch adds at least four tabs before breaking.
        return tabInfos;
    }
}
