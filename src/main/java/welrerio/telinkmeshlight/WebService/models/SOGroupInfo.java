/*
 * Server-side group record: it is built from a MeshGroup, parsed from a JSON array text, or turned
 * into a Gson tree for sending, with dates in the pattern year-month-day T hour:minute:second.
 */
package welrerio.telinkmeshlight.WebService.models;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import welrerio.telinkmeshlight.data.model.MeshGroup;

public class SOGroupInfo {

    public String userID;
    public String placeUniID;
    public int groupID;
    public String groupName;
    public Date lastUpdateDate;

    /**
     * Copies the five group fields one to one; a null group throws.
     */
    public static SOGroupInfo CreateSOGroupInfoByGroupInfo(MeshGroup group) {
        SOGroupInfo soGroupInfo = new SOGroupInfo();
        soGroupInfo.userID = group.getUserID();
        soGroupInfo.placeUniID = group.getPlaceUniID();
        soGroupInfo.groupID = group.getGroupID();
        soGroupInfo.groupName = group.getGroupName();
        soGroupInfo.lastUpdateDate = group.getLastUpdateDate();
        return soGroupInfo;
    }

    public static List<SOGroupInfo> objectListFromJsonArray(JsonArray jsonArray) {
        GsonBuilder builder = new GsonBuilder();
        // The pattern has no time zone, so dates are read and written in the device's default
        // zone; each call builds a fresh Gson.
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Gson gson = builder.create();
        List<SOGroupInfo> objectList = new ArrayList<>();
        for (JsonElement mJson : jsonArray) {
            SOGroupInfo modem = gson.fromJson(mJson, SOGroupInfo.class);
            objectList.add(modem);
        }
        return objectList;
    }

    public static List<SOGroupInfo> objectListFromJsonString(String response) {
        JsonParser parser = new JsonParser();
        // Throws if the text is not valid JSON or its top level is not an array; an empty array
        // yields an empty list.
        JsonArray array = parser.parse(response).getAsJsonArray();
        return objectListFromJsonArray(array);
    }


    public static JsonElement objectToElement(SOGroupInfo soGroupInfo) {
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Gson gson = builder.create();
        return gson.toJsonTree(soGroupInfo);
    }
}
