/*
 * Partial DeviceType for devices that have colour and power: every control type is supported, the
 * device is neither configurable nor hidden, and it has no wiring options. Label, tabs, action
 * items and the remaining abstract methods are left to subclasses.
 */
package welrerio.telinkmeshlight.Devices.device;

import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;

import welrerio.telinkmeshlight.Devices.WiringConnectionType;
import welrerio.telinkmeshlight.Devices.WritingControlType;
import welrerio.telinkmeshlight.model.ListItemValue;

public abstract class BaseDevice extends DeviceType {
	public BaseDevice(int type) {
		super(type);
	}

	@Override
	public boolean isConfigurable() {
		return false;
	}

	@Override
	public boolean supportsControl(WritingControlType wct) {
		return true;
	}

	@Override
	public boolean isHidden() {
		return false;
	}

	@Override
	public int getIconRes() {
		return R.drawable.icon_device;
	}

	@Override
	public ArrayList<ListItemValue> getWiringItems(WiringConnectionType wct) {
		return new ArrayList<>();
	}

	@Override
	public ArrayList<WiringConnectionType> getWiringTypes() {
		return new ArrayList<>();
	}

	@Override
	public boolean hasColor() {
		return true;
	}

	@Override
	public boolean isPowered() {
		return true;
	}
}
