/*
 * Lists the wiring options a device type allows as wheel entries, each holding the wiring value
 * and its name.
 */
package welrerio.telinkmeshlight.model;

import java.util.ArrayList;
import java.util.List;

import welrerio.telinkmeshlight.Devices.WiringConnectionType;
import welrerio.telinkmeshlight.Devices.device.DeviceType;
import welrerio.telinkmeshlight.Devices.device.DeviceTypeFactory;
import welrerio.telinkmeshlight.view.WheelView.WheelItem;

public class SymphonyICTypeItem implements WheelItem {
    public int type;
    public String name;

    public SymphonyICTypeItem(int type, String name) {
        this.type = type;
        this.name = name;
    }

    @Override
    public String getName() {
        return this.name;
    }

    /**
     * Builds entries from the wiring types of the DeviceType made by DeviceTypeFactory; if
     * getWiringTypes returns null, the list is empty.
     */
    public static ArrayList<SymphonyICTypeItem> getTypesForDevice(int deviceType) {
        DeviceType type = DeviceTypeFactory.create(deviceType);
        ArrayList<SymphonyICTypeItem> ictypes = new ArrayList<>();
        ArrayList<WiringConnectionType> types = type.getWiringTypes();
        if (types != null)
            for (WiringConnectionType wiringType : types)
                ictypes.add(new SymphonyICTypeItem(wiringType.getValue(), wiringType.getName()));


        return ictypes;
    }

    /**
     * Returns the position of the first entry whose type matches. It returns 0 when nothing
     * matches, so an unknown type selects the first entry; an empty list also gives 0.
     */
    public static int indexOfType(int icType, List<SymphonyICTypeItem> result) {
        for (int index = 0; index < result.size(); index++)
            if (icType == result.get(index).type)
                return index;

        return 0;
    }
}
