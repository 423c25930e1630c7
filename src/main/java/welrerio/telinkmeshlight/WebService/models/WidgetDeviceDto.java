/*
 * Describes one target in a reply by type and id, with an optional status.
 */
package welrerio.telinkmeshlight.WebService.models;

public class WidgetDeviceDto {
    private WidgetType type;
    private String id;
    private WidgetDeviceStatus status;

    public WidgetDeviceDto() {

    }

    /**
     * Leaves status null, for a target reported without state.
     */
    public WidgetDeviceDto(WidgetType type, String id) {
        this.type = type;
        this.id = id;
    }

    /**
     * Stores the status by reference, so changes to that object show here.
     */
    public WidgetDeviceDto(WidgetType type, String id, WidgetDeviceStatus status) {
        this.type = type;
        this.id = id;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public WidgetDeviceStatus getStatus() {
        return status;
    }

    public WidgetType getType() {
        return type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setStatus(WidgetDeviceStatus status) {
        this.status = status;
    }

    public void setType(WidgetType type) {
        this.type = type;
    }
}
