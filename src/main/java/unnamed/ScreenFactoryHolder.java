package unnamed;

/**
 * Singleton holder for the shared ScreenFactory.
 *
 */
public final class ScreenFactoryHolder {
	
	/**
	 * Created once at class load; every get returns this same instance.
	 */
	private static final ScreenFactory instance = new ScreenFactory();
	
	private ScreenFactoryHolder() {
	}
	
	public static final ScreenFactory get() {
		return instance;
	}
}
