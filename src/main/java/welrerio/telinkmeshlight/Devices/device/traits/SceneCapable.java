package welrerio.telinkmeshlight.Devices.device.traits;

/**
 * Marker interface.
 */

public interface SceneCapable
{
}
