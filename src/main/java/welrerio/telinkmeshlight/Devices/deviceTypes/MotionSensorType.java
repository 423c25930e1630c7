/*
 * Describes the motion sensor kind, which extends DeviceType directly rather than BaseDevice and
 * so answers each flag itself. It is switchable but not configurable, read-only, hidden, powered
 * or coloured, and it supports no control characteristic. It offers timer and setting tabs, and
 * its action, wiring item and wiring type lists are all empty.
 */
package welrerio.telinkmeshlight.Devices.deviceTypes;

import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;

import welrerio.telinkmeshlight.Activity.PirSensor.Fragment.PirSettingFragment;
import welrerio.telinkmeshlight.Activity.PirSensor.Fragment.PirTimerFragment;
import welrerio.telinkmeshlight.ActivityTabBase;
import welrerio.telinkmeshlight.Common.handler.AppUtils;
import welrerio.telinkmeshlight.Devices.WiringConnectionType;
import welrerio.telinkmeshlight.Devices.WritingControlType;
import welrerio.telinkmeshlight.Devices.device.DeviceType;
import welrerio.telinkmeshlight.Devices.device.traits.DimCapable;
import welrerio.telinkmeshlight.model.ListItemValue;
import welrerio.telinkmeshlight.model.ListValueItem;

public class MotionSensorType extends DeviceType implements DimCapable {
    public MotionSensorType(int type) {
        super(type);
    }

    @Override
    public boolean isConfigurable() {
        return false;
    }

    /**
     * Returns false whatever characteristic is passed, so no WritingControlType is accepted for
     * this device.
     */
    @Override
    public boolean supportsControl(WritingControlType characteristic) {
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
    public boolean isSwitchable() {
        return true;
    }

    @Override
    public String getLabel() {
        return AppUtils.getString2(R.string.ir_InfraredInductor);
    }

    @Override
    public String getDescription() {
        return AppUtils.getString2(R.string.ir_InfraredInductor);
    }

    /**
     * Reports the None control type, in line with hasColor returning false.
     */
    @Override
    public int getIconType() {
        return WritingControlType.WritingControlType_None.getValue();
    }

    @Override
    public boolean hasColor() {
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

    /**
     * Creates new fragment instances on each call, so each caller gets its own timer and setting
     * fragments; the timer entry is listed before the setting entry.
     */
    @Override
    public ArrayList<ActivityTabBase.TabInfo> getTabs(WritingControlType characteristic) {
        final ArrayList<ActivityTabBase.TabInfo> infos = new ArrayList<>();
        infos.add(new ActivityTabBase.TabInfo(R.string.tab_name_timer, R.drawable.sle_img_tab_switch_timer, new PirTimerFragment()));
        infos.add(new ActivityTabBase.TabInfo(R.string.tab_name_setting, R.drawable.sel_img_tab_setting, new PirSettingFragment()));
        return infos;
    }

    @Override
    public int getIconRes() {
        return R.drawable.motion_sensor;
    }

    /**
     * This and the two wiring methods below each return a new empty list rather than null, so
     * callers can iterate or add to the result without a null check.
     */
    @Override
    public ArrayList<ListValueItem> getActionItems() {
        return new ArrayList<>();
    }

    @Override
    public ArrayList<ListItemValue> getWiringItems(WiringConnectionType connectionType) {
        return new ArrayList<>();
    }

    @Override
    public ArrayList<WiringConnectionType> getWiringTypes() {
        return new ArrayList<>();
    }

}
