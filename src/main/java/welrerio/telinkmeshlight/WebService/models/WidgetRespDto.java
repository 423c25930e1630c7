/*
 * Reply that echoes a request's requestId and placeUniId and carries a WidgetRespStatus payload
 * with the result.
 */
package welrerio.telinkmeshlight.WebService.models;

import java.io.Serializable;

public class WidgetRespDto implements Serializable {

    private String requestId;
    private String placeUniId;
    private WidgetRespStatus payload;

    public WidgetRespDto() {
    }

    /**
     * Leaves payload null, so a reply built here carries only the two ids.
     */
    public WidgetRespDto(String requestId, String placeUniId) {
        this.requestId = requestId;
        this.placeUniId = placeUniId;
    }

    /**
     * Stores the payload by reference, so changes to it show here.
     */
    public WidgetRespDto(String requestId, String placeUniId, WidgetRespStatus payload) {
        this.requestId = requestId;
        this.placeUniId = placeUniId;
        this.payload = payload;
    }

    public WidgetRespStatus getPayload() {
        return payload;
    }

    public String getPlaceUniId() {
        return placeUniId;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setPayload(WidgetRespStatus payload) {
        this.payload = payload;
    }

    public void setPlaceUniId(String placeUniId) {
        this.placeUniId = placeUniId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

}
