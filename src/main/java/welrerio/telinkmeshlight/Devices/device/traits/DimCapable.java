package welrerio.telinkmeshlight.Devices.device.traits;

/**
 * Marker interface checked by DeviceType.isTypeB().
 */

public interface DimCapable
{
}
