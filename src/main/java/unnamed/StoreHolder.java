package unnamed;

/**
 * Singleton holder for the shared SlotScreen.
 *
 */
public final class StoreHolder {

	/**
	 * Created once at class load; every get returns this instance.
	 */
	private static final SlotScreen instance = new SlotScreen();
	
	private StoreHolder() {
	}
	
	public static final SlotScreen get() {
		return instance;
	}
}
