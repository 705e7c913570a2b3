package unnamed;

/**
 * Callbacks the gateway session reports to (SessionHandler.setCallbacks). id is the service id
 * of the sub-app whose slot holds this controller; screen takes the login results: close when a
 * running session ends, showError when a login fails, showMessage for a server notice and refresh
 * once the session is up. MainSlotController extends it.
 */
public abstract class SessionCallbacks {
	public int id;

	public SessionCallbacks screen;

	public abstract void close(int reason);

	public abstract void showError(int code, String text);

	public abstract void showMessage(int code, String text);

	public abstract void refresh();
}
