package unnamed;

/**
 * Singleton holder for the shared MsnMenuScreen.
 *
 */
public final class MsnMenuScreenHolder {
	
	/**
	 * Created once at class load; every get returns this instance.
	 */
	private static final MsnMenuScreen instance = new MsnMenuScreen();
	
	private MsnMenuScreenHolder() {
	}
	
	public static final MsnMenuScreen get() {
		return instance;
	}
}
