/*
 * Models one mesh group: its owner, its place, its name and numeric id, timestamps, a record type
 * and the devices in it. The devices are filtered by isConnected, which the code calls "flagged",
 * and most status checks (ready, busy, special, gateway) look only at the connected ones.
 * differsFrom compares a group field by field with another MeshGroup or with a server SOGroupInfo.
 * Group names are compared ignoring case, and an empty name counts as equal to another empty or
 * null one.
 */
package welrerio.telinkmeshlight.data.model;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import welrerio.telinkmeshlight.Devices.BaseDevice;
import welrerio.telinkmeshlight.WebService.models.SOGroupInfo;
import welrerio.telinkmeshlight.data.DBRecType;
import welrerio.telinkmeshlight.model.BaseModelItem;

public class MeshGroup extends BaseModelItem implements MultiItemEntity, Typed
{
	public String userID;
	public String placeUniID;
	
	public String groupName;
	public int groupID;
	
	public boolean isExpanded = false;
	public boolean isChecked = false;
	public boolean isVisible = false;

	public Date createDate = new Date();
    public Date lastUpdateDate = new Date();
    public DBRecType recordType = DBRecType.LocalCurrent;
	/**
	 * Every new instance gets a fresh random UUID. copyOf does not copy it, so a copy has a
	 * different id.
	 */
	String groupUniID = UUID.randomUUID().toString();

	/**
	 * The group owns this list. setDevices replaces its contents rather than the reference, and
	 * getDevices hands out this same live list.
	 */
	ArrayList<BaseDevice> devices = new ArrayList<>();

	public boolean enabled = true;

	public boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * Copies the group id, user, place, record type, name and both dates. The devices, the enabled
	 * and UI flags, and groupUniID are not copied, and the two Date objects are shared with the
	 * source.
	 */
	public static MeshGroup copyOf(MeshGroup group)
	{
		MeshGroup result = new MeshGroup();
		result.setGroupID(group.getGroupID());
		result.setUserID(group.getUserID());
		result.setPlaceUniID(group.getPlaceUniID());
		result.setRecordType(group.getRecordType());
		result.setGroupName(group.groupName);
		result.setCreateDate(group.getCreateDate());
		result.setLastUpdateDate(group.getLastUpdateDate());

		return result;
	}

	/**
	 * True as soon as any connected device reports isTempStateOnly. Devices that are not connected
	 * are never checked.
	 */
	public boolean hasSpecialDevice()
	{
		for(BaseDevice d : getFlaggedDevices())
		{
			if(d.isTempStateOnly())
				return true;
		}

		return false;
	}
	
	public void setIgnored(boolean ignored) {
	}
	
	/**
	 * Returns the record type's value, not the adapter view type that getItemType gives.
	 */
	@Override
	public int getType()
	{
		return recordType.getValue();
	}
	public void setCreateDate(Date createDate)
	{
		this.createDate = createDate;
	}
	/**
	 * Empties the current list and then copies in the given devices, so the reference from
	 * getDevices stays valid. A null argument throws from addAll.
	 */
	public void setDevices(ArrayList<BaseDevice> devices)
	{
		this.devices.clear();
		this.devices.addAll(devices);
	}
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
	public void setGroupID(int groupID)
	{
		this.groupID = groupID;
	}
	public void setGroupName(String groupName)
	{
		this.groupName = groupName;
	}
	public void setLastUpdateDate(Date lastUpdateDate)
	{
		this.lastUpdateDate = lastUpdateDate;
	}
	public void setPlaceUniID(String placeUniID)
	{
		this.placeUniID = placeUniID;
	}
	public void setRecordType(DBRecType recordType)
	{
		this.recordType = recordType;
	}
	public void setGroupUniID(String groupUniID)
	{
		this.groupUniID = groupUniID;
	}
	public void setUserID(String userID)
	{
		this.userID = userID;
	}

	@Override
	public String getDisplayName()
	{
		return  groupName;
	}
	
	@Override
	public int getItemType() {
		// The fixed view type for a group in a multi-item list. SceneItem uses 4.
		return 3;
	}

	public boolean differsFrom(MeshGroup group)
	{
		// Needs non-null userID, placeUniID and both dates on both groups, otherwise it throws.
		// For example, the names "Kitchen" and "KITCHEN" count as the same, and so do an empty
		// name and a null one.
		return this.getGroupID() != group.getGroupID()
				|| !this.getUserID().equalsIgnoreCase(group.getUserID())
				|| !this.getPlaceUniID().equalsIgnoreCase(group.getPlaceUniID())
				|| (!TextUtils.isEmpty(this.getGroupName()) && !this.getGroupName().equalsIgnoreCase(group.getGroupName()))
				|| (TextUtils.isEmpty(this.getGroupName()) && !TextUtils.isEmpty(group.getGroupName()))
				|| this.getCreateDate().getTime() != group.getCreateDate().getTime()
				|| this.getLastUpdateDate().getTime() != group.getLastUpdateDate().getTime()
				;
	}

	public boolean differsFrom(SOGroupInfo group)
	{
		// Works like the MeshGroup overload but does not compare createDate. The remote
		// lastUpdateDate must be non-null.
		return !this.getUserID().equalsIgnoreCase(group.userID)
				|| !this.getPlaceUniID().equalsIgnoreCase(group.placeUniID)
				|| this.getGroupID() != group.groupID
				|| (!TextUtils.isEmpty(this.getGroupName()) && !this.getGroupName().equalsIgnoreCase(group.groupName))
				|| (TextUtils.isEmpty(this.getGroupName()) && !TextUtils.isEmpty(group.groupName))
				|| this.getLastUpdateDate().getTime() != group.lastUpdateDate.getTime()
				;
	}

	public Date getCreateDate()
	{
		return createDate;
	}
	public ArrayList<BaseDevice> getDevices()
	{
		return devices;
	}

	/**
	 * Matches on each device's getDeviceType().
	 */
	public ArrayList<BaseDevice> getDevicesOfType(int deviceType)
	{
		// Includes devices whether or not they are connected.
		ArrayList<BaseDevice> result = new ArrayList<>();

		for(BaseDevice d : devices)
		{
			if(d.getDeviceType() == deviceType)
				result.add(d);
		}

		return result;
	}

	/**
	 * Returns the devices left out by getFlaggedDevices. Between them, the two lists split devices
	 * into two parts with nothing in both.
	 */
	public ArrayList<BaseDevice> getUnflaggedDevices()
	{
		ArrayList<BaseDevice> result = new ArrayList<>();
		
		for(BaseDevice d : devices)
		{
			if(!d.isConnected())
				result.add(d);
		}
		
		return result;
	}
	
	public ArrayList<BaseDevice> getFlaggedDevices()
	{
		ArrayList<BaseDevice> result = new ArrayList<>();
		
		for(BaseDevice d : devices)
		{
			if(d.isConnected())
				result.add(d);
		}
		
		return result;
	}
	
	public int getGroupID()
	{
		return groupID;
	}

	public String getGroupName()
	{
		return groupName;
	}
	
	public Date getLastUpdateDate() {
		return lastUpdateDate;
	}
	
	public String getPlaceUniID()
	{
		return placeUniID;
	}
	public DBRecType getRecordType()
	{
		return recordType;
	}

	public String getGroupId()
	{
		return groupUniID;
	}
	public String getGroupUniID()
	{
		return groupUniID;
	}
	public String getUserID()
	{
		return userID;
	}
	
	/**
	 * Gives the same answer as checking that getFlaggedDevices() is not empty, but without
	 * building a list.
	 */
	public boolean hasFlaggedDevice()
	{
		boolean result = false;

		for(BaseDevice d : devices)
		{
			if(d.isConnected())
			{
				result = true;
				break;
			}
		}

		return result;
	}

	public boolean hasFlaggedDeviceOfType(int type)
	{
		boolean result = false;

		for(BaseDevice d : devices)
		{
			if(d.isConnected() && d.getDeviceType() == type)
			{
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * True only when the devices include at least one with hasFlagBit7 and at least one without
	 * it. The loop stops once both have been seen. An empty group returns false.
	 */
	public boolean hasMixedDevices()
	{
		boolean hasBit7 = false;
		boolean hasNotBit7 = false;

		for(BaseDevice d : getDevices())
		{
			if(d.hasFlagBit7())
			{
				hasBit7 = true;
			}
			else
				hasNotBit7 = true;

			if(hasBit7 && hasNotBit7)
				break;
		}

		return hasBit7 && hasNotBit7;
	}

	/**
	 * False when no device is connected. Otherwise true unless some connected device has an active
	 * state and is neither local nor ready. For example, connected devices {local and not ready,
	 * remote and ready} give true.
	 */
	public boolean isReady()
	{
		ArrayList<BaseDevice> flaggedDevices = getFlaggedDevices();
		boolean result = flaggedDevices.size() > 0;

		for(BaseDevice d : flaggedDevices)
		{
			// devices without an active state are not taken into account
			if(d.getActiveState() != null)
			{
				if(!d.isLocal() && !d.isReady())
				{
					result = false;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * True as soon as any connected device reports isBusy.
	 */
	public boolean hasActiveDevice()
	{
		boolean result = false;

		for(BaseDevice d : getFlaggedDevices())
		{
			if(d.isBusy())
			{
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * True if any connected device is not busy, i.e. is reached through the gateway.
	 */
	public boolean hasGatewayMembers()
	{
		// Devices that are not connected are ignored, so a group with no connected devices returns
		// false.
		for(BaseDevice d : getFlaggedDevices())
		{
			if(!d.isBusy())
				return true;
		}

		return false;
	}
}
