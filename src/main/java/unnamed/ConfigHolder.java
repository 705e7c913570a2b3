package unnamed;

/**
 * Singleton holder for the shared MsnMenuScreen.
 *
 */
public final class ConfigHolder {
	
	/**
	 * Created once at class load; every get returns this instance.
	 */
	private static final MsnMenuScreen instance = new MsnMenuScreen();
	
	private ConfigHolder() {
	}
	
	public static final MsnMenuScreen get() {
		return instance;
	}
}
