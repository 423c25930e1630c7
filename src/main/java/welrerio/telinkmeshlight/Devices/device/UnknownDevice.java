/*
 * Fallback DeviceType that DeviceTypeFactory returns for any code it does not recognise. Every
 * boolean capability is false, and it has no wiring options. Its label, description, tabs and
 * action items are null, and its icon type and icon resource are both zero.
 */
package welrerio.telinkmeshlight.Devices.device;

import java.util.ArrayList;

import welrerio.telinkmeshlight.ActivityTabBase;
import welrerio.telinkmeshlight.Devices.WiringConnectionType;
import welrerio.telinkmeshlight.Devices.WritingControlType;
import welrerio.telinkmeshlight.model.ListItemValue;
import welrerio.telinkmeshlight.model.ListValueItem;

public class UnknownDevice extends DeviceType {
	public UnknownDevice(int type) {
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
	public boolean isReadOnly() {
		return false;
	}

	@Override
	public boolean isHidden() {
		return false;
	}

	@Override
	public String getLabel() {
		// Returns null; callers that display the label must handle it.
		return null;
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public int getIconType() {
		return 0;
	}

	@Override
	public ArrayList<ActivityTabBase.TabInfo> getTabs(WritingControlType wct) {
		// Returns null rather than an empty list, so callers must check before iterating the tabs.
		return null;
	}

	@Override
	public int getIconRes() {
		// Zero is not a valid drawable resource id, so a caller needs to check before loading the
		// icon.
		return 0;
	}

	@Override
	public ArrayList<ListValueItem> getActionItems() {
		// Returns null, so callers must handle a missing list here.
		return null;
	}

	@Override
	public ArrayList<ListItemValue> getWiringItems(WiringConnectionType wct) {
		// Unlike tabs and action items, the wiring lists are empty and non-null, so callers can
		// iterate them without a check.
		return new ArrayList<>();
	}

	@Override
	public ArrayList<WiringConnectionType> getWiringTypes() {
		return new ArrayList<>();
	}

	@Override
	public boolean isSwitchable() {
		return false;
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
