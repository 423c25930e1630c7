/*
 * Contract for types that give a map from integer keys to names; DeviceType.isTypeF checks for it.
 */
package welrerio.telinkmeshlight.Devices.device.traits;

import java.util.Map;

public interface NameMappable {

	Map<Integer, String> getNameMap();
}
