/*
 * Describes a five-channel controller for RGB plus cold and warm white as a StripDevice with
 * ColorCapable. The UI takes the wiring types from getWiringTypes, then asks getWiringItems for
 * the channel orders of the chosen type, each tagged with an integer code. Tabs come from
 * DeviceFactory according to the control type. It offers the widest action set of the types here
 * and rejects only WritingControlType_None as a control.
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

public class RgbcwController extends StripDevice implements ColorCapable {
   public RgbcwController(int id) {
      super(id);
   }

   @Override
   public boolean isConfigurable() {
      return true;
   }

   /**
    * Any type except None is accepted, so a new control constant becomes supported here without a
    * change to this method.
    */
   @Override
   public boolean supportsControl(WritingControlType controlType) {
      return controlType != WritingControlType.WritingControlType_None;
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
      return AppUtils.getString2(R.string.device_type_Mini_Controller_RGBCW);
   }

   @Override
   public String getDescription() {
      return AppUtils.getString2(R.string.default_device_name_Controller);
   }

   @Override
   public int getIconType() {
      return WritingControlType.WritingControlType_RGBCW.getValue();
   }

   /**
    * Delegates to DeviceFactory, so the tabs follow the control type passed in.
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
    * Ids 2, 4, 5 and 6 are the same ids the other types use for the RGB, CCT, function and
    * custom-mode labels.
    */
   @Override
   public ArrayList<ListValueItem> getActionItems() {
      ArrayList<ListValueItem> actionItems = new ArrayList<>();
      actionItems.add(new ListValueItem(2, AppUtils.getString2(R.string.TIMER_Edit_Action_RGB)));
      actionItems.add(new ListValueItem(4, AppUtils.getString2(R.string.TIMER_Edit_Action_CCT)));
      actionItems.add(new ListValueItem(5, AppUtils.getString2(R.string.TIMER_Edit_Action_Function)));
      actionItems.add(new ListValueItem(6, AppUtils.getString2(R.string.str_custom_mode)));
      return actionItems;
   }

   /**
    * Codes repeat across wiring types with different meanings. Code 4 is "RGBWC" under RGBCW,
    * "RGB--" under RGB, "RGBW-" under RGBW, "---WC" under CCT and "---W-" under DIM, so a stored
    * code only has meaning together with its wiring type. The two Both types reach the lists of
    * their base types by falling through the case.
    */
   @Override
   public ArrayList<ListItemValue> getWiringItems(WiringConnectionType type) {
      ArrayList<ListItemValue> items = new ArrayList<>();
      switch (type) {
         // None is handled here with code 7 even though getWiringTypes does not offer it, so a
         // None type passed in still yields one item.
         case WiringConnectionType_None:
            items.add(new ListItemValue(7, "NONE"));
            break;
         case WiringConnectionType_RGBCW:
         case WiringConnectionType_RGB_CW_Both:
            items.add(new ListItemValue(1, "RGBCW"));
            items.add(new ListItemValue(2, "GRBCW"));
            items.add(new ListItemValue(3, "BRGCW"));
            items.add(new ListItemValue(4, "RGBWC"));
            items.add(new ListItemValue(5, "GRBWC"));
            items.add(new ListItemValue(6, "BRGWC"));
            break;
         case WiringConnectionType_RGB:
            items.add(new ListItemValue(4, "RGB--"));
            items.add(new ListItemValue(5, "GRB--"));
            items.add(new ListItemValue(6, "BRG--"));
            break;
         case WiringConnectionType_RGBW:
         case WiringConnectionType_RGB_W_Both:
            items.add(new ListItemValue(4, "RGBW-"));
            items.add(new ListItemValue(5, "GRBW-"));
            items.add(new ListItemValue(6, "BRGW-"));
            break;
         // As in CctController, "WC" takes code 4 and "CW" takes code 1, so the lower code is
         // listed second.
         case WiringConnectionType_CCT:
            items.add(new ListItemValue(4, "---WC"));
            items.add(new ListItemValue(1, "---CW"));
            break;
         case WiringConnectionType_DIM:
            items.add(new ListItemValue(4, "---W-"));
            break;
      }
      // A type not matched above returns an empty list. A null type throws NullPointerException at
      // the switch.
      return items;
   }

   /**
    * Returns seven types in this order, with WiringConnectionType_None left out.
    */
   @Override
   public ArrayList<WiringConnectionType> getWiringTypes() {
      ArrayList<WiringConnectionType> types = new ArrayList<>();
      types.add(WiringConnectionType.WiringConnectionType_RGB);
      types.add(WiringConnectionType.WiringConnectionType_RGBW);
      types.add(WiringConnectionType.WiringConnectionType_RGB_W_Both);
      types.add(WiringConnectionType.WiringConnectionType_RGBCW);
      types.add(WiringConnectionType.WiringConnectionType_RGB_CW_Both);
      types.add(WiringConnectionType.WiringConnectionType_DIM);
      types.add(WiringConnectionType.WiringConnectionType_CCT);
      return types;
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
