package welrerio.telinkmeshlight.Devices.device.traits;

/**
 * Marker interface checked by DeviceType.isTypeA().
 */

public interface ColorCapable
{
}
