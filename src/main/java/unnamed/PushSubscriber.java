package unnamed;

/**
 * Alerts of one sub-app: incoming-message alerts and the add-me requests of other users,
 * whether they arrive over the connection or as a push text.
 */
public abstract class PushSubscriber {

	/** A push text asked to add the user: shows the request. */
	public abstract void updateAlertName(String userId, String displayName, Object unused, boolean anonymizationAllowed);

	/** Redraws the alert display. */
	public abstract void refresh();

	/** Alerts an incoming message, in the background by vibration. */
	public abstract void notifyIncoming(boolean inBackground);

	/** Keeps a message that arrived in the background for the UI state of the sub-app. */
	public abstract void showMessagePopup(int subAppId, String title, String text, long time);

	/** Another user asks to add the user (adding) or withdrew the request. */
	public abstract void updateUser(String groupId, String groupNick, String remoteId, boolean adding);
}
