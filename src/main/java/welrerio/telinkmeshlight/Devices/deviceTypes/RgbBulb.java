/*
 * Describes an RGB bulb as a BaseDevice with fixed flags and texts, the RGB tab set and three
 * actions. It and RgbcwController return true from needsRefresh, while the other types here that
 * define that method return false.
 */
package welrerio.telinkmeshlight.Devices.deviceTypes;

import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;

import welrerio.telinkmeshlight.ActivityTabBase;
import welrerio.telinkmeshlight.Common.handler.AppUtils;
import welrerio.telinkmeshlight.Devices.DeviceFactory;
import welrerio.telinkmeshlight.Devices.WritingControlType;
import welrerio.telinkmeshlight.Devices.device.BaseDevice;
import welrerio.telinkmeshlight.model.ListValueItem;

public class RgbBulb extends BaseDevice {
   public RgbBulb(int id) {
      super(id);
   }

   @Override
   public boolean isReadOnly() {
      return true;
   }

   @Override
   public String getLabel() {
      return AppUtils.getString2(R.string.device_type_Bulb_RGB);
   }

   @Override
   public String getDescription(){
      return AppUtils.getString2(R.string.default_device_name_lamp);
   }

   @Override
   public int getIconType() {
      return WritingControlType.WritingControlType_RGB.getValue();
   }

   /**
    * The control type is ignored, so every call gets DeviceFactory's RGB tabs.
    */
   @Override
   public ArrayList<ActivityTabBase.TabInfo> getTabs(WritingControlType type) {
      return DeviceFactory.getRgbTabs();
   }

   /**
    * Action ids 2, 5 and 6 match the ids RgbcwController uses for the same labels. The id
    * identifies the action, not its position in the list.
    */
   @Override
   public ArrayList<ListValueItem> getActionItems() {
      ArrayList<ListValueItem> actionItems = new ArrayList<>();
      actionItems.add(new ListValueItem(2, AppUtils.getString2(R.string.TIMER_Edit_Action_RGB)));
      actionItems.add(new ListValueItem(5, AppUtils.getString2(R.string.TIMER_Edit_Action_Function)));
      actionItems.add(new ListValueItem(6, AppUtils.getString2(R.string.str_custom_mode)));
      return actionItems;
   }

   @Override
   public boolean isSwitchable() {
      return false;
   }

   @Override
   public boolean needsRefresh() {
      return true;
   }
}
