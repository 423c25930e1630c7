package welrerio.telinkmeshlight.Devices.device.traits;

/**
 * Marker interface checked by DeviceType.isTypeC().
 */

public interface TimerCapable
{
}
