/*
 * Describes a one-channel power switch built directly on DeviceType rather than a strip or bulb
 * base. It supports no control type, has no actions or wiring options, and has no colour. Its
 * screen is a fixed set of four tabs: power, timer list, delay timer and cycle timer. Through
 * ItemProvider it turns a stored DeviceRecord into the menu entry for its channel, and
 * getItemCount states how many entries buildItems makes.
 */
package welrerio.telinkmeshlight.Devices.deviceTypes;

import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;

import welrerio.telinkmeshlight.Activity.Switch.timer.CycleTimerFragment;
import welrerio.telinkmeshlight.Activity.Switch.timer.DelayTimerFragment;
import welrerio.telinkmeshlight.Activity.Switch.timer.PowerChannelFragment;
import welrerio.telinkmeshlight.Activity.Switch.timer.TimerListFragment;
import welrerio.telinkmeshlight.ActivityTabBase;
import welrerio.telinkmeshlight.Common.handler.AppUtils;
import welrerio.telinkmeshlight.Devices.WiringConnectionType;
import welrerio.telinkmeshlight.Devices.WritingControlType;
import welrerio.telinkmeshlight.Devices.device.DeviceType;
import welrerio.telinkmeshlight.Devices.device.traits.ItemProvider;
import welrerio.telinkmeshlight.data.model.DeviceRecord;
import welrerio.telinkmeshlight.model.ListItemValue;
import welrerio.telinkmeshlight.model.ListValueItem;
import welrerio.telinkmeshlight.model.MenuItem2;

public class SwitchDevice extends DeviceType implements ItemProvider {
   public SwitchDevice(int id) {
      super(id);
   }

   @Override
   public boolean isConfigurable() {
      return false;
   }

   /**
    * Rejects every control type, in contrast to GrowLight, which accepts every one.
    */
   @Override
   public boolean supportsControl(WritingControlType controlType) {
      return false;
   }

   @Override
   public boolean isReadOnly() {
      return false;
   }

   @Override
   public boolean isHidden() {
      return false;
   }

   @Override
   public String getLabel() {
      return AppUtils.getString2(R.string.select_switch_1);
   }

   /**
    * Builds one MenuItem2 with id 10, the channel-1 name and the record's value1. The two true
    * flags are passed as they stand. dr must not be null, since value1 is read from it. The number
    * of items built here must stay equal to getItemCount.
    */
   @Override
   public ArrayList<MenuItem2> buildItems(DeviceRecord dr) {
      ArrayList<MenuItem2> items = new ArrayList<>();
      items.add(new MenuItem2(10, AppUtils.getString2(R.string.name_channel_1), dr.value1, true, true));
      return items;
   }

   /**
    * Matches the single entry from buildItems, so if channels are added, both methods must change
    * together.
    */
   @Override
   public int getItemCount() {
      return 1;
   }

   @Override
   public String getDescription() {
      return AppUtils.getString2(R.string.default_device_name_switch);
   }

   @Override
   public int getIconType() {
      return WritingControlType.WritingControlType_None.getValue();
   }

   /**
    * The control type is ignored. Each call makes new fragment instances, in the order power,
    * timer list, delay, cycle.
    */
   @Override
   public ArrayList<ActivityTabBase.TabInfo> getTabs(WritingControlType type) {
      ArrayList<ActivityTabBase.TabInfo> tabs = new ArrayList<>();
      tabs.add(new ActivityTabBase.TabInfo(R.string.tab_name_switch, R.drawable.sle_img_tab_switch_power, new PowerChannelFragment()));
      tabs.add(new ActivityTabBase.TabInfo(R.string.tab_name_timer, R.drawable.sle_img_tab_switch_timer, new TimerListFragment()));
      tabs.add(new ActivityTabBase.TabInfo(R.string.tab_name_delay, R.drawable.sle_img_tab_switch_delay, new DelayTimerFragment()));
      tabs.add(new ActivityTabBase.TabInfo(R.string.tab_name_cycle, R.drawable.sle_img_tab_switch_cycle, new CycleTimerFragment()));
      return tabs;
   }

   @Override
   public int getIconRes() {
      return R.drawable.main_list_switch;
   }

   @Override
   public ArrayList<ListValueItem> getActionItems() {
      return new ArrayList<>();
   }

   @Override
   public ArrayList<ListItemValue> getWiringItems(WiringConnectionType type) {
      return new ArrayList<>();
   }

   @Override
   public ArrayList<WiringConnectionType> getWiringTypes() {
      return new ArrayList<>();
   }

   /**
    * Unlike the strip and bulb types above, this class defines hasColor itself, and it returns
    * false.
    */
   @Override
   public boolean hasColor() {
      return false;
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
