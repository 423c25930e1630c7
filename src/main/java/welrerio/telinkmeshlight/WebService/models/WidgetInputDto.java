/*
 * Wraps one intent string with its WidgetCommandsDto payload, and WidgetRequestDto holds a list of
 * these.
 */
package welrerio.telinkmeshlight.WebService.models;

public class WidgetInputDto {
    private String intent;
    private WidgetCommandsDto payload;

    /**
     * Leaves both fields null until they are set.
     */
    public WidgetInputDto() {
    }

    public WidgetInputDto(String intent, WidgetCommandsDto payload) {
        this.intent = intent;
        this.payload = payload;
    }

    public String getIntent() {
        return intent;
    }

    public WidgetCommandsDto getPayload() {
        return payload;
    }

    public void setIntent(String intent) {
        this.intent = intent;
    }

    public void setPayload(WidgetCommandsDto payload) {
        this.payload = payload;
    }
}
