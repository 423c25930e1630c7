/*
 * Models one place: its identity, owner and user, display fields, version, update time, access
 * level, and the highest group, mesh and scene addresses. AccessType maps the numeric codes 1 and
 * 2. copy duplicates a place. hasChanges and differsFrom decide whether a local place and another
 * place, or the server's SOMeshPlace, disagree on the fields they check. Display names are
 * compared ignoring case, and an empty name counts as equal to another empty or null one.
 */
package welrerio.telinkmeshlight.data.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

import welrerio.telinkmeshlight.WebService.models.SOMeshPlace;
import welrerio.telinkmeshlight.data.DBRecType;

public class MeshPlace implements Typed, Serializable
{
	private int placeVersion;
	private Date lastUpdateDate;
	private String icon;
	private String location;
	private String description;
	private String uniID;
	private String userUniID;
	private DBRecType recordType = DBRecType.LocalCurrent;
	private String ownerUniID;
	private String displayName;
	private int maxGroupID;
	private int maxMeshAddress;
	private int maxSceneAddress;
	/**
	 * A new place is a viewer until an access type is set.
	 */
	private AccessType accessType = AccessType.Viewer;

	public boolean isLocal = false;
	public boolean isSynced = false;
	public boolean isModified = false;
	/**
	 * A random id for each instance. copy does not carry it over, so a copy gets a new one.
	 */
	public String localId = UUID.randomUUID().toString();

	public enum AccessType
	{
		Viewer(1),
		Administrator(2);

		private final int code;

		AccessType(int code)
		{
			this.code = code;
		}

		public int getCode()
		{
			return this.code;
		}

		/**
		 * Searches the constants for a matching code, for example 2 gives Administrator. Any code
		 * without a constant, such as 3, returns null.
		 */
		public static AccessType fromCode(int code)
		{
			for(AccessType item : AccessType.values())
			{
				if(code == item.getCode())
				{
					return item;
				}
			}

			return null;
		}
	}

	/**
	 * Copies every private field and the three flags. localId is left at the fresh UUID from
	 * construction, and the lastUpdateDate object is shared with the source.
	 */
	public static MeshPlace copy(MeshPlace place)
	{
		MeshPlace newPlace = new MeshPlace();
		newPlace.setUniID(place.uniID);
		newPlace.setRecordType(place.recordType);
		newPlace.setOwnerUniID(place.ownerUniID);
		newPlace.setDisplayName(place.displayName);
		newPlace.setUserUniID(place.userUniID);
		newPlace.setPlaceVersion(place.placeVersion);
		newPlace.setAccessType(place.accessType);
		newPlace.setIcon(place.icon);
		newPlace.setDescription(place.description);
		newPlace.setLocation(place.location);
		newPlace.setLastUpdateDate(place.lastUpdateDate);
        newPlace.isLocal = place.isLocal;
        newPlace.isSynced = place.isSynced;
        newPlace.isModified = place.isModified;

		newPlace.setMaxGroupID(place.maxGroupID);
		newPlace.setMaxMeshAddress(place.maxMeshAddress);
		newPlace.setMaxSceneAddress(place.getMaxSceneAddress());

		return newPlace;
	}

	/**
	 * Compares only the update time, version, access type, display name and the three max-address
	 * counters. Icon, location, description and the ids are ignored. Both places must have a
	 * non-null lastUpdateDate.
	 */
	public boolean hasChanges(MeshPlace rhs)
	{
		return this.getLastUpdateDate().getTime() != rhs.getLastUpdateDate().getTime()
		|| this.getPlaceVersion() != rhs.getPlaceVersion()
		|| this.getAccessType() != rhs.getAccessType()
		|| (TextUtils.isEmpty(this.getDisplayName()) && !TextUtils.isEmpty(rhs.getDisplayName()))
		|| (!TextUtils.isEmpty(this.getDisplayName()) && !this.getDisplayName().equalsIgnoreCase(rhs.getDisplayName()))
		|| this.getMaxGroupID() != (rhs.getMaxGroupID())
		|| this.getMaxMeshAddress() != (rhs.getMaxMeshAddress())
		|| this.getMaxSceneAddress() != (rhs.getMaxSceneAddress())
		;
	}

	/**
	 * Checks the same fields as hasChanges, but the access type is compared through its numeric
	 * code. For example, Administrator (code 2) against an item accessType of 2 counts as
	 * unchanged.
	 */
	public boolean differsFrom(SOMeshPlace item)
	{
		return this.getLastUpdateDate().getTime() != item.lastUpdateDate.getTime()
		|| this.getPlaceVersion() != item.placeVersion
		|| this.getAccessType().getCode() != item.accessType
		|| (TextUtils.isEmpty(this.getDisplayName()) && !TextUtils.isEmpty(item.displayName))
		|| (!TextUtils.isEmpty(this.getDisplayName()) && !this.getDisplayName().equalsIgnoreCase(item.displayName))
		|| this.getMaxGroupID() != (item.maxGroupID)
		|| this.getMaxMeshAddress() != (item.maxMeshAddress)
		|| this.getMaxSceneAddress() != (item.maxSceneAddress)
				;
	}

	public AccessType getAccessType()
	{
		return accessType;
	}

	public String getDisplayName()
	{
		return displayName;
	}
	public boolean isAdministrator()
	{ return this.accessType == AccessType.Administrator;}
	public boolean isOwner()
	{
		// Unlike the name checks, this comparison is case-sensitive, and ownerUniID must be
		// non-null.
		return this.ownerUniID.equals(this.userUniID);
	}
	public Date getLastUpdateDate()
	{
		return lastUpdateDate;
	}
	public int getMaxGroupID()
	{
		return maxGroupID;
	}
	public int getMaxMeshAddress()
	{
		return maxMeshAddress;
	}
    public int getMaxSceneAddress() {
        return maxSceneAddress;
    }

	public String getIcon()
	{
		return icon;
	}
	public String getLocation()
	{
		return location;
	}
	public String getDescription()
	{
		return description;
	}

	public String getUserUniID() { return userUniID; }
	public String getUniID()
	{
		return uniID;
	}
	public int getPlaceVersion()
	{
		return placeVersion;
	}

	public DBRecType getRecordType()
	{
		return recordType;
	}

    public String getOwnerUniID() {
        return ownerUniID;
    }

	public void setAccessType(AccessType accessType)
	{
		this.accessType = accessType;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	public void setLastUpdateDate(Date lastUpdateDate)
	{
		this.lastUpdateDate = lastUpdateDate;
	}

	public void setMaxGroupID(int maxGroupID)
	{
		this.maxGroupID = maxGroupID;
	}
	public void setMaxMeshAddress(int maxMeshAddress)
	{
		this.maxMeshAddress = maxMeshAddress;
	}

    public void setMaxSceneAddress(int maxSceneAddress) {
        this.maxSceneAddress = maxSceneAddress;
    }

    public void setIcon(String icon)
	{
		this.icon = icon;
	}
	public void setLocation(String location)
	{
		this.location = location;
	}
	public void setDescription(String description)
	{
		this.description = description;
	}

	public void setUserUniID(String userUniID) { this.userUniID = userUniID; }
	public void setUniID(String uniID)
	{
		this.uniID = uniID;
	}
	public void setPlaceVersion(int placeVersion)
	{
		this.placeVersion = placeVersion;
	}
	public void setRecordType(DBRecType recordType)
	{
		this.recordType = recordType;
	}

    public void setOwnerUniID(String ownerUniID) {
        this.ownerUniID = ownerUniID;
    }

	@Override
	public int getType()
	{
		// Returns the record type's value.
		return recordType.getValue();
	}
}
