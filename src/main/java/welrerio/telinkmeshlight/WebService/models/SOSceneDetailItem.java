/*
 * Server form of one scene step for a device: it is built from a local SceneItem2 for upload,
 * serialized to a Gson tree, and parsed back from a JSON array text with the shared date pattern.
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

import welrerio.telinkmeshlight.data.model.SceneItem2;

public class SOSceneDetailItem {
    public String masterUniID;
    public String sceneUniId;
    public String placeUniId;

    public int deviceType;

    public int meshAddress;
    public int type;
    public int wiringType;

    public Date lastUpdateDate;

    public int modeType;

    public int value1;
    public int value2;
    public int value3;
    public int value4;
    public String value5;

    /**
     * Copies all fourteen fields, two of them under new names: uniId becomes sceneUniId and
     * createdDate becomes lastUpdateDate. A null item throws.
     */
    public static SOSceneDetailItem createSOSceneDetailItemBySceneDetailItem(SceneItem2 item) {
        SOSceneDetailItem soo = new SOSceneDetailItem();
        soo.masterUniID = item.masterUniId;
        soo.sceneUniId = item.uniId;
        soo.placeUniId = item.placeUniId;
        soo.deviceType = item.deviceType;
        soo.type = item.type;
        soo.wiringType = item.wiringType;
        soo.meshAddress = item.meshAddress;
        soo.lastUpdateDate = item.createdDate;
        soo.modeType = item.modeType;
        soo.value1 = item.value1;
        soo.value2 = item.value2;
        soo.value3 = item.value3;
        soo.value4 = item.value4;
        soo.value5 = item.value5;
        return soo;
    }

    /**
     * Private, so it is reached only through objectListFromJsonString; each element is parsed in
     * order, and an empty array gives an empty list.
     */
    private static List<SOSceneDetailItem> objectListFromJsonArray(JsonArray jsonArray) {
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Gson gson = builder.create();
        List<SOSceneDetailItem> objectList = new ArrayList<>();
        for (JsonElement mJson : jsonArray) {
            SOSceneDetailItem modem = gson.fromJson(mJson, SOSceneDetailItem.class);
            objectList.add(modem);
        }
        return objectList;
    }

    /**
     * Throws when the text is not JSON or its top level is not an array.
     */
    public static List<SOSceneDetailItem> objectListFromJsonString(String response) {
        JsonParser parser = new JsonParser();
        JsonArray array = parser.parse(response).getAsJsonArray();
        return objectListFromJsonArray(array);
    }

    /**
     * Uses the same pattern as parsing, so a lastUpdateDate written here reads back the same way,
     * at whole-second precision because the pattern stops at seconds.
     */
    public static JsonElement objectToElement(SOSceneDetailItem soSceneDetailItem) {
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Gson gson = builder.create();
        return gson.toJsonTree(soSceneDetailItem);
    }
}
