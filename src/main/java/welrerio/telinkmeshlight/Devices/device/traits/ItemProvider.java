/*
 * Contract for device types that build a list of menu items from a stored device record;
 * DeviceType.isTypeE reports whether a type implements it.
 */
package welrerio.telinkmeshlight.Devices.device.traits;

import java.util.ArrayList;

import welrerio.telinkmeshlight.data.model.DeviceRecord;
import welrerio.telinkmeshlight.model.MenuItem2;

public interface ItemProvider {
	ArrayList<MenuItem2> buildItems(DeviceRecord record);

	int getItemCount();
}
