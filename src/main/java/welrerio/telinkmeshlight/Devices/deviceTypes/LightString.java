/*
 * Describes string lights as a BaseDevice with fixed flags and icon and a single function action.
 * Unlike most types here, it builds its own tab set instead of taking one from DeviceFactory: a
 * dynamic-effects tab, a microphone tab and a music tab.
 */
package welrerio.telinkmeshlight.Devices.deviceTypes;

import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;

import welrerio.telinkmeshlight.ActivityTabBase;
import welrerio.telinkmeshlight.Common.handler.AppUtils;
import welrerio.telinkmeshlight.Devices.WritingControlType;
import welrerio.telinkmeshlight.Devices.device.BaseDevice;
import welrerio.telinkmeshlight.FragmentDynamicForChristmas;
import welrerio.telinkmeshlight.MicFragment;
import welrerio.telinkmeshlight.VisualizerMusicFragment;
import welrerio.telinkmeshlight.model.ListValueItem;

public class LightString extends BaseDevice {
   public LightString(int id) {
      super(id);
   }

   @Override
   public boolean isReadOnly() {
      return true;
   }

   @Override
   public String getLabel() {
      return AppUtils.getString2(R.string.default_device_name_string_lights);
   }

   @Override
   public String getDescription() {
      return AppUtils.getString2(R.string.default_device_name_string_lights);
   }

   @Override
   public int getIconType() {
      return WritingControlType.WritingControlType_DIM_WARM.getValue();
   }

   /**
    * The control type is ignored. Each call builds new fragment instances, so two calls never
    * share a fragment. Tab order is dynamic, mic, music, and each TabInfo pairs a title string id
    * with a drawable id.
    */
   @Override
   public ArrayList<ActivityTabBase.TabInfo> getTabs(WritingControlType type) {
      ArrayList<ActivityTabBase.TabInfo> tabs = new ArrayList<>();
      tabs.add(new ActivityTabBase.TabInfo(R.string.tab_name_dynamic, R.drawable.sel_img_tab_function, new FragmentDynamicForChristmas()));
      tabs.add(new ActivityTabBase.TabInfo(R.string.tab_name_mic, R.drawable.sel_img_tab_mic, new MicFragment()));
      tabs.add(new ActivityTabBase.TabInfo(R.string.tab_name_music, R.drawable.sel_img_tab_music, new VisualizerMusicFragment()));
      return tabs;
   }

   @Override
   public int getIconRes() {
      return R.drawable.icon_lightstring;
   }

   /**
    * There is one action, id 5, the same id RgbBulb and RgbcwController pair with the function
    * label.
    */
   @Override
   public ArrayList<ListValueItem> getActionItems() {
      ArrayList<ListValueItem> actionItems = new ArrayList<>();
      actionItems.add(new ListValueItem(5, AppUtils.getString2(R.string.TIMER_Edit_Action_Function)));
      return actionItems;
   }

   @Override
   public boolean isSwitchable() {
      return false;
   }

   /**
    * Returns false without reading any state, so this type does not report itself as powered
    * however the device is set.
    */
   @Override
   public boolean isPowered() {
      return false;
   }

   @Override
   public boolean needsRefresh() {
      return false;
   }
}
