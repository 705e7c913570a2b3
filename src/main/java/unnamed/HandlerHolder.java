package unnamed;

/**
 * Singleton holder for the shared PushSubscriberImpl.
 *
 */
public final class HandlerHolder {

	/**
	 * Created once at class load for 10005; every get returns it.
	 */
	private static final PushSubscriberImpl instance = new PushSubscriberImpl(10005);
	
	private HandlerHolder() {
	}
	
	public static final PushSubscriberImpl get() {
		return instance;
	}
}
