/*
 * Represents one action in a scene, aimed at a single device or a group by mesh address, with a
 * mode type and up to five values. Each new item gets its own random uuid and uniId. copy and
 * duplicate clone an item. differsFrom and differsFromItem detect changes against another item or
 * an SOSceneDetailItem. getActionText picks a label for the action, and isDeviceOn asks
 * ConnectionManager for the live on state of the target.
 */
package welrerio.telinkmeshlight.data.model;

import android.text.TextUtils;

import com.welrerio.telinkmeshlight.R;

import java.util.Date;
import java.util.UUID;

import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.Common.handler.AppUtils;
import welrerio.telinkmeshlight.Devices.BaseDevice;
import welrerio.telinkmeshlight.Devices.WritingControlType;
import welrerio.telinkmeshlight.WebService.models.SOSceneDetailItem;
import welrerio.telinkmeshlight.data.GroupHelper;

public class SceneItem2 implements Typed {
    public String masterUniId;
    public String uniId;
    public String placeUniId;
    public int deviceType;
    public int type;// 1设备，2群组
    public int wiringType;
    public int meshAddress;
    /**
     * Returned by getType; copy does not carry it, but duplicate does.
     */
    public int mode;
    public int modeType;
    public int value1;
    public int value2;
    public int value3;
    public int value4;
    public String value5;

    public String uuid;
    public Date createdDate;
    /**
     * Edit-state flags that the differs methods ignore and only duplicate copies.
     */
    public boolean checked;
    public boolean deleted;
    public boolean modified;

    /**
     * Each new item starts with its own random uuid and uniId and a creation time of now; copy and
     * duplicate then overwrite uniId with the source's.
     */
    public SceneItem2(){
        this.uuid = UUID.randomUUID().toString();
        this.createdDate = new Date();
        this.checked = false;
        this.deleted = false;
        this.modified = false;
        this.uniId = UUID.randomUUID().toString();
    }

    /**
     * Copies the target, mode type and values but not mode, checked, deleted, modified or uuid.
     * The result has mode 0, all three flags false and a fresh uuid, while sharing the source's
     * uniId and createdDate.
     */
    public static SceneItem2 copy(SceneItem2 srcSceneItem){
        SceneItem2 destSceneItem = new SceneItem2();
        destSceneItem.masterUniId = srcSceneItem.masterUniId;
        destSceneItem.uniId = srcSceneItem.uniId;
        destSceneItem.placeUniId = srcSceneItem.placeUniId;
        destSceneItem.deviceType = srcSceneItem.deviceType;
        destSceneItem.type = srcSceneItem.type;
        destSceneItem.wiringType = srcSceneItem.wiringType;
        destSceneItem.meshAddress = srcSceneItem.meshAddress;
        destSceneItem.createdDate = srcSceneItem.createdDate;
        destSceneItem.modeType = srcSceneItem.modeType;
        destSceneItem.value1 = srcSceneItem.value1;
        destSceneItem.value2 = srcSceneItem.value2;
        destSceneItem.value3 = srcSceneItem.value3;
        destSceneItem.value4 = srcSceneItem.value4;
        destSceneItem.value5 = srcSceneItem.value5;
        return destSceneItem;
    }

    /**
     * Strings are compared ignoring case, with null and empty treated as equal; masterUniId is
     * only checked when the local value is non-empty. mode, uuid, createdDate and the flags are
     * left out, so an item made with copy compares as unchanged even though its mode was reset.
     */
    public boolean differsFrom(SceneItem2 as) {
        return !TextUtils.isEmpty(this.uniId) && !this.uniId.equalsIgnoreCase(as.uniId) || TextUtils.isEmpty(this.uniId) && !TextUtils.isEmpty(as.uniId) || !TextUtils.isEmpty(this.masterUniId) && !this.masterUniId.equalsIgnoreCase(as.masterUniId) || this.deviceType != as.deviceType || this.type != as.type || this.wiringType != as.wiringType || this.meshAddress != as.meshAddress || this.modeType != as.modeType || this.value1 != as.value1 || this.value2 != as.value2 || this.value3 != as.value3 || this.value4 != as.value4 || !TextUtils.isEmpty(this.value5) && !this.value5.equalsIgnoreCase(as.value5) || TextUtils.isEmpty(this.value5) && !TextUtils.isEmpty(as.value5) || !TextUtils.isEmpty(this.placeUniId) && !this.placeUniId.equalsIgnoreCase(as.placeUniId) || TextUtils.isEmpty(this.placeUniId) && !TextUtils.isEmpty(as.placeUniId);
    }

    @Override
    public int getType() {
        return this.mode;
    }


    /**
     * Same checks against an SOSceneDetailItem, matching the local uniId with its sceneUniId and
     * masterUniId with its masterUniID.
     */
    public boolean differsFromItem(SOSceneDetailItem as) {

        return !TextUtils.isEmpty(this.uniId) && !this.uniId.equalsIgnoreCase(as.sceneUniId) || TextUtils.isEmpty(this.uniId) && !TextUtils.isEmpty(as.sceneUniId) || !TextUtils.isEmpty(this.masterUniId) && !this.masterUniId.equalsIgnoreCase(as.masterUniID) || this.deviceType != as.deviceType || this.type != as.type || this.wiringType != as.wiringType || this.meshAddress != as.meshAddress || this.modeType != as.modeType || this.value1 != as.value1 || this.value2 != as.value2 || this.value3 != as.value3 || this.value4 != as.value4 || !TextUtils.isEmpty(this.value5) && !this.value5.equalsIgnoreCase(as.value5) || TextUtils.isEmpty(this.value5) && !TextUtils.isEmpty(as.value5) || !TextUtils.isEmpty(this.placeUniId) && !this.placeUniId.equalsIgnoreCase(as.placeUniId) || TextUtils.isEmpty(this.placeUniId) && !TextUtils.isEmpty(as.placeUniId);
    }

    /**
     * Unlike copy, this also carries mode and the checked, deleted and modified flags; only uuid
     * is new.
     */
    public SceneItem2 duplicate()
    {
        SceneItem2 as = new SceneItem2();

        as.masterUniId = this.masterUniId;
        as.uniId = this.uniId;
        as.placeUniId = this.placeUniId;
        as.deviceType = this.deviceType;
        as.type = this.type;
        as.wiringType = this.wiringType;
        as.meshAddress = this.meshAddress;
        as.mode = this.mode;
        as.createdDate = this.createdDate;
        as.checked = this.checked;
        as.deleted = this.deleted;
        as.modified = this.modified;
        as.modeType = this.modeType;
        as.value1 = this.value1;
        as.value2 = this.value2;
        as.value3 = this.value3;
        as.value4 = this.value4;
        as.value5 = this.value5;

        return as;
    }


    /**
     * Maps modeType 0 to 6 to a string resource and returns an empty string for any other value.
     * For mode type 3 the label depends on wiring: DIM_COOL or DIM_WARM wiring shows the
     * brightness text, and any other wiring shows the warm text.
     */
    public String getActionText() {

        int txtId;
        switch (modeType) {
            case 0:
                txtId = R.string.TIMER_Edit_Action_Off;
                break;
            case 1:
                txtId = R.string.TIMER_Edit_Action_On;
                break;
            case 2:
                txtId = R.string.TIMER_Edit_Action_RGB;
                break;
            case 3:
                if (wiringType == WritingControlType.WritingControlType_DIM_COOL.getValue() || wiringType == WritingControlType.WritingControlType_DIM_WARM.getValue()) {
                    txtId = R.string.str_Brightness;
                } else {
                    txtId = R.string.TIMER_Edit_Action_Warm;
                }
                break;
            case 4:
                txtId = R.string.TIMER_Edit_Action_CCT;
                break;
            case 5:
                txtId = R.string.TIMER_Edit_Action_Function;
                break;
            case 6:
                txtId = R.string.str_custom_mode;
                break;
            default:
                return "";
        }

        return AppUtils.getString2(txtId);
    }

    /**
     * Type 1 looks up the device at meshAddress and reports its flag bit 7. Type 2 finds the group
     * at meshAddress in the current place among the sorted devices, and is true as soon as any
     * member has that bit. Any other type, or no matching group, gives false.
     */
    public boolean isDeviceOn()
    {
        if (type == 1)// device
        {
            return ConnectionManager.getInstance().findDeviceByAddress(meshAddress).hasFlagBit7();
        } else if (type == 2) // group
        {
            MeshPlace place = ConnectionManager.getInstance().getMeshPlace();
            MeshGroup vg = GroupHelper.findGroup(null, place.getOwnerUniID(), place.getUniID(), meshAddress, ConnectionManager.getInstance().getSortedDevices());
            if (vg != null) {
                for (BaseDevice item : vg.getDevices()) {
                    if (item.hasFlagBit7()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }
}
