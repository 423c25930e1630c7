/*
 * Describes a single-channel dimming strip controller with fixed flags, texts and icon, a
 * brightness-only action list and no wiring options. Unlike CctController it is neither
 * configurable nor hidden, and its tab set does not depend on the requested control type.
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

public class DimController extends StripDevice {
   public DimController(int id) {
      super(id);
   }

   @Override
   public boolean isConfigurable() {
      return false;
   }

   @Override
   public boolean isReadOnly() {
      return true;
   }

   @Override
   public boolean isHidden() {
      return false;
   }

   @Override
   public String getLabel() {
      return AppUtils.getString2(R.string.device_type_Controller_DIM);
   }

   @Override
   public String getDescription() {
      return AppUtils.getString2(R.string.default_device_name_Controller);
   }

   @Override
   public int getIconType() {
      return WritingControlType.WritingControlType_DIM_WARM.getValue();
   }

   /**
    * The type argument is ignored, so every call gets DeviceFactory's dim tab set.
    */
   @Override
   public ArrayList<ActivityTabBase.TabInfo> getTabs(WritingControlType type) {
      return DeviceFactory.getDimCoolTabs();
   }

   /**
    * There is one action, id 3, paired with the brightness label. A new list is made on each call.
    */
   @Override
   public ArrayList<ListValueItem> getActionItems() {
      ArrayList<ListValueItem> actionItems = new ArrayList<>();
      actionItems.add(new ListValueItem(3, AppUtils.getString2(R.string.TIMER_Edit_Action_brightness)));
      return actionItems;
   }

   /**
    * Both wiring methods return new empty lists rather than null, so callers can iterate them
    * without a null check. With no wiring types there is nothing to choose.
    */
   @Override
   public ArrayList<ListItemValue> getWiringItems(WiringConnectionType type) {
      return new ArrayList<>();
   }

   @Override
   public ArrayList<WiringConnectionType> getWiringTypes() {
      return new ArrayList<>();
   }

   @Override
   public boolean isSwitchable() {
      return false;
   }

   @Override
   public boolean needsRefresh() {
      return false;
   }
}
