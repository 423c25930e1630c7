/*
 * Contract for objects that report whether they are currently active through a single boolean
 * query.
 */
package welrerio.telinkmeshlight.Devices.flags;

public interface Activatable {
	public boolean isActive();
}
