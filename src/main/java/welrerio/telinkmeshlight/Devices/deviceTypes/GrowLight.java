/*
 * Describes a grow light as a plain BaseDevice. It has fixed flags, one string resource used for
 * both label and description, its own icon, the RGB tab set and no actions.
 */
package welrerio.telinkmeshlight.Devices.deviceTypes;

import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;

import welrerio.telinkmeshlight.ActivityTabBase;
import welrerio.telinkmeshlight.Common.handler.AppUtils;
import welrerio.telinkmeshlight.Devices.DeviceFactory;
import welrerio.telinkmeshlight.Devices.WiringConnectionType;
import welrerio.telinkmeshlight.Devices.WritingControlType;
import welrerio.telinkmeshlight.Devices.device.BaseDevice;
import welrerio.telinkmeshlight.model.ListValueItem;

public class GrowLight extends BaseDevice {
   public GrowLight(int id) {
      super(id);
   }

   /**
    * Every control type is accepted, WritingControlType_None included. RgbcwController, by
    * contrast, rejects None.
    */
   @Override
   public boolean supportsControl(WritingControlType controlType) {
      return true;
   }

   @Override
   public boolean isReadOnly() {
      return true;
   }

   @Override
   public String getLabel() {
      return AppUtils.getString2(R.string.deviceNamePrefix_Grow_Light);
   }

   @Override
   public String getDescription() {
      return AppUtils.getString2(R.string.deviceNamePrefix_Grow_Light);
   }

   @Override
   public int getIconType() {
      return WiringConnectionType.WiringConnectionType_None.getValue();
   }

   /**
    * The control type is ignored, so the RGB tabs from DeviceFactory come back for every call.
    */
   @Override
   public ArrayList<ActivityTabBase.TabInfo> getTabs(WritingControlType type) {
      return DeviceFactory.getRgbTabs();
   }

   @Override
   public int getIconRes() {
      return R.drawable.icon_growlight;
   }

   /**
    * No actions are offered. The list is new and empty rather than null, so callers can iterate it
    * without a check.
    */
   @Override
   public ArrayList<ListValueItem> getActionItems() {
      return new ArrayList<>();
   }

   @Override
   public boolean isSwitchable() {
      return false;
   }

   @Override
   public boolean isPowered() {
      return false;
   }

   @Override
   public boolean needsRefresh() {
      return false;
   }
}
