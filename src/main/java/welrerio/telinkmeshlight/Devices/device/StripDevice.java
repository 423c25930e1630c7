/*
 * Partial DeviceType for strip lights that supports every control type, has colour and power, and
 * uses the strip icon; configurability, visibility, wiring and the rest stay with subclasses.
 */
package welrerio.telinkmeshlight.Devices.device;

import com.welrerio.telinkmeshlight.R;

import welrerio.telinkmeshlight.Devices.WritingControlType;

/**
 * Strip device
 */

public abstract class StripDevice extends DeviceType {

	public StripDevice(int type) {
		super(type);
	}

	@Override
	public boolean supportsControl(WritingControlType wct) {
		return true;
	}

	@Override
	public int getIconRes() {
		return R.drawable.icon_strip;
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
