package unnamed;

/**
 * Singleton holder for the shared TypedScreenWrapper.
 *
 */
public final class TransportHolder {
	
	/**
	 * Created once at class load for type 10005; shared by all callers.
	 */
	private static final TypedScreenWrapper instance = new TypedScreenWrapper(10005);
	
	private TransportHolder() {
	}
	
	public static final TypedScreenWrapper get() {
		return instance;
	}
}
