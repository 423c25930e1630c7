/*
 * Holds one shared-place record and converts it with Gson. objectToElement turns an instance into
 * a JSON tree. objectListFromJsonString parses text and requires its top level to be an array,
 * then hands the array to jsonToModelList, which maps each element to an instance in array order.
 */
package welrerio.telinkmeshlight.WebService.models;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SOShareAccountPlace implements Serializable {
    public String fromUserID;
    public String appOpenURL;
    public int accessType;
    public String emailInvite;
    public String uniID;
    public String placeUniID;
    public String appName;
    
    /**
     * Fields are written under their Java names, and a null object yields a JSON null tree.
     */
    public static JsonElement objectToElement(SOShareAccountPlace object) {
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Gson gson = builder.create();
        JsonElement je = gson.toJsonTree(object);
        return je;
    }

    public static List<SOShareAccountPlace> objectListFromJsonString(String jsonString) {
        JsonElement jelement = new JsonParser().parse(jsonString);
        // getAsJsonArray throws IllegalStateException when the text is an object or a primitive,
        // so only array text gets past here; "[]" gives an empty list.
        JsonArray jrray = jelement.getAsJsonArray();
        return jsonToModelList(jrray);
    }

    public static List<SOShareAccountPlace> jsonToModelList(JsonArray jsonArray) {
        Gson gson = new Gson();
        List<SOShareAccountPlace> returnList = new ArrayList<SOShareAccountPlace>();
        // Order is kept, and a key missing from an element leaves that field null or 0.
        for (JsonElement obj : jsonArray) {
            SOShareAccountPlace cse = gson.fromJson(obj , SOShareAccountPlace.class);
            returnList.add(cse);
        }
        return returnList;
    }
}
