package unnamed;

/**
 * A service reached through the gateway: it adds its part to the service connect request and
 * receives every packet of its service id.
 */
public abstract class Service
{
	public final ServiceState state = new ServiceState();
	/**
	 * The row whose list shows the service's progress texts; none is attached in this build.
	 */
	public MenuItem conversation = null;

	/**
	 * A packet of this service; the body is the modified UTF-8 text of length bodyLength at offset.
	 */
	public abstract void onMessage(int commandId, byte[] payload, int offset, int bodyLength);

	/**
	 * Appends this service's fields to the service connect body; false when it has none to add.
	 */
	public abstract boolean appendConnectParams(StringBuffer body);

	/**
	 * The service is signing in or signed in, so it needs the gateway session.
	 */
	public abstract boolean isBusy();

	public abstract boolean isUiActive();

	public abstract void disable();

	public abstract boolean isClosed();

	public abstract boolean isActive();
}
