/*
 * Contract for objects that report an on or off state through a single boolean query.
 */
package welrerio.telinkmeshlight.Devices.flags;

public interface Toggleable {
	public boolean isOn();
}
