package unnamed;

/**
 * Singleton holder for the shared MsnSlot.
 *
 */
public final class StoreHolder {

	/**
	 * Created once at class load; every get returns this instance.
	 */
	private static final MsnSlot instance = new MsnSlot();
	
	private StoreHolder() {
	}
	
	public static final MsnSlot get() {
		return instance;
	}
}
