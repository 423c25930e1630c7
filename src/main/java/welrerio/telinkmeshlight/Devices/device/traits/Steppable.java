/*
 * Contract giving a minimum, step, count and default for adjustable values; DeviceType.isTypeG
 * checks for it.
 */
package welrerio.telinkmeshlight.Devices.device.traits;

public interface Steppable
{

	int getMinimum();

	boolean isAdjustable();

	boolean isEnabled();

	int getStep();

	int getCount();

	int getDefault();

}
