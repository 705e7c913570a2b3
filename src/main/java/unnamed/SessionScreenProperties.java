package unnamed;

/**
 * Holds one PreferenceItem shared by every session screen and cannot be instantiated.
 */
public final class SessionScreenProperties {

	// Properties shared by all session screens.
	private static final PreferenceItem MAIN_APP_PROPERTIES = new PreferenceItem("MainAppProperties", (short) 0);


	// Ensure that no instances can be created.
	private SessionScreenProperties() {
	}


	/**
	 * Retrieves the properties shared by all session screens.
	 *
	 * @return The shared properties.
	 */
	public static final PreferenceItem getProperties() {
		// Every call returns the same instance, so a change made by one caller is seen by all.
		return MAIN_APP_PROPERTIES;
	}
}
