/*
 * Abstract base for every device model, keyed by the integer type code that DeviceTypeFactory
 * passes in. Subclasses answer capability questions such as control support, colour, power and
 * visibility, and supply labels, tabs, icons and action items. The isType checks report a
 * capability by testing whether the concrete class implements a trait interface. buildActionList
 * puts fixed Off and On entries ahead of the subclass's own action items.
 */
package welrerio.telinkmeshlight.Devices.device;

import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;

import welrerio.telinkmeshlight.ActivityTabBase;
import welrerio.telinkmeshlight.Common.handler.AppUtils;
import welrerio.telinkmeshlight.Devices.WiringConnectionType;
import welrerio.telinkmeshlight.Devices.WritingControlType;
import welrerio.telinkmeshlight.Devices.device.traits.ColorCapable;
import welrerio.telinkmeshlight.Devices.device.traits.DimCapable;
import welrerio.telinkmeshlight.Devices.device.traits.ItemProvider;
import welrerio.telinkmeshlight.Devices.device.traits.NameMappable;
import welrerio.telinkmeshlight.Devices.device.traits.Steppable;
import welrerio.telinkmeshlight.Devices.device.traits.TimerCapable;
import welrerio.telinkmeshlight.model.ListItemValue;
import welrerio.telinkmeshlight.model.ListValueItem;

/**
 * 设备类型
 */
public abstract class DeviceType {
    /**
     * Numeric type code, set once in the constructor and never changed; for instances from
     * DeviceTypeFactory it equals the code that chose the class.
     */
    private int type;

    /**
     * True only when the concrete class implements NameMappable; no override or state is
     * consulted.
     */
    public boolean isTypeF() {
        if (this instanceof NameMappable) {
            return true;
        }
        return false;
    }

    /**
     * True when the class implements Steppable, which NoOpDevice does, so every NoOpDevice
     * subclass answers true.
     */
    public boolean isTypeG() {

        if (this instanceof Steppable)
            return true;
        return false;
    }

    public abstract boolean isConfigurable();

    public abstract boolean supportsControl(WritingControlType wct);

    public abstract boolean isReadOnly();

    public abstract boolean isHidden();

    public abstract String getLabel();

    public DeviceType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public abstract String getDescription();

    public abstract int getIconType();

    public abstract ArrayList<ActivityTabBase.TabInfo> getTabs(WritingControlType wct);

    public abstract int getIconRes();

    public abstract ArrayList<ListValueItem> getActionItems();

    /**
     * Builds a new list on each call and does not cache it, so a later call picks up any change in
     * getActionItems.
     */
    public ArrayList<ListValueItem> buildActionList() {
        ArrayList<ListValueItem> actions = new ArrayList<ListValueItem>();
        // Off always takes index 0 with value 0 and On takes index 1 with value 1, ahead of any
        // subclass item.
        actions.add(new ListValueItem(0, AppUtils.getString2(R.string.TIMER_Edit_Action_Off)));
        actions.add(new ListValueItem(1, AppUtils.getString2(R.string.TIMER_Edit_Action_On)));
        // The boolean returned by needsRefresh is not used here; the call runs whatever the
        // subclass does in it before the action items are read.
        needsRefresh();
        // getActionItems must return a non-null list, because addAll throws NullPointerException
        // on null. For example, two subclass items give a four-entry list: Off, On, then those two
        // in their returned order.
        actions.addAll(getActionItems());
        return actions;
    }

    public abstract ArrayList<ListItemValue> getWiringItems(WiringConnectionType wct);

    public abstract ArrayList<WiringConnectionType> getWiringTypes();

    /**
     * Like the other isType checks, this tests only the ColorCapable marker interface and is
     * independent of hasColor.
     */
    public boolean isTypeA() {
        if (this instanceof ColorCapable)
            return true;
        return false;
    }

    public abstract boolean isSwitchable();

    public boolean isTypeB() {
        if (this instanceof DimCapable)
            return true;
        return false;
    }

    public abstract boolean hasColor();

    public boolean isTypeC() {
        if (this instanceof TimerCapable)
            return true;
        return false;
    }

    public abstract boolean isPowered();

    public abstract boolean needsRefresh();

    public boolean isTypeE() {
        if (this instanceof ItemProvider)
            return true;
        return false;
    }
}
