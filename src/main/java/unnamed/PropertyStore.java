package unnamed;

/**
 * The application's main properties (BaseMidlet's "MainProperties"): the remote log level, the
 * stored application version, and the preferences kept with them. Changes are written by
 * flush().
 */
public class PropertyStore extends PropertyBag {
	private static final int LOG_LEVEL = 1, VERSION = 2;

	public PropertyStore(String name, short category) {
		super(name, category, false);
	}

	/**
	 * The saved remote log level; 0 (off) when none was saved.
	 */
	public final int getLogLevel() {
		return getInt(LOG_LEVEL);
	}

	public final void save(int logLevel) {
		setInt(LOG_LEVEL, logLevel);
	}

	public final void flush() {
		commit();
	}

	/**
	 * The application version the store was written for; null when none was stored.
	 */
	public final String getStoredVersion() {
		return getString(VERSION);
	}

	public final void clearStore() {
		clear();
	}
}
