/*
 * Models one scene: its name, creation and update times, default colour, file checksum and format,
 * place, type and scene address. It is linked to its per-device detail rows through masterUniID.
 * containsDevice loads those rows from SceneDeviceDetailsDao and, for group rows, looks the group
 * up in the current place from ConnectionManager. differsFrom compares a scene with a server
 * SOSceneItem or another SceneItem.
 */
package welrerio.telinkmeshlight.data.model;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.Devices.BaseDevice;
import welrerio.telinkmeshlight.WebService.models.SOSceneItem;
import welrerio.telinkmeshlight.data.GroupHelper;
import welrerio.telinkmeshlight.data.SceneDeviceDetailsDao;

public class SceneItem implements MultiItemEntity, Serializable, Typed
{
    /**
     * Returns the type field itself.
     */
    @Override
    public int getType()
    {
        return type;
    }

    public String uniID = UUID.randomUUID().toString();
    /**
     * All 32 bits set, which is -1 as an int.
     */
    public int defaultColor = 0xFFFFFFFF;

    public boolean isEnabled = false;
    public boolean isHidden = false;
    public boolean isDirty = false;

    /**
     * The key passed to listByMasterUniId in containsDevice to find this scene's detail rows.
     */
    public String masterUniID = UUID.randomUUID().toString();
    public String sceneName;
    public Date createDate = new Date();
    public String fileMd5;
    public String fileFormat;
    public String placeUniID;
    public int type;
    public Date lastUpdateDate;
    public int sceneAddress;

    /**
     * Builds a placeholder item whose only identity is the fixed uniID "AddScene". It has empty
     * strings, colour 0 and scene address -1.
     */
    public static SceneItem newAddSceneItem()
    {
        SceneItem item = new SceneItem();

        item.uniID = "AddScene";
        item.masterUniID = "";
        item.sceneName = "";
        item.createDate = new Date();

        item.defaultColor = 0;

        item.fileMd5 = "";
        item.fileFormat = "";

        item.placeUniID = "";
        item.type = 0;
        item.lastUpdateDate = new Date();

        item.sceneAddress = -1;

        return item;
    }

    /**
     * Copies every data field except uniID, so the copy keeps its own fresh uniID. isEnabled,
     * isHidden and isDirty stay false. The Date objects are shared.
     */
    public static SceneItem copyOf(SceneItem srcItem)
    {
        SceneItem dstItem = new SceneItem();

        dstItem.masterUniID = (srcItem.masterUniID);
        dstItem.sceneName = (srcItem.sceneName);
        dstItem.createDate = (srcItem.createDate);

        dstItem.defaultColor = (srcItem.defaultColor);

        dstItem.fileMd5 = (srcItem.fileMd5);
        dstItem.fileFormat = (srcItem.fileFormat);

        dstItem.placeUniID = (srcItem.placeUniID);
        dstItem.type = (srcItem.type);
        dstItem.lastUpdateDate = (srcItem.lastUpdateDate);
        dstItem.sceneAddress = (srcItem.sceneAddress);
        return dstItem;
    }

    /**
     * Returns true as soon as a matching row is found. A type 1 row matches when its meshAddress
     * equals the device's number. A type 2 row matches when the group with that address, in the
     * current place, contains a device with that number. Rows of any other type are skipped, and
     * if nothing matches the result is false.
     */
    public boolean containsDevice(BaseDevice device)
    {
        boolean contains = false;

        ArrayList<SceneItem2> children = SceneDeviceDetailsDao.getInstance().listByMasterUniId(masterUniID);
        for(SceneItem2 childItem : children)
        {
            // type 1 addresses a single device, type 2 a group of devices
            if(childItem.type == 1)
            {
                if(childItem.meshAddress == device.getNumber())
                {
                    return true;
                }
            }
            else if(childItem.type == 2)
            {
                MeshPlace place = ConnectionManager.getInstance().getMeshPlace();
                // Looks the group up by the place's owner and id, with the group address taken
                // from meshAddress, against the currently sorted devices.
                MeshGroup g =
                        GroupHelper.findGroup(
                                null,
                                place.getOwnerUniID(),
                                place.getUniID(),
                                childItem.meshAddress,
                                ConnectionManager.getInstance().getSortedDevices());
                // A group address that resolves to no group simply does not match.
                if(g != null)
                {
                    for(BaseDevice d : g.getDevices())
                    {
                        if(d.getNumber() == device.getNumber())
                            return true;
                    }
                }
            }
        }

        return contains;
    }

    public String getAbbreviation()
    {
        // Takes the first two characters, or one when the name is shorter; for example "Relax"
        // gives "Re" and "A" gives "A". An empty name throws StringIndexOutOfBoundsException,
        // because substring(0,1) is out of range.
        return sceneName.substring(0,sceneName.length()>= 2?2:1);
    }

    @Override
    public int getItemType() { return 4;}

    public boolean differsFrom(SOSceneItem item)
    {
        // masterUniID is compared only when this side is not empty, with no check the other way
        // round. The scene address is compared against item.sAddress. uniID, type, lastUpdateDate
        // and the flags are not compared. Both createDates must be non-null.
        return (!TextUtils.isEmpty(sceneName) && !sceneName.equalsIgnoreCase(item.sceneName))
                || (TextUtils.isEmpty(sceneName) && !TextUtils.isEmpty(item.sceneName))
                || (!TextUtils.isEmpty(masterUniID) && !masterUniID.equalsIgnoreCase(item.masterUniID))
                || (createDate.getTime() != item.createDate.getTime())
                || (defaultColor != item.defaultColor)
                || (!TextUtils.isEmpty(fileMd5) && !fileMd5.equalsIgnoreCase(item.fileMd5))
                || (TextUtils.isEmpty(fileMd5) && !TextUtils.isEmpty(item.fileMd5))
                || (!TextUtils.isEmpty(fileFormat) && !fileFormat.equalsIgnoreCase(item.fileFormat))
                || (TextUtils.isEmpty(fileFormat) && !TextUtils.isEmpty(item.fileFormat))
                || (!TextUtils.isEmpty(placeUniID) && !placeUniID.equalsIgnoreCase(item.placeUniID))
                || (TextUtils.isEmpty(placeUniID) && !TextUtils.isEmpty(item.placeUniID))
                || (sceneAddress != item.sAddress);
    }

    public boolean differsFrom(SceneItem item)
    {
        // Uses the same rules as the SOSceneItem overload, except that the address is compared
        // with the other item's sceneAddress.
        return (!TextUtils.isEmpty(sceneName) && !sceneName.equalsIgnoreCase(item.sceneName))
                || (TextUtils.isEmpty(sceneName) && !TextUtils.isEmpty(item.sceneName))
                || (!TextUtils.isEmpty(masterUniID) && !masterUniID.equalsIgnoreCase(item.masterUniID))
                || (createDate.getTime() != item.createDate.getTime())
                || (defaultColor != item.defaultColor)
                || (!TextUtils.isEmpty(fileMd5) && !fileMd5.equalsIgnoreCase(item.fileMd5))
                || (TextUtils.isEmpty(fileMd5) && !TextUtils.isEmpty(item.fileMd5))
                || (!TextUtils.isEmpty(fileFormat) && !fileFormat.equalsIgnoreCase(item.fileFormat))
                || (TextUtils.isEmpty(fileFormat) && !TextUtils.isEmpty(item.fileFormat))
                || (!TextUtils.isEmpty(placeUniID) && !placeUniID.equalsIgnoreCase(item.placeUniID))
                || (TextUtils.isEmpty(placeUniID) && !TextUtils.isEmpty(item.placeUniID))
                || (sceneAddress != item.sceneAddress);
    }
}
