/*
 * Result body holding an error code, a device list, or both. Each constructor sets only the values
 * it takes, and the rest stay null.
 */
package welrerio.telinkmeshlight.WebService.models;

import java.io.Serializable;
import java.util.List;

public class WidgetRespStatus implements Serializable {

    private String errorCode;
    private List<WidgetDeviceDto> devices;

    public WidgetRespStatus() {
    }

    public WidgetRespStatus(String errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Leaves errorCode null and keeps the list by reference.
     */
    public WidgetRespStatus(List<WidgetDeviceDto> devices) {
        this.devices = devices;
    }

    public WidgetRespStatus(List<WidgetDeviceDto> devices, String errorCode) {
        this.devices = devices;
        this.errorCode = errorCode;
    }

    public List<WidgetDeviceDto> getDevices() {
        return devices;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setDevices(List<WidgetDeviceDto> devices) {
        this.devices = devices;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
