/*
 * Holds a list of WidgetCommandsDto batches, and the no-argument constructor leaves that list
 * null.
 */
package welrerio.telinkmeshlight.WebService.models;

import java.io.Serializable;
import java.util.List;

public class WidgetPayloadDto implements Serializable {

    private List<WidgetCommandsDto> commands;

    public WidgetPayloadDto() {
    }

    public WidgetPayloadDto(List<WidgetCommandsDto> commands) {
        this.commands = commands;
    }

    public List<WidgetCommandsDto> getCommands() {
        return commands;
    }

    public void setCommands(List<WidgetCommandsDto> commands) {
        this.commands = commands;
    }
}
