package com.ralnoro.analytics.modelmanager.dto;

import com.ralnoro.analytics.modelmanager.core.PropertyProvider;
import com.ralnoro.analytics.modelmanager.util.ResourceBundleHandler;

import java.util.Map;
import java.util.TreeMap;

/**
 * The base DTO class for Model Manager.
 * This class represents a ModelManager item, such as a model, project,
 * folder, etc.
 */
public class BaseMMDTO implements PropertyProvider {

	/**
	 * The serial version UID required for serializable classes.
	 */
	private static final long serialVersionUID = 310L;

	/** Name of the class. */
	private static final String className = BaseMMDTO.class.getName();

	/**
	 * Derived from this class's package, so the bundle name follows the class if it moves. For
	 * example, "com.ralnoro.analytics.modelmanager.dto.BaseMMDTO" gives
	 * "com.ralnoro.analytics.modelmanager.dto.Resources".
	 */
	private static final String resourceBundleName =
			className.substring(0, className.lastIndexOf(".")) + ".Resources";

	/**
	 * Whether updates may be recorded in the update map.
	 */
	private boolean updateMapEnabled;

	/**
	 * Set by every accepted put and cleared only by resetUpdateMap. Disabling the update map
	 * leaves it unchanged.
	 */
	private boolean updatesPending;

	/**
	 * A map for keeping track of all updates that have been made to
	 * this instance of a {@code BaseMMDTO} object.
	 */
	private TreeMap<String,String> updateMap;

	/**
	 * The simple (user-friendly) name of this ModelManager item.
	 * For example "MyModel"
	 */
	private String name;

	/**
	 * The ID of this ModelManager item.  For example "/Models/MyFolder/MyModel".
	 */
	private String reposId;


	/**
	 * The default constructor.
	 */
	public BaseMMDTO() {
		// This constructor starts name and ID as empty strings. The two-argument constructor can
		// leave either one null.
		updateMap = new TreeMap<>();
		updateMapEnabled = true;
		updatesPending = false;
		name = "";
		reposId = "";
	}


	/**
	 * The constructor for this class.
	 * @param name  the ModelManager item's name.
	 * @param id  the ModelManager item's ID.
	 */
	public BaseMMDTO(String name, String id) {
		updateMap = new TreeMap<>();
		updateMapEnabled = true;
		updatesPending = false;

		this.name = name;
		// The ID is stored whole, for example "/Models/MyFolder/MyModel". A null ID stays null, so
		// getId and toString can return null.
		this.reposId = id;
	}


	/**
	 * Copy constructor
	 * @param other the object to copy
	 */
	public BaseMMDTO(BaseMMDTO other)
	{
		// The entries go into a new map, so later puts on the copy or the original do not show in
		// the other.
		this.updateMap = new TreeMap<String, String>(other.updateMap);
		this.updateMapEnabled = other.updateMapEnabled;
		this.updatesPending = other.updatesPending;

		// A null name or ID stays null in the copy instead of failing.
		this.name = ((other.getName() == null) ? null : new String(other.getName()));
		this.reposId = ((other.getId() == null) ? null : new String(other.getId()));
	}


	/**
	 * Compares this object to the specified object using identity equality.
	 *
	 * @param   obj	the reference object with which to compare.
	 * @return  {@code true} if the specified object is this object.
	 */
	@Override
	public boolean equals(Object obj) {
		// Identity only, so an object built with the copy constructor is never equal to its
		// source.
		return(super.equals(obj));
	}


	/**
	 * Get the "ID" attribute.
	 * @return the "ID" attribute.
	 */
	public final String getId() {
		return(reposId);
	}


	/**
	 * Get the "name" attribute.
	 * @return the "name" attribute.
	 */
	public final String getName() {
		return(name);
	}


	//
	// The PropertyProvider method implementation
	//

	/**
	 * Return the properties as a TreeMap with values taken from the parent
	 * table that are then used to populate the information section
	 * of the Table Details.
	 * @return the information to be shown in the information portion of the Table Details.
	 */
	public Map<String,String> getProperties() {

		// A sorted map, so rows are ordered by the localized label text, not by the order they are
		// put here.
		TreeMap<String,String> rtnVal = new TreeMap<>();

		rtnVal.put(ResourceBundleHandler.getRBString("bmmdto_TableKey_name.txt", resourceBundleName), this.name);

		rtnVal.put(ResourceBundleHandler.getRBString("bmmdto_TableKey_ID.txt", resourceBundleName), this.reposId);

		return(rtnVal);
	}


	/**
	 * Return the string.
	 * @return the string.
	 */
	@Override
	public String toString() {
		return(getId());
	}


//
// UPDATE MAP
//

	/**
	 * Returns the update map enabled indicator.
	 * @return The update map enabled indicator.
	 */
	public final boolean isUpdateMapEnabled() {
		return(updateMapEnabled);
	}

	/**
	 * Sets the update map enabled indicator.
	 * @param updateMapEnabled The update map enabled indicator.
	 */
	public final void setUpdateMapEnabled(boolean updateMapEnabled) {
		// Disabling only blocks later puts. Recorded entries and the pending flag stay until
		// resetUpdateMap.
		this.updateMapEnabled = updateMapEnabled;
	}


	/**
	 * Returns the update pending indicator.
	 * @return The update pending indicator.
	 */
	public final boolean isUpdatePending() {
		return(updatesPending);
	}


	/**
	 * Resets the update map to be empty.
	 */
	public void resetUpdateMap() {
		updateMap.clear();
		updatesPending = false;
	}


	/**
	 * Put the key and value into the update map.
	 * @param key the update key
	 * @param value the update value
	 * @return if the puts succeeds
	 */
	public boolean putIntoUpdateMap(String key, String value) {
		// While disabled, nothing is recorded and the pending flag keeps its current value.
		if(!isUpdateMapEnabled()) return(false);

		// A repeated key replaces its earlier value, so only the last value per key is kept. The
		// map uses natural key order, so a null key throws NullPointerException.
		updateMap.put(key, value);
		updatesPending = true;

		return(true);
	}


	/**
	 * Returns the live map, not a copy. Edits made through it skip the enabled check and do not
	 * set the pending flag.
	 */
	public Map<String,String> getUpdateMap() {
		return(updateMap);
	}
}
