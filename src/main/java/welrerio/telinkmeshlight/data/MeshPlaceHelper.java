/*
 * Static helpers that create mesh places and hand out device, scene and group addresses within
 * them. They keep the counters stored on each MeshPlace in step with what the device, group and
 * scene tables hold. The address pickers take the highest value in use and add one; once the 1 to
 * 254 range runs out, they scan for the lowest free number below 254. The raise methods only move
 * a stored counter upward, and they save the place when they do. The current place id is kept in
 * PrefsManager under CurrentPlaceUniID.
 */
package welrerio.telinkmeshlight.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.Common.handler.AppUtils;
import welrerio.telinkmeshlight.data.model.DeviceRecord;
import welrerio.telinkmeshlight.data.model.MeshPlace;
import welrerio.telinkmeshlight.data.model.SceneItem;

public class MeshPlaceHelper {

    /**
     * Builds a new place with userUId as both owner and user and with administrator access, and
     * saves it before returning. The icon, description and location are filled with random ids
     * from AppUtils, and the version starts at 0.
     */
    public static MeshPlace createMeshPlace(String userUId, String name, MeshPlaceDao meshPlaceDao) {
        MeshPlace meshPlace = new MeshPlace();
        meshPlace.setDisplayName(name);
        meshPlace.setUniID(UUID.randomUUID().toString());
        meshPlace.setOwnerUniID(userUId);
        meshPlace.setIcon(AppUtils.generateRandomId());
        meshPlace.setDescription(AppUtils.generateRandomId());
        meshPlace.setLocation(AppUtils.generateRandomId());
        meshPlace.setUserUniID(userUId);
        meshPlace.setPlaceVersion(0);
        meshPlace.setAccessType(MeshPlace.AccessType.Administrator);
        meshPlace.setLastUpdateDate(new Date());
        // The group counter starts at 32769, just above the 32768 floor that getMaxAddress
        // applies. A scene counter of -1 marks that none has been handed out yet.
        meshPlace.setMaxGroupID(32768 + 1);
        meshPlace.setMaxSceneAddress(-1);
        meshPlaceDao.saveRecord(meshPlace);
        return meshPlace;
    }

    /**
     * Reads the scene counter of the place held by ConnectionManager, so a place must be set there
     * first. The result is not stored back here; raiseGroupCounter does that.
     */
    public static int nextDeviceAddress() {
        MeshPlace currentPlace = ConnectionManager.getInstance().getMeshPlace();
        int address = currentPlace.getMaxSceneAddress();
        // Example: a counter of -1 gives 1, 7 gives 8, and 254 gives 255, which starts the reuse
        // scan.
        if (address == -1) {
            address = 1;
        } else {
            address++;
        }

        // once the range is used up, reuse the first free address
        if (address > 254) {
            ArrayList<SceneItem> sceneItems = SceneItemDao.getInstance().listByPlaceUniId(ConnectionManager.getInstance().getMeshPlace().getUniID());
            ArrayList<Integer> meshAddressList = new ArrayList<>();
            for (SceneItem item : sceneItems) {
                meshAddressList.add(item.sceneAddress);
            }

            // If every address from 1 to 253 is taken, the loop finds no match and the value above
            // 254 is returned unchanged.
            for (int i = 1; i < 254; i++) {
                if (!meshAddressList.contains(i)) {
                    address = i;
                    break;
                }
            }
        }

        return address;
    }

    public static int getMaxAddress(String userUId, MeshPlace meshPlace, Context context) {
        // Returns the larger of two values: the highest stored group id for this place, raised to
        // at least 32768, and the place's own counter. Example: a table max of 100 becomes 32768,
        // so a counter of 32769 wins and is returned.
        int maxId = GroupInfoDao.getDefaultInstance().findMaxGroupId(meshPlace.getOwnerUniID(), meshPlace.getUniID(), DBRecType.LocalCurrent);
        int groupIdInPlace = meshPlace.getMaxGroupID();

        // group IDs never go below 32768
        if (maxId < 32768) {
            maxId = 32768;
        }

        if (maxId < groupIdInPlace) {
            return groupIdInPlace;
        }
        return maxId;
    }

    public static int nextNodeId(String userUId, String placeUniId, Context context) {
        int maxId = MeshDeviceDao.getDefaultInstance().getMaxMeshAddress(userUId, placeUniId, DBRecType.LocalCurrent);
        if (maxId < 1) {
            maxId = 0;
        }
        MeshPlace meshPlace = MeshPlaceDao.getDefaultInstance().findPlace(userUId, placeUniId, DBRecType.LocalCurrent);
        // Takes the larger of the table maximum and the place counter. When the table is ahead,
        // the counter is updated and saved. Example: table 10 and counter 7 set the counter to 10
        // and return 11. If the place is not found, the table value alone is used.
        if (meshPlace != null && meshPlace.getMaxMeshAddress() > maxId) {
            maxId = meshPlace.getMaxMeshAddress();
        } else if (meshPlace != null && meshPlace.getMaxMeshAddress() < maxId) {
            meshPlace.setMaxMeshAddress(maxId);
            MeshPlaceDao.getDefaultInstance().saveRecord(meshPlace);
        }

        // once the range is used up, reuse the first free address
        if (maxId >= 254) {
            ArrayList<DeviceRecord> devices = MeshDeviceDao.getDefaultInstance().getDevices(userUId, placeUniId, DBRecType.LocalCurrent);
            ArrayList<Integer> meshAddressList = new ArrayList<>();
            for (DeviceRecord dev : devices) {
                meshAddressList.add(dev.meshAddress);
            }

            // If every address from 1 to 253 is taken, the loop falls through and maxId + 1 is
            // returned.
            for (int i = 1; i < 254; i++) {
                if (!meshAddressList.contains(i)) {
                    return i;
                }
            }
        }

        return maxId + 1;
    }

    public static MeshPlace getCurrentPlace(String userUId, Context context) {
        // Falls back to the user's first place when the saved id finds nothing, and saves that
        // place's id so the next call finds it directly. Returns null when the user has no places.
        String uniId = PrefsManager.getInstance().getString("CurrentPlaceUniID", "");
        MeshPlace place = MeshPlaceDao.getDefaultInstance().findPlace(userUId, uniId, DBRecType.LocalCurrent);
        if (place != null) {
            return place;
        }

        ArrayList<MeshPlace> meshPlaces = MeshPlaceDao.getDefaultInstance().getPlaces(userUId);
        if (meshPlaces.size() == 0) {
            return null;
        }

        PrefsManager.getInstance().putString("CurrentPlaceUniID", meshPlaces.get(0).getUniID());
        return meshPlaces.get(0);
    }

    public static MeshPlace getFirstPlace(Context context) {
        ArrayList<MeshPlace> meshPlaces = MeshPlaceDao.getDefaultInstance().getPlaces("");
        if (meshPlaces.size() == 0) {
            return null;
        }
        return meshPlaces.get(0);
    }

    /**
     * Stores groupAddress as the group counter only if it is higher. A lower or equal value, or a
     * null place, changes nothing. Example: with a counter of 32800, 32810 is saved and 32790 is
     * not.
     */
    public static void raiseMaxAddress(MeshPlace meshPlace, int groupAddress, Context context) {
        int newValue = groupAddress;
        if (meshPlace != null && meshPlace.getMaxGroupID() > newValue) {
            newValue = meshPlace.getMaxGroupID();
        }

        if (meshPlace != null && newValue > meshPlace.getMaxGroupID()) {
            meshPlace.setMaxGroupID(newValue);
            MeshPlaceDao.getDefaultInstance().saveRecord(meshPlace);
        }
    }

    /**
     * Applies the same upward-only rule to the device mesh address counter that nextNodeId reads.
     */
    public static void raiseNextNodeId(MeshPlace meshPlace, int meshAddress, Context context) {
        int newValue = meshAddress;
        if (meshPlace != null && meshPlace.getMaxMeshAddress() > newValue) {
            newValue = meshPlace.getMaxMeshAddress();
        }

        if (meshPlace != null && newValue > meshPlace.getMaxMeshAddress()) {
            meshPlace.setMaxMeshAddress(newValue);
            MeshPlaceDao.getDefaultInstance().saveRecord(meshPlace);
        }
    }

    /**
     * Applies the same upward-only rule to the scene address counter that nextDeviceAddress reads.
     */
    public static void raiseGroupCounter(MeshPlace meshPlace, int sceneAddress, Context context) {
        int newValue = sceneAddress;
        if (meshPlace != null && meshPlace.getMaxSceneAddress() > newValue) {
            newValue = meshPlace.getMaxSceneAddress();
        }

        if (meshPlace != null && newValue > meshPlace.getMaxSceneAddress()) {
            meshPlace.setMaxSceneAddress(newValue);
            MeshPlaceDao.getDefaultInstance().saveRecord(meshPlace);
        }
    }

    /**
     * Gives every place returned here to userUId as owner and user with administrator access,
     * saves each one, then updates devices and groups through their DAOs. Returns false and
     * touches nothing when no places are found.
     */
    public static boolean reassignAllPlaces(String userUId, Context context) {
        ArrayList<MeshPlace> meshPlaces = MeshPlaceDao.getDefaultInstance().getPlaces("");
        if (meshPlaces.size() > 0) {
            for (MeshPlace place : meshPlaces) {
                place.setOwnerUniID(userUId);
                place.setUserUniID(userUId);
                place.setLastUpdateDate(new Date());
                place.setAccessType(MeshPlace.AccessType.Administrator);
                MeshPlaceDao.getDefaultInstance().saveRecord(place);
            }

            MeshDeviceDao.getDefaultInstance().assignUserId(userUId);
            GroupInfoDao.getDefaultInstance().clearEmptyUserId(userUId);
            return true;
        }
        return false;
    }
}
