/*
 * One action to perform: a command string and the WidgetParams it uses.
 */
package welrerio.telinkmeshlight.WebService.models;

import java.io.Serializable;

public class WidgetExecutionsDto implements Serializable {

    private String command;
    private WidgetParams params;

    public WidgetExecutionsDto() {

    }

    /**
     * Stores both values as given, and a null params is accepted.
     */
    public WidgetExecutionsDto(String command, WidgetParams params) {
        this.command = command;
        this.params = params;
    }

    public String getCommand() {
        return command;
    }

    public WidgetParams getParams() {
        return params;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setParams(WidgetParams params) {
        this.params = params;
    }
}
