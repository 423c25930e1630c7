/*
 * Static helpers that group or filter a device list. Both grouping methods skip devices that are
 * not connected or are local. Each remaining device is appended to the list for its key, and that
 * list is created the first time the key is seen. The filters return a fresh list and treat a null
 * input as empty.
 */
package welrerio.telinkmeshlight.Devices;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;

public class DeviceGroups {
    /**
     * Devices keep their input order within each group, but the HashMap gives no order between
     * groups. A disconnected or local device appears in no group.
     */
    public static HashMap<WritingControlType, ArrayList<BaseDevice>> groupByWritingControlType(ArrayList<BaseDevice> lightList) {

        HashMap<WritingControlType, ArrayList<BaseDevice>> map = new HashMap<>();

        for (BaseDevice light : lightList) {
            if (!light.isConnected())
                continue;
            else if (light.isLocal())//skip local device
                continue;
            WritingControlType type = light.getWritingControlType();
            if (!map.containsKey(type)) {
                ArrayList<BaseDevice> list = new ArrayList<>();
                list.add(light);
                map.put(type, list);
            } else {
                ArrayList<BaseDevice> group = map.get(type);
                if (group != null) {
                    group.add(light);
                }
            }
        }

        return map;
    }

    /**
     * The key is getDeviceType(), which returns control.getType(). Disconnected and local
     * devices are skipped, the same as in groupByWritingControlType.
     */
    public static HashMap<Integer, ArrayList<BaseDevice>> groupByChannelCount(ArrayList<BaseDevice> lightList) {

        HashMap<Integer, ArrayList<BaseDevice>> result = new HashMap<>();

        for (BaseDevice light : lightList) {
            if (!light.isConnected())
                continue;
            else if (light.isLocal())//skip local device
                continue;

            Integer channelCount = light.getDeviceType();
            if (!result.containsKey(channelCount)) {
                ArrayList<BaseDevice> list = new ArrayList<>();
                list.add(light);
                result.put(channelCount, list);
            } else {
                ArrayList<BaseDevice> group = result.get(channelCount);
                if (group != null) {
                    group.add(light);
                }
            }
        }

        return result;
    }

    /**
     * Keeps devices whose isSupportedFeature is true, which reads control.needsRefresh(). Input
     * order is kept and the input list is not modified.
     */
    public static ArrayList<BaseDevice> filterSupported(@Nullable ArrayList<BaseDevice> devices) {

        if (devices == null)
            return new ArrayList<>();

        ArrayList<BaseDevice> baseDevices = new ArrayList<>();
        for (BaseDevice device : devices) {
            if (device.isSupportedFeature())
                baseDevices.add(device);
        }

        return baseDevices;
    }

    /**
     * One entry per device in input order, taken from getAddress (the record's placeUniId).
     * Duplicates and null values are passed through unchanged.
     */
    public static ArrayList<String> toAddressList(@Nullable ArrayList<BaseDevice> devices) {

        if (devices == null)
            return new ArrayList<>();

        ArrayList<String> addresses = new ArrayList<>();
        for (BaseDevice device : devices) {
            addresses.add(device.getAddress());
        }
        return addresses;
    }
}
