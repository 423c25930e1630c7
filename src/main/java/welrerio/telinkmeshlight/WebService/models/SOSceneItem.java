/*
 * Server form of a scene header with name, address, file format and MD5, default color and two
 * dates; it is built from a local SceneItem, parsed from JSON array text and serialized to a Gson
 * tree.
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

import welrerio.telinkmeshlight.data.model.SceneItem;

public class SOSceneItem {
    public String masterUniID;
    public String placeUniID;
    public String sceneName;
    public Date createDate;
    public int sAddress;
    public String fileFormat;
    public String fileMd5;
    public int defaultColor;
    public Date lastUpdateDate;

    /**
     * Sets all nine fields, taking sAddress from the item's sceneAddress; a null item throws.
     */
    public static SOSceneItem createSOSceneItemBySceneItem(SceneItem item){
        SOSceneItem soo = new SOSceneItem();
        soo.masterUniID = item.masterUniID;
        soo.sceneName = item.sceneName;
        soo.createDate = item.createDate;
        soo.defaultColor = item.defaultColor;
        soo.fileMd5 = item.fileMd5;
        soo.fileFormat = item.fileFormat;
        soo.placeUniID = item.placeUniID;
        soo.lastUpdateDate = item.lastUpdateDate;
        soo.sAddress = item.sceneAddress;
        return soo;
    }

    public static List<SOSceneItem> objectListFromJsonArray(JsonArray jsonArray) {
        GsonBuilder builder = new GsonBuilder();
        // Both createDate and lastUpdateDate use this pattern, which has no zone, so they are read
        // in the device's default time zone.
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Gson gson = builder.create();
        List<SOSceneItem> objectList = new ArrayList<>();
        for (JsonElement mJson : jsonArray) {
            SOSceneItem modem = gson.fromJson(mJson, SOSceneItem.class);
            objectList.add(modem);
        }
        return objectList;
    }

    /**
     * Throws when the text is not JSON or not a top-level array; an empty array gives an empty
     * list.
     */
    public static List<SOSceneItem> objectListFromJsonString(String response) {
        JsonParser parser = new JsonParser();
        JsonArray array = parser.parse(response).getAsJsonArray();
        return objectListFromJsonArray(array);
    }

    /**
     * Dates are written in the same pattern, which drops milliseconds.
     */
    public static JsonElement objectToElement(SOSceneItem soSceneItem) {
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Gson gson = builder.create();
        return gson.toJsonTree(soSceneItem);
    }
}
