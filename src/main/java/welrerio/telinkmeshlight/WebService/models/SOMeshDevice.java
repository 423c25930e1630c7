/*
 * Server form of a mesh device: CreateSOMeshDeviceByMeshDevice copies a DeviceRecord into it for
 * upload, objectToElement turns it into a Gson tree, and the two list methods turn a JSON array
 * text back into records. Both directions share the date pattern for lastUpdateDate, so sending
 * and receiving use the same text form.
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

import welrerio.telinkmeshlight.data.model.DeviceRecord;

public class SOMeshDevice {
    public String userID;
    public String placeUniID;
    public String macAddress;
    public String displayName;
    public String meshName;
    public int meshAddress;
    public int meshUUID;
    public String firmwareRevision;
    public int deviceType;
    public int versionNum;
    public int group1ID;
    public int group2ID;
    public int group3ID;
    public int group4ID;
    public int group5ID;
    public int group6ID;
    public int group7ID;
    public int group8ID;
    public String value1;
    public String value2;
    public String value3;
    public String value4;

    public int otaFlag;

    public int controlType;

    public int wiringType;

    public Date lastUpdateDate;

    /**
     * Copies value by value from the record's public fields, so a field added to either class
     * stays at its default here until a line is added for it; a null device throws.
     */
    public static SOMeshDevice CreateSOMeshDeviceByMeshDevice(DeviceRecord device) {
        SOMeshDevice soMeshDevice = new SOMeshDevice();
        soMeshDevice.userID = device.uniId;
        soMeshDevice.placeUniID = device.sceneUniId;
        soMeshDevice.macAddress = device.placeUniId;
        soMeshDevice.displayName = device.displayName;
        soMeshDevice.meshName = device.meshName;
        soMeshDevice.meshAddress = device.meshAddress;
        soMeshDevice.meshUUID = device.meshUUID;
        soMeshDevice.deviceType = device.deviceType;
        soMeshDevice.versionNum = device.versionNum;
        soMeshDevice.firmwareRevision = device.firmwareRevision;
        soMeshDevice.lastUpdateDate = device.lastUpdateDate;

        // The eight group slots map one to one, group1ID to group1ID through group8ID.
        soMeshDevice.group1ID = device.group1ID;
        soMeshDevice.group2ID = device.group2ID;
        soMeshDevice.group3ID = device.group3ID;
        soMeshDevice.group4ID = device.group4ID;
        soMeshDevice.group5ID = device.group5ID;
        soMeshDevice.group6ID = device.group6ID;
        soMeshDevice.group7ID = device.group7ID;
        soMeshDevice.group8ID = device.group8ID;

        soMeshDevice.value1 = device.value1;
        soMeshDevice.value2 = device.value2;
        soMeshDevice.value3 = device.value3;
        soMeshDevice.value4 = device.value4;
        soMeshDevice.wiringType = device.wiringType;
        soMeshDevice.otaFlag = device.otaFlag;
        soMeshDevice.controlType = device.controlType;
        return soMeshDevice;
    }

    /**
     * Builds one Gson per call with the shared date pattern and parses each array element in order
     * into a new object; an empty array yields an empty list.
     */
    public static List<SOMeshDevice> objectListFromJsonArray(JsonArray jsonArray) {
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Gson gson = builder.create();
        List<SOMeshDevice> objectList = new ArrayList<>();
        for (JsonElement mJson : jsonArray) {
            SOMeshDevice modem = gson.fromJson(mJson, SOMeshDevice.class);
            objectList.add(modem);
        }
        return objectList;
    }

    /**
     * Parses the text first, and throws when it is not JSON or its top level is not an array.
     */
    public static List<SOMeshDevice> objectListFromJsonString(String response) {
        JsonParser parser = new JsonParser();
        JsonArray array = parser.parse(response).getAsJsonArray();
        return objectListFromJsonArray(array);
    }

    /**
     * Serializes with the same pattern, so lastUpdateDate becomes text in the device's default
     * time zone, with no zone part and no milliseconds.
     */
    public static JsonElement objectToElement(SOMeshDevice soMeshDevice) {
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Gson gson = builder.create();
        return gson.toJsonTree(soMeshDevice);
    }

}
