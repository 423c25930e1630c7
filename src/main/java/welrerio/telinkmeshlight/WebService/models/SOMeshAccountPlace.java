/*
 * Server record tying a user to a place with a display name and access type; the static methods
 * parse a JSON array text into a list of these records.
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

public class SOMeshAccountPlace {
    public String uniID;
    public String userID;
    public String placeUniID;
    public String displayName;
    public int accessType;
    public Date lastUpdateDate;

    /**
     * Each element is read with a Gson using the yyyy-MM-dd'T'HH:mm:ss pattern for lastUpdateDate,
     * in the device's default time zone; an empty array gives an empty list.
     */
    public static List<SOMeshAccountPlace> objectListFromJsonArray(JsonArray jsonArray) {
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Gson gson = builder.create();
        List<SOMeshAccountPlace> objectList = new ArrayList<>();
        for (JsonElement mJson : jsonArray) {
            SOMeshAccountPlace modem = gson.fromJson(mJson, SOMeshAccountPlace.class);
            objectList.add(modem);
        }
        return objectList;
    }

    /**
     * Throws if the text is not JSON or its top level is not an array.
     */
    public static List<SOMeshAccountPlace> objectListFromJsonString(String response) {
        JsonParser parser = new JsonParser();
        JsonArray array = parser.parse(response).getAsJsonArray();
        return objectListFromJsonArray(array);
    }

    public static JsonElement objectToElement(SOMeshDevice soMeshDevice) {
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Gson gson = builder.create();
        return gson.toJsonTree(soMeshDevice);
    }
}
