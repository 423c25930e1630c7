/*
 * Names one target by type and id, as used in the id list of a WidgetCommandsDto.
 */
package welrerio.telinkmeshlight.WebService.models;

import java.io.Serializable;

public class WidgetIdsDto implements Serializable {
    private WidgetType type;
    private String id;

    public WidgetIdsDto() {
    }

    public WidgetIdsDto(WidgetType type, String id) {
        this.type = type;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public WidgetType getType() {
        return type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(WidgetType type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Puts quotes around the id, so a null id prints as 'null'.
        return "WidgetIdsDto{" +
                "type=" + type +
                ", id='" + id + '\'' +
                '}';
    }
}
