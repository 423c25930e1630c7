/*
 * Describes a sensor device type with no controls. It supports no writing control type and offers
 * no tabs, wiring types or action items. Its flags are fixed and never depend on device state, and
 * its label and description resolve the same string resource.
 */
package welrerio.telinkmeshlight.Devices.deviceTypes;

import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;

import welrerio.telinkmeshlight.ActivityTabBase;
import welrerio.telinkmeshlight.Common.handler.AppUtils;
import welrerio.telinkmeshlight.Devices.WiringConnectionType;
import welrerio.telinkmeshlight.Devices.WritingControlType;
import welrerio.telinkmeshlight.Devices.device.DeviceType;
import welrerio.telinkmeshlight.Devices.device.traits.TimerCapable;
import welrerio.telinkmeshlight.model.ListItemValue;
import welrerio.telinkmeshlight.model.ListValueItem;

public class SoundSensor extends DeviceType implements TimerCapable {

    public SoundSensor(int typeId) {
        super(typeId);
    }

    @Override
    public boolean isConfigurable() {
        return false;
    }

    @Override
    public boolean supportsControl(WritingControlType controlType) {
        // Returns false for every controlType, including null, because the argument is never read.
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
        return AppUtils.getString2(R.string.str_sound_sensor);
    }

    @Override
    public String getDescription() {
        return AppUtils.getString2(R.string.str_sound_sensor);
    }

    @Override
    public int getIconType() {
        // Reports the int value of WritingControlType_None rather than a control type of its own.
        return WritingControlType.WritingControlType_None.getValue();
    }

    @Override
    public ArrayList<ActivityTabBase.TabInfo> getTabs(WritingControlType groupType) {
        // Returns an empty, newly built list, unlike the touch panels' null, so callers can
        // iterate it directly.
        return new ArrayList<ActivityTabBase.TabInfo>();
    }

    @Override
    public int getIconRes() {
        // Reuses the motion_sensor drawable as its icon.
        return R.drawable.motion_sensor;
    }

    @Override
    public ArrayList<ListValueItem> getActionItems() {
        return new ArrayList<>();
    }

    @Override
    public ArrayList<ListItemValue> getWiringItems(WiringConnectionType wiringType) {
        // Returns null for every wiring type. Because getWiringTypes returns an empty list, a
        // caller that only asks for types it got from there never calls this method.
        return null;
    }

    @Override
    public ArrayList<WiringConnectionType> getWiringTypes() {
        return new ArrayList<WiringConnectionType>();
    }

    @Override
    public boolean isSwitchable() {
        return true;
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
}
