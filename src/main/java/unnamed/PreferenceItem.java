/*
 * Stores one preference as numbered slots in a PropertyBag built from the key and a packed flags
 * word. The slots are 1 name, 2 value, 3 enabled, 4 hidden, 5 level, 6 locked, 7 visible, 8
 * autorun and 9 allowed. Getters for slots that may be absent fall back to a default.
 */
package unnamed;

public class PreferenceItem {
	public PropertyBag store;
	private int flags;
	private String key;
	
	public final void open() {
		this.store.open();
		return;
	}
	
	/**
	 * Closes the store first if it is open, then disposes of it.
	 */
	public final void close() {
		closeIfOpen();
		this.store.dispose();
		return;
	}
	
	public final boolean isOpen() {
		return this.store.opened;
	}
	
	public final void closeIfOpen() {
		if (this.store.opened) {
			this.store.close();
		}
		return;
	}
	
	public final String getName() {
		return this.store.getString(1);
	}
	
	/**
	 * Names are stored lowercased, so "Mail" and "mail" are stored alike; null is stored as is.
	 */
	public final void setName(String name) {
		if (name != null) {
			name = name.toLowerCase();
		}
		this.store.putString(1, name);
		return;
	}
	
	public final String getValue() {
		return this.store.getString(2);
	}
	
	public final void setValue(String value) {
		this.store.putString(2, value);
		return;
	}
	
	/**
	 * Unlike the other boolean getters, this one reads slot 3 without checking that it exists.
	 */
	public final boolean isEnabled() {
		return this.store.getBoolean(3);
	}
	
	public final void setEnabled(boolean enabled) {
		this.store.putBoolean(3, enabled);
		return;
	}
	
	/**
	 * A missing slot reads as false here and in isLocked and isAutoRun, but as true in isAllowed.
	 */
	public final boolean isVisible() {
		if (!this.store.contains(7)) {
			return false;
		}
		return this.store.getBoolean(7);
	}
	
	public final void setVisible(boolean visible) {
		this.store.putBoolean(7, visible);
		return;
	}
	
	public final boolean isLocked() {
		if (!this.store.contains(6)) {
			return false;
		}
		return this.store.getBoolean(6);
	}
	
	public final void setLocked(boolean locked) {
		this.store.putBoolean(6, locked);
		return;
	}
	
	public final void setHidden(boolean hidden) {
		this.store.putBoolean(4, hidden);
		return;
	}
	
	/**
	 * Defaults to 16 when slot 5 has never been written.
	 */
	public final int getLevel() {
		int level = 16;
		if (this.store.contains(5)) {
			level = this.store.getInt(5);
		}
		return level;
	}
	
	public final void setLevel(int level) {
		this.store.putInt(5, level);
		return;
	}
	
	public final boolean isAllowed() {
		if (!this.store.contains(9)) {
			return true;
		}
		return this.store.getBoolean(9);
	}
	
	public final void setAllowed(boolean allowed) {
		this.store.putBoolean(9, allowed);
		return;
	}
	
	public final boolean isAutoRun() {
		if (!this.store.contains(8)) {
			return false;
		}
		return this.store.getBoolean(8);
	}
	
	public final void setAutoRun(boolean autorun) {
		this.store.putBoolean(8, autorun);
		return;
	}
	
	public PreferenceItem(String key, short category) {
		this.key = key;
		int record_size = 5;
		// The record size goes in the upper 16 bits and the category in the lower bits; category 3
		// gives 5 * 65536 + 3 = 327683.
		this.flags = (record_size << 16) | category;
		this.store = new PropertyBag(this.key, this.flags, true);
	}
}
