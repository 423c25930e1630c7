/*
 * Describes a 24-key remote panel as a NoOpDevice with Steppable. It is not read-only, reports
 * itself switchable, offers no actions and shows the touch-panel icon. Its Steppable answers are
 * fixed: not adjustable, enabled, default 1.
 */
package welrerio.telinkmeshlight.Devices.deviceTypes;

import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;

import welrerio.telinkmeshlight.ActivityTabBase;
import welrerio.telinkmeshlight.Common.handler.AppUtils;
import welrerio.telinkmeshlight.Devices.WritingControlType;
import welrerio.telinkmeshlight.Devices.device.NoOpDevice;
import welrerio.telinkmeshlight.Devices.device.traits.Steppable;
import welrerio.telinkmeshlight.model.ListValueItem;

/**
 * Remote panel type with no control tabs. The Steppable values below are resource ids,
 * not plain numbers.
 */
public class Remote24PanelA extends NoOpDevice implements Steppable {
    public Remote24PanelA(int type) {
        super(type);
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public String getLabel() {
        return "";
    }

   /**
    * Returns the normal-mode text id. getStep returns a drawable id, so the two values come from
    * different resource kinds.
    */
   @Override
   public int getMinimum() {
      return R.string.str_panel_remote_normal;
   }

   @Override
   public boolean isAdjustable() {
      return false;
   }

   @Override
   public boolean isEnabled() {
      return true;
   }

   @Override
   public int getStep() {
      return R.drawable.panel_remote24_active;
   }

   /**
    * The default of 1 is a plain number, unlike the two resource ids returned above.
    */
   @Override
   public int getDefault() {
      return 1;
   }

    @Override
    public String getDescription() {
        return AppUtils.getString2(R.string.default_device_name_24);
    }

    /**
     * Returns null, not an empty list, so a caller must check for null before iterating or reading
     * the size.
     */
    @Override
    public ArrayList<ActivityTabBase.TabInfo> getTabs(WritingControlType type) {
        return null;
    }

    @Override
    public int getIconRes() {
        return R.drawable.icon_touch_panel;
    }

    @Override
    public ArrayList<ListValueItem> getActionItems() {
        return new ArrayList<>();
    }

    @Override
    public boolean isSwitchable() {
        return true;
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
