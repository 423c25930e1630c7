/*
 * Server form of a mesh place, with converters in both directions between it and the local
 * MeshPlace, plus the same JSON list parsing and tree serialization as the other SO models. The
 * two converters mirror each other field for field, so a MeshPlace sent and then received back
 * keeps its values.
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

import welrerio.telinkmeshlight.data.model.MeshPlace;

public class SOMeshPlace {
    public String placeUniID;
    public int placeVersion;
    public String meshKey;
    public String meshPassword;
    public String meshLTK;
    public String ownerAccount;
    public String displayName;
    public String userID;
    public int accessType;
    public Date lastUpdateDate;
    public int maxGroupID;
    public int maxMeshAddress;
    public int maxSceneAddress;


    /**
     * Some values land in differently named MeshPlace fields: meshKey in icon, meshPassword in
     * description, meshLTK in location, userID in owner and ownerAccount in user.
     * CreateSOMeshPlaceByMeshPlace reads them back from the same places, so a change on one side
     * needs the same change on the other.
     */
    public static MeshPlace CreateMeshPlaceByMeshPlace(SOMeshPlace soMeshPlace) {
        MeshPlace meshPlace = new MeshPlace();
        meshPlace.setUniID(soMeshPlace.placeUniID);
        meshPlace.setOwnerUniID(soMeshPlace.userID);
        meshPlace.setDisplayName(soMeshPlace.displayName);
        meshPlace.setUserUniID(soMeshPlace.ownerAccount);
        meshPlace.setPlaceVersion(soMeshPlace.placeVersion);
        // The int code from the server becomes the AccessType enum here, and getCode turns it back
        // into an int on upload.
        meshPlace.setAccessType(MeshPlace.AccessType.fromCode(soMeshPlace.accessType));
        meshPlace.setIcon(soMeshPlace.meshKey);
        meshPlace.setDescription(soMeshPlace.meshPassword);
        meshPlace.setLocation(soMeshPlace.meshLTK);
        meshPlace.setLastUpdateDate(soMeshPlace.lastUpdateDate);

        meshPlace.setMaxGroupID(soMeshPlace.maxGroupID);
        meshPlace.setMaxMeshAddress(soMeshPlace.maxMeshAddress);
        meshPlace.setMaxSceneAddress(soMeshPlace.maxSceneAddress);
        return meshPlace;
    }

    public static SOMeshPlace CreateSOMeshPlaceByMeshPlace(MeshPlace meshPlace) {
        SOMeshPlace soMeshPlace = new SOMeshPlace();
        soMeshPlace.placeUniID = meshPlace.getUniID();
        soMeshPlace.placeVersion = meshPlace.getPlaceVersion();
        soMeshPlace.meshKey = meshPlace.getIcon();
        soMeshPlace.meshPassword = meshPlace.getDescription();
        soMeshPlace.meshLTK = meshPlace.getLocation();
        soMeshPlace.ownerAccount = meshPlace.getUserUniID();
        soMeshPlace.displayName = meshPlace.getDisplayName();
        soMeshPlace.userID = meshPlace.getOwnerUniID();
        // getAccessType must not return null here, or the getCode call throws.
        soMeshPlace.accessType = meshPlace.getAccessType().getCode();
        soMeshPlace.lastUpdateDate = meshPlace.getLastUpdateDate();
        soMeshPlace.maxGroupID=meshPlace.getMaxGroupID();
        soMeshPlace.maxMeshAddress=meshPlace.getMaxMeshAddress();
        soMeshPlace.maxSceneAddress=meshPlace.getMaxSceneAddress();
        return soMeshPlace;
    }

    /**
     * Parses each element with the shared date pattern, in the device's default time zone; an
     * empty array gives an empty list.
     */
    public static List<SOMeshPlace> objectListFromJsonArray(JsonArray jsonArray) {
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Gson gson = builder.create();
        List<SOMeshPlace> objectList = new ArrayList<>();
        for (JsonElement mJson : jsonArray) {
            SOMeshPlace modem = gson.fromJson(mJson, SOMeshPlace.class);
            objectList.add(modem);
        }
        return objectList;
    }

    /**
     * Throws when the text is not JSON or not a top-level array.
     */
    public static List<SOMeshPlace> objectListFromJsonString(String response) {
        JsonParser parser = new JsonParser();
        JsonArray array = parser.parse(response).getAsJsonArray();
        return objectListFromJsonArray(array);
    }

    public static JsonElement objectToElement(SOMeshPlace soMeshPlace) {
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Gson gson = builder.create();
        return gson.toJsonTree(soMeshPlace);
    }

}
