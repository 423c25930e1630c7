/*
 * Describes a colour-temperature strip controller as a StripDevice with ColorCapable. Each method
 * returns a fixed flag, text, icon or list that the UI reads when it shows the device, and the
 * class adds no fields of its own. Tabs come from DeviceFactory according to the control type.
 * Wiring is chosen in two steps: getWiringTypes offers CCT and DIM, then getWiringItems gives the
 * choices for whichever of those was picked.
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

public class CctController extends StripDevice implements ColorCapable {
   public CctController(int id) {
      super(id);
   }

   @Override
   public boolean isConfigurable() {
      return true;
   }

   @Override
   public boolean isReadOnly() {
      return true;
   }

   @Override
   public boolean isHidden() {
      return true;
   }

   @Override
   public String getLabel() {
      return AppUtils.getString2(R.string.device_type_Controller_CCT);
   }

   @Override
   public String getDescription() {
      return AppUtils.getString2(R.string.default_device_name_Controller);
   }

   @Override
   public int getIconType() {
      return WritingControlType.WritingControlType_CCT.getValue();
   }

   /**
    * The tabs change with the control type passed in, but DeviceFactory makes that choice, not
    * this class.
    */
   @Override
   public ArrayList<ActivityTabBase.TabInfo> getTabs(WritingControlType type) {
      return DeviceFactory.getTabs(type);
   }

   @Override
   public int getIconRes() {
      return R.drawable.icon_strip;
   }

   /**
    * A new list is built on each call, so a caller may change it freely. The single action uses id
    * 4, which is also the id RgbcwController pairs with its CCT action.
    */
   @Override
   public ArrayList<ListValueItem> getActionItems() {
      ArrayList<ListValueItem> actionItems = new ArrayList<>();
      actionItems.add(new ListValueItem(4, AppUtils.getString2(R.string.TIMER_Edit_Action_CCT)));
      return actionItems;
   }

   /**
    * Item values are codes, not list positions. For CCT, "WC" is code 4 and "CW" is code 1, so
    * list order does not follow code order. DIM reuses code 4 with "--". Any other wiring type
    * gives an empty list, and a null type throws NullPointerException at the switch.
    */
   @Override
   public ArrayList<ListItemValue> getWiringItems(WiringConnectionType type) {
      ArrayList<ListItemValue> items = new ArrayList<>();
      switch (type) {
         case WiringConnectionType_CCT:
            items.add(new ListItemValue(4, "WC"));
            items.add(new ListItemValue(1, "CW"));
            break;
         case WiringConnectionType_DIM:
            items.add(new ListItemValue(4, "--"));
            break;
      }
      return items;
   }

   @Override
   public ArrayList<WiringConnectionType> getWiringTypes() {
      ArrayList<WiringConnectionType> types = new ArrayList<>();
      types.add(WiringConnectionType.WiringConnectionType_CCT);
      types.add(WiringConnectionType.WiringConnectionType_DIM);
      return types;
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
