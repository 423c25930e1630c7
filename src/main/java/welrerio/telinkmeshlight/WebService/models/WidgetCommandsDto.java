/*
 * Pairs a list of targets (WidgetIdsDto) with a list of executions to run on them, and toString
 * prints both lists through their elements' own toString.
 */
package welrerio.telinkmeshlight.WebService.models;

import java.io.Serializable;
import java.util.List;

public class WidgetCommandsDto implements Serializable {

    private List<WidgetIdsDto> ids;
    private List<WidgetExecutionsDto> executions;


    /**
     * Leaves both lists null, so callers must set them before iterating.
     */
    public WidgetCommandsDto() {
    }

    /**
     * Keeps the given list references, so later changes to those lists show here.
     */
    public WidgetCommandsDto(List<WidgetIdsDto> ids, List<WidgetExecutionsDto> executions) {
        this.ids = ids;
        this.executions = executions;
    }

    public List<WidgetExecutionsDto> getExecutions() {
        return executions;
    }

    public List<WidgetIdsDto> getIds() {
        return ids;
    }

    public void setExecutions(List<WidgetExecutionsDto> executions) {
        this.executions = executions;
    }

    public void setIds(List<WidgetIdsDto> ids) {
        this.ids = ids;
    }

    @Override
    public String toString() {
        return "WidgetCommandsDto{" +
                "ids=" + ids +
                ", executions=" + executions +
                '}';
    }
}
