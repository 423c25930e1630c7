/*
 * Top-level request made of an id, the place it applies to and a list of inputs. Data nests from
 * request to inputs, from each input's payload to target ids and executions, and from each
 * execution to its params and color.
 */
package welrerio.telinkmeshlight.WebService.models;

import java.io.Serializable;
import java.util.List;

public class WidgetRequestDto implements Serializable {

    private String requestId;
    private String placeUniId;
    private List<WidgetInputDto> inputs;

    public WidgetRequestDto() {
    }

    /**
     * Keeps the inputs list by reference.
     */
    public WidgetRequestDto(String requestId, String placeUniId, List<WidgetInputDto> inputs) {
        this.requestId = requestId;
        this.placeUniId = placeUniId;
        this.inputs = inputs;
    }

    public List<WidgetInputDto> getInputs() {
        return inputs;
    }

    public String getPlaceUniId() {
        return placeUniId;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setInputs(List<WidgetInputDto> inputs) {
        this.inputs = inputs;
    }

    public void setPlaceUniId(String placeUniId) {
        this.placeUniId = placeUniId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    @Override
    public String toString() {
        // Each input prints as Object's default text, since WidgetInputDto defines no toString.
        return "WidgetRequestDto{" +
                "requestId='" + requestId + '\'' +
                ", placeUniId='" + placeUniId + '\'' +
                ", inputs=" + inputs +
                '}';
    }
}
