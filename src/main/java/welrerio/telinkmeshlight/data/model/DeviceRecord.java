/*
 * Holds one mesh light device as a record: its ids, mesh address, firmware details, eight group
 * slots, four string values and flags. Callers clone a record with copy. They check for changes
 * against another record or an SOMeshDevice with the two differs methods. They read or rewrite the
 * eight group slots as a list through getGroupIds and setGroupIds, and the list helpers compare
 * that list with another one. getType exposes the record's DBRecType value through Typed.
 */
package welrerio.telinkmeshlight.data.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import welrerio.telinkmeshlight.WebService.models.SOMeshDevice;
import welrerio.telinkmeshlight.data.DBRecType;

public class DeviceRecord implements Typed{
    public String uniId;
    public String sceneUniId;
    public String placeUniId;
    public String meshName;
    public String displayName;
    public int meshAddress;
    public int versionNum;
    public String firmwareRevision;
    public int meshUUID;
    public int deviceType;
    public DBRecType recType;
    /**
     * Eight group slots. The constructor and setGroupIds write 0 into unused slots, and
     * getGroupIds only reports values of 32768 or more.
     */
    public int group1ID;
    public int group2ID;
    public int group3ID;
    public int group4ID;
    public int group5ID;
    public int group6ID;
    public int group7ID;
    public int group8ID;
    public int otaFlag;
    public int controlType;
    public int wiringType;

    public String value1;
    public String value2;
    public String value3;
    public String value4;
    public boolean hidden;
    public boolean locked;
    public boolean powerOn;
    /**
     * Random per-instance id set in the constructor. copy does not carry it over, so a copied
     * record gets a new uuid but keeps the source's uniId.
     */
    public String uuid;

    /**
     * Both differs methods call getTime on this field on each side, so it must be set on both
     * records before comparing.
     */
    public Date lastUpdateDate;

    /**
     * New records start as LocalCurrent with all eight group slots at 0. uniId and the other
     * strings stay null until assigned.
     */
    public DeviceRecord() {
        this.uuid = UUID.randomUUID().toString();
        this.recType = DBRecType.LocalCurrent;
        this.group1ID =this.group2ID=this.group3ID=this.group4ID=this.group5ID=this.group6ID=this.group7ID=this.group8ID= 0x0000;
    }

    /**
     * Copies every field except uuid, which the constructor has just regenerated. Strings and the
     * Date are shared references, so changing the Date object through one record changes it for
     * both.
     */
    public static DeviceRecord copy(DeviceRecord srcDeviceRecord){
        DeviceRecord destDeviceRecord = new DeviceRecord();
        destDeviceRecord.uniId = srcDeviceRecord.uniId;
        destDeviceRecord.recType = srcDeviceRecord.recType;
        destDeviceRecord.sceneUniId = srcDeviceRecord.sceneUniId;
        destDeviceRecord.placeUniId = srcDeviceRecord.placeUniId;
        destDeviceRecord.displayName = srcDeviceRecord.displayName;
        destDeviceRecord.meshName = srcDeviceRecord.meshName;
        destDeviceRecord.meshAddress = srcDeviceRecord.meshAddress;
        destDeviceRecord.meshUUID = srcDeviceRecord.meshUUID;
        destDeviceRecord.deviceType = srcDeviceRecord.deviceType;
        destDeviceRecord.versionNum = srcDeviceRecord.versionNum;
        destDeviceRecord.firmwareRevision = srcDeviceRecord.firmwareRevision;
        destDeviceRecord.powerOn = srcDeviceRecord.powerOn;
        destDeviceRecord.locked = srcDeviceRecord.locked;
        destDeviceRecord.hidden = srcDeviceRecord.hidden;
        destDeviceRecord.lastUpdateDate = srcDeviceRecord.lastUpdateDate;
        destDeviceRecord.group1ID = srcDeviceRecord.group1ID;
        destDeviceRecord.group2ID = srcDeviceRecord.group2ID;
        destDeviceRecord.group3ID = srcDeviceRecord.group3ID;
        destDeviceRecord.group4ID = srcDeviceRecord.group4ID;
        destDeviceRecord.group5ID = srcDeviceRecord.group5ID;
        destDeviceRecord.group6ID = srcDeviceRecord.group6ID;
        destDeviceRecord.group7ID = srcDeviceRecord.group7ID;
        destDeviceRecord.group8ID = srcDeviceRecord.group8ID;
        destDeviceRecord.value1 = srcDeviceRecord.value1;
        destDeviceRecord.value2 = srcDeviceRecord.value2;
        destDeviceRecord.value3 = srcDeviceRecord.value3;
        destDeviceRecord.value4 = srcDeviceRecord.value4;
        destDeviceRecord.wiringType = srcDeviceRecord.wiringType;
        destDeviceRecord.otaFlag = srcDeviceRecord.otaFlag;
        destDeviceRecord.controlType = srcDeviceRecord.controlType;
        return destDeviceRecord;
    }


    @Override
    public int getType() {
        // Depends on recType being set; the constructor and copy both fill it.
        return recType.getValue();
    }


    /**
     * Returns true as soon as one compared field differs. Strings follow one rule: a non-empty
     * local value is compared ignoring case, and an empty or null local value differs only if the
     * other side is non-empty. So null vs "" is equal, and "Lamp" vs "LAMP" is equal. meshName is
     * only checked when the local value is non-empty. uuid, uniId, sceneUniId, placeUniId,
     * recType, powerOn, locked and hidden are not compared.
     */
    public boolean differsFrom(DeviceRecord aDeviceData) {

        return !TextUtils.isEmpty(displayName) && !displayName.equalsIgnoreCase(aDeviceData.displayName) || TextUtils.isEmpty(displayName) && !TextUtils.isEmpty(aDeviceData.displayName) || !TextUtils.isEmpty(meshName) && !meshName.equalsIgnoreCase(aDeviceData.meshName) || meshAddress != aDeviceData.meshAddress || meshUUID != aDeviceData.meshUUID || deviceType != aDeviceData.deviceType || versionNum != aDeviceData.versionNum || !TextUtils.isEmpty(firmwareRevision) && !firmwareRevision.equalsIgnoreCase(aDeviceData.firmwareRevision) || TextUtils.isEmpty(firmwareRevision) && !TextUtils.isEmpty(aDeviceData.firmwareRevision) || lastUpdateDate.getTime() != aDeviceData.lastUpdateDate.getTime() || group1ID != aDeviceData.group1ID || group2ID != aDeviceData.group2ID || group3ID != aDeviceData.group3ID || group4ID != aDeviceData.group4ID || group5ID != aDeviceData.group5ID || group6ID != aDeviceData.group6ID || group7ID != aDeviceData.group7ID || group8ID != aDeviceData.group8ID || !TextUtils.isEmpty(value1) && !value1.equalsIgnoreCase(aDeviceData.value1) || TextUtils.isEmpty(value1) && !TextUtils.isEmpty(aDeviceData.value1) || !TextUtils.isEmpty(value2) && !value2.equalsIgnoreCase(aDeviceData.value2) || TextUtils.isEmpty(value2) && !TextUtils.isEmpty(aDeviceData.value2) || !TextUtils.isEmpty(value3) && !value3.equalsIgnoreCase(aDeviceData.value3) || TextUtils.isEmpty(value3) && !TextUtils.isEmpty(aDeviceData.value3) || !TextUtils.isEmpty(value4) && !value4.equalsIgnoreCase(aDeviceData.value4) || TextUtils.isEmpty(value4) && !TextUtils.isEmpty(aDeviceData.value4) || wiringType != aDeviceData.wiringType || otaFlag != aDeviceData.otaFlag || controlType != aDeviceData.controlType;
    }

    /**
     * Same checks as differsFrom, but against an SOMeshDevice, with two changes. meshName also
     * uses the empty/non-empty rule. firmwareRevision is compared on its first three characters
     * only, so "1.2a" and "1.2b" count as equal. Both revisions must be non-null and at least
     * three characters long, or substring throws.
     */
    public boolean differsFromDevice(SOMeshDevice aDeviceData) {

        return !TextUtils.isEmpty(displayName) && !displayName.equalsIgnoreCase(aDeviceData.displayName) || TextUtils.isEmpty(displayName) && !TextUtils.isEmpty(aDeviceData.displayName) || !TextUtils.isEmpty(meshName) && !meshName.equalsIgnoreCase(aDeviceData.meshName) || TextUtils.isEmpty(meshName) && !TextUtils.isEmpty(aDeviceData.meshName) || meshAddress != aDeviceData.meshAddress || meshUUID != aDeviceData.meshUUID || deviceType != aDeviceData.deviceType || versionNum != aDeviceData.versionNum || !TextUtils.isEmpty(firmwareRevision.substring(0, 3)) && !firmwareRevision.substring(0, 3).equalsIgnoreCase(aDeviceData.firmwareRevision.substring(0, 3)) || TextUtils.isEmpty(firmwareRevision.substring(0, 3)) && !TextUtils.isEmpty(aDeviceData.firmwareRevision.substring(0, 3)) || lastUpdateDate.getTime() != aDeviceData.lastUpdateDate.getTime() || group1ID != aDeviceData.group1ID || group2ID != aDeviceData.group2ID || group3ID != aDeviceData.group3ID || group4ID != aDeviceData.group4ID || group5ID != aDeviceData.group5ID || group6ID != aDeviceData.group6ID || group7ID != aDeviceData.group7ID || group8ID != aDeviceData.group8ID || !TextUtils.isEmpty(value1) && !value1.equalsIgnoreCase(aDeviceData.value1) || TextUtils.isEmpty(value1) && !TextUtils.isEmpty(aDeviceData.value1) || !TextUtils.isEmpty(value2) && !value2.equalsIgnoreCase(aDeviceData.value2) || TextUtils.isEmpty(value2) && !TextUtils.isEmpty(aDeviceData.value2) || !TextUtils.isEmpty(value3) && !value3.equalsIgnoreCase(aDeviceData.value3) || TextUtils.isEmpty(value3) && !TextUtils.isEmpty(aDeviceData.value3) || !TextUtils.isEmpty(value4) && !value4.equalsIgnoreCase(aDeviceData.value4) || TextUtils.isEmpty(value4) && !TextUtils.isEmpty(aDeviceData.value4) || wiringType != aDeviceData.wiringType || otaFlag != aDeviceData.otaFlag || controlType != aDeviceData.controlType;
    }

    /**
     * Checks all eight slots without the 32768 cutoff, so hasGroupId(0) is true whenever any slot
     * holds 0.
     */
    public boolean hasGroupId(int aGroupId) {

        return group1ID == aGroupId || group2ID == aGroupId || group3ID == aGroupId || group4ID == aGroupId || group5ID == aGroupId || group6ID == aGroupId || group7ID == aGroupId || group8ID == aGroupId;
    }

    /**
     * Walks slots 1 to 8 in order and keeps the first occurrence of each qualifying value. For
     * example, slots 32769, 32769, 5, 32770 and then zeros give [32769, 32770]. A device with no
     * qualifying slot yields an empty list.
     */
    public ArrayList<Integer> getGroupIds() {
        ArrayList<Integer> grpIds = new ArrayList<Integer>();

        // collect distinct ids of 32768 and above
        if (group1ID >= 32768) {
            grpIds.add(group1ID);
        }


        if (!grpIds.contains(group2ID) && group2ID >= 32768) {
            grpIds.add(group2ID);
        }

        if (!grpIds.contains(group3ID) && group3ID >= 32768) {
            grpIds.add(group3ID);
        }

        if (!grpIds.contains(group4ID) && group4ID >= 32768) {
            grpIds.add(group4ID);
        }

        if (!grpIds.contains(group5ID) && group5ID >= 32768) {
            grpIds.add(group5ID);
        }

        if (!grpIds.contains(group6ID) && group6ID >= 32768) {
            grpIds.add(group6ID);
        }

        if (!grpIds.contains(group7ID) && group7ID >= 32768) {
            grpIds.add(group7ID);
        }

        if (!grpIds.contains(group8ID) && group8ID >= 32768) {
            grpIds.add(group8ID);
        }
        return grpIds;
    }

    /**
     * Returns the argument's ids that are not in getGroupIds, in the argument's order. Duplicates
     * and ids below 32768 in the argument pass through unchanged. For example, local [32769] with
     * argument [32769, 32771, 32771] gives [32771, 32771].
     */
    public ArrayList<Integer> groupIdsExcept(ArrayList<Integer> aGroupIds) {
        ArrayList<Integer> retVal = new ArrayList<Integer>();
        ArrayList<Integer> localGrps = getGroupIds();
        for (int groupID : aGroupIds) {
            if (!localGrps.contains(groupID)) {
                retVal.add(groupID);
            }
        }
        return retVal;
    }

    /**
     * The reverse direction: local ids from getGroupIds that the argument lacks. For example,
     * local [32769, 32770] against [32770] gives [32769]. Because it starts from getGroupIds, the
     * result has no duplicates and no id below 32768.
     */
    public ArrayList<Integer> groupIdsMissingFrom(ArrayList<Integer> aGroupIds) {
        ArrayList<Integer> retVal = new ArrayList<>();
        ArrayList<Integer> localGrps = getGroupIds();
        for (int groupID : localGrps) {
            if (!aGroupIds.contains(groupID)) {
                retVal.add(groupID);
            }
        }
        return retVal;
    }

    public int getWiringType() {
        return this.wiringType;
    }

    /**
     * Writes the list into slots 1 to 8 in order, pads with 0 past the list's end and ignores
     * entries after the eighth. For example, [32769, 32770] sets group1ID and group2ID and clears
     * the other six. Values are stored as given, without the 32768 cutoff or de-duplication.
     */
    public void setGroupIds(ArrayList<Integer> grpIds) {
        for (int i = 1; i <= 8; i++) {
            int groupId = 0;

            // Slot i takes list index i - 1 only while the list is long enough.
            if (i <= grpIds.size()) {
                groupId = grpIds.get(i - 1);
            }

            switch (i) {
                case 1:
                    group1ID = groupId;
                    break;
                case 2:
                    group2ID = groupId;
                    break;
                case 3:
                    group3ID = groupId;
                    break;
                case 4:
                    group4ID = groupId;
                    break;
                case 5:
                    group5ID = groupId;
                    break;
                case 6:
                    group6ID = groupId;
                    break;
                case 7:
                    group7ID = groupId;
                    break;
                case 8:
                    group8ID = groupId;
                    break;
            }
        }
    }

    public void setWiringType(int value) {
        this.wiringType = value;
    }
}
