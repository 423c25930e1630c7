/*
 * Builds mesh groups and attaches devices to them. createGroup reserves the next mesh address
 * through MeshPlaceHelper, stores the group with GroupInfoDao and returns it. getGroups and
 * findGroup load LocalCurrent groups and fill each group's device list by filtering the caller's
 * devices on group id. createAllGroup builds an in-memory group with id 65535 that is never
 * stored, and device lookup by address is handed to MeshDeviceDao.
 */
package welrerio.telinkmeshlight.data;

import android.content.Context;

import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.Common.handler.AppUtils;
import welrerio.telinkmeshlight.Devices.BaseDevice;
import welrerio.telinkmeshlight.data.model.DeviceRecord;
import welrerio.telinkmeshlight.data.model.MeshGroup;

public class GroupHelper {

    /**
     * The id is one above the largest address MeshPlaceHelper reports, and that maximum is raised
     * before saving so the next call moves on: a max of 5 gives group id 6 and a stored max of 6.
     * The counter is read and raised on the place ConnectionManager holds now, while the record is
     * tagged with placeUniId.
     */
    public static MeshGroup createGroup(String name, Context context, String userId, String placeUniId) {
        int nextAddress = MeshPlaceHelper.getMaxAddress(userId, ConnectionManager.getInstance().getMeshPlace(), context) + 1;
        MeshPlaceHelper.raiseMaxAddress(ConnectionManager.getInstance().getMeshPlace(), nextAddress, context);
        MeshGroup group = new MeshGroup();
        group.setGroupID(nextAddress);
        group.setGroupName(name);
        group.setCreateDate(new Date());
        group.setLastUpdateDate(new Date());
        group.setUserID(userId);
        group.setPlaceUniID(placeUniId);
        GroupInfoDao.getDefaultInstance().saveRecord(group);
        return group;
    }

    // Group that holds all of the passed devices
    public static MeshGroup createAllGroup(Context context, ArrayList<BaseDevice> devices) {
        // Unlike createGroup, nothing is saved and no address is reserved, and the caller's list
        // is attached as it is.
        MeshGroup group = new MeshGroup();
        group.setGroupID(65535);
        group.setGroupName(AppUtils.getString2(R.string.all_group_name));
        group.setCreateDate(new Date());
        group.setIgnored(false);
        group.setDevices(devices);
        return group;
    }

    /**
     * Builds a new list of the devices whose info has the group id, in input order, and only reads
     * the input. Being static synchronized, calls lock on GroupHelper.class.
     */
    private static synchronized ArrayList<BaseDevice> filterDevicesByGroup(int group, ArrayList<BaseDevice> devices) {
        ArrayList<BaseDevice> result;
        result = new ArrayList<>();
        Iterator<BaseDevice> it = devices.iterator();
        while (it.hasNext()) {
            BaseDevice device = it.next();
            if (device.getInfo().hasGroupId(group)) {
                result.add(device);
            }
        }
        return result;
    }

    public static ArrayList<MeshGroup> getGroups(Context context, String userId, String placeId, ArrayList<BaseDevice> devices) {
        ArrayList<MeshGroup> groups = GroupInfoDao.getDefaultInstance().findByUserAndPlace(userId, placeId, DBRecType.LocalCurrent);
        Iterator<MeshGroup> it = groups.iterator();
        while (it.hasNext()) {
            MeshGroup group = it.next();
            // A device that belongs to several groups lands in each of their lists.
            group.setDevices(filterDevicesByGroup(group.groupID, devices));
        }
        return groups;
    }

    public static MeshGroup findGroup(Context context, String userId, String placeId, int groupId, ArrayList<BaseDevice> devices) {
        GroupInfoDao groupInfoDao = GroupInfoDao.getDefaultInstance();
        MeshGroup group = groupInfoDao.findByGroupId(userId, placeId, groupId, DBRecType.LocalCurrent);
        // When no stored group has that id, the method returns null before any filtering.
        if (group == null) {
            return null;
        }
        group.setDevices(filterDevicesByGroup(group.groupID, devices));
        return group;
    }

    public static DeviceRecord findDeviceByAddress(int address, Context context, String sceneId, String userId) {
        return MeshDeviceDao.getDefaultInstance().findByMeshAddressAndType(sceneId, userId, address, DBRecType.LocalCurrent);
    }
}
