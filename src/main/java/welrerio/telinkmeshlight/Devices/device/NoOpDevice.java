/*
 * Partial DeviceType for devices that cannot be controlled: supportsControl is false for every
 * control type, and the device has no colour, power or wiring options. It implements Steppable
 * with a count of zero, so isTypeG answers true for it. Subclasses supply the other Steppable
 * values and the remaining abstract methods.
 */
package welrerio.telinkmeshlight.Devices.device;

import java.util.ArrayList;

import welrerio.telinkmeshlight.Devices.WiringConnectionType;
import welrerio.telinkmeshlight.Devices.WritingControlType;
import welrerio.telinkmeshlight.Devices.device.traits.Steppable;
import welrerio.telinkmeshlight.model.ListItemValue;

public abstract class NoOpDevice extends DeviceType implements Steppable {

	public NoOpDevice(int type) {
		super(type);
	}

	@Override
	public boolean isConfigurable() {
		return false;
	}

	@Override
	public boolean supportsControl(WritingControlType wct) {
		return false;
	}

	@Override
	public boolean isHidden() {
		return false;
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public int getIconType() {
		// Returns the numeric value of the WritingControlType_None constant, not a drawable
		// resource id; getIconRes stays abstract.
		return WritingControlType.WritingControlType_None.getValue();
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
		return false;
	}

	@Override
	public boolean isPowered() {
		return false;
	}
}
