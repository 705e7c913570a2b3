package unnamed;

import com.bridatix.common.CommonAppMidlet;

/**
 * Push state of the services as the push alert handler checks it: whether push is on and the
 * service signed in, and whether a push names the current gateway session.
 */
public class UmxServerSettings {

	private static ChatAppBase getApp(int serviceId) {
		return (ChatAppBase) Screen.getInstance(AppContext.midlet.toSubAppId(serviceId));
	}

	/**
	 * True when the service is this application's and push is on for it.
	 */
	public boolean isServiceEnabled(int serviceId) {
		if (AppContext.midlet.toSubAppId(serviceId) != ((CommonAppMidlet) AppContext.midlet).subAppId) {
			return false;
		}
		return getApp(serviceId).isPushEnabled();
	}

	public boolean isConnected(int serviceId) {
		return getApp(serviceId).isConnected();
	}

	/**
	 * A push names the gateway session it was sent for; only the current one is valid.
	 */
	public boolean isValidSession(int serviceId, String pushSessionId) {
		return String.valueOf(SessionHandler.getSessionId()).equals(pushSessionId);
	}

	/**
	 * The server keeps pushes for a service while push is on for it.
	 */
	public boolean hasPendingPush(int serviceId) {
		return isServiceEnabled(serviceId);
	}
}
