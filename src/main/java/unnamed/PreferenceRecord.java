package unnamed;

/**
 * Typed properties of one preference. Each setter writes one key and commits it when the bag
 * auto-commits.
 */
public class PreferenceRecord {
	public final PropertyBag properties;
	public String lastName, lastTitle, lastUrl;
	
	public PreferenceRecord(final String key, final short properties) {
		super();
		// Bit 16 is always added. A negative short sign-extends, so its upper bits are already
		// set.
		this.properties = new PropertyBag(key, properties | (1 << 16), true);
	}
	
	/**
	 * @return <code>true</code> if preference is hidden; otherwise, <code>false</code>.
	 */
	public final boolean isHidden() {
		return properties.getBool(10);
	}
	
	/**
	 * @param p <code>true</code> if preference is hidden; otherwise, <code>false</code>.
	 */
	public final void setHidden(final boolean p) {
		setBool(10, p);
	}

	/**
	 * @return <code>true</code> if preference is muted; otherwise, <code>false</code>.
	 */
	public final boolean isMuted() {
		return properties.getBool(9);
	}
	
	/**
	 * @param p <code>true</code> to mute preference; otherwise, <code>false</code>.
	 */
	public final void setMuted(boolean p) {
		setBool(9, p);
	}
	
	/**
	 * @return <code>true</code> if preference is visible or the flag is not set; otherwise, <code>false</code>.
	 */
	public final boolean isVisible() {
		// A missing key 8 counts as visible. An explicit false hides the record.
		return properties.has(8) ? properties.getBool(8) : true;
	}
	
	/**
	 * @param p <code>true</code> to make preference visible; otherwise, <code>false</code> to hide.
	 */
	public final void setVisible(final boolean p) {
		setBool(8, p);
	}
	
	/**
	 * @return indent level
	 */
	public final int getLevel() {
		return properties.getInt(7);
	}
	
	/**
	 * @param p indent level
	 */
	public final void setLevel(final int p) {
		setInt(7, p);
	}

	/**
	 * Is preference enabled?
	 * @return <code>true</code> if preference is enabled; otherwise, <code>false</code>.
	 */
	public final boolean isEnabled() {
		return properties.getBool(6);
	}
	
	/**
	 * @param p <code>true</code> to enable preference; otherwise, <code>false</code>.
	 */
	public final void setEnabled(final boolean p) {
		setBool(6, p);
	}

	/**
	 * Is preference selected?
	 * @return <code>true</code> if preference is selected; otherwise, <code>false</code>.
	 */
	public final boolean isSelected() {
		return properties.getBool(5);
	}
	
	/**
	 * @param p <code>true</code> to select preference; otherwise, <code>false</code>.
	 */
	public final void setSelected(final boolean p) {
		setBool(5, p);
	}
	
	/**
	 * Name of the preference record 
	 * @return value of preference
	 */
	public final String getName() {
		return properties.getString(1);
	}
	
	/**
	 * Name of the preference record; a changed name snapshots the current values first.
	 * @param value the value to set
	 */
	public final void setName(final String value) {
		// First naming, when no name is stored, does not snapshot. Changing an existing name does.
		// The snapshot clears the other fields before the new name is written.
		String name = getName();
		if (name != null && !name.equals(value))
			snapshot();
		setString(1, value);
	}

	/**
	 * Title the preference record 
	 * @return value of preference
	 */
	public final String getTitle() {
		return properties.getString(3);
	}
	
	/**
	 * Title of the preference record 
	 * @param value the value to set
	 */
	public final void setTitle(final String value) {
		setString(3, value);
	}

	/**
	 * Url or service id for preference 
	 * @return value of preference
	 */
	public final String getUrl() {
		return properties.getString(4);
	}
	
	/**
	 * Url or service id for preference; a changed url also clears the author.
	 * @param value - the value to set
	 */
	public final void setUrl(String value) {
		// Null and empty are the same url here. The author is cleared only when the url really
		// changes, so repeating the same url keeps it.
		if (value == null) {
			value = "";
		}
		String myUrl = getUrl();
		if (myUrl == null) {
			myUrl = "";
		}
		if (!StringUtil.isEqual(value, myUrl)) {
			setString(4, value);
			setString(2, "");
		}
	}

	/**
	 * Author of the preference record 
	 * @return value of preference
	 */
	public final String getAuthor() {
		return properties.getString(2);
	}
	
	/**
	 * Author of the preference record 
	 * @param value the value to set
	 */
	public final void setAuthor(final String value) {
		setString(2, value);
	}

	/**
	 * Keeps the current name, title and url, then clears name, title, url and author.
	 */
	public void snapshot() {
		lastName = getName();
		lastTitle = getTitle();
		lastUrl = getUrl();
		setAuthor(null);
		setTitle(null);
		setString(1, null);
		setString(4, null);
	}

	private void flushRecord() {
		// Without auto-commit, values stay in memory until the owner commits the bag.
		if (properties.autoCommit) {
			//commit to the backing store
			properties.commit();
		}
	}

	/**
	 * Associates a string value with the given key and commits the bag if needed.
	 * 
	 * @param key the index to save the string at
	 * @param value the string
	 */
	public final void setString(int key, String value) {
		properties.putString(key, value);
		flushRecord();
	}


	/**
	 * Associates a boolean value with the given key and commits the bag if needed.
	 * 
	 * @param key the index to save the boolean at
	 * @param value the boolean
	 */
	public final void setBool(final int key, boolean value) {
		properties.putBool(key, value);
		flushRecord();
	}

	/**
	 * Associates an int value with the given key and commits the bag if needed.
	 * 
	 * @param key the index to save the int at
	 * @param value the int
	 */
	public final void setInt(final int key, int value) {
		properties.putInt(key, value);
		flushRecord();
	}

}
