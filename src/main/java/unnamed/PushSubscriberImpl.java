package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Alerts of one sub-app: add-me requests as a dialog, incoming messages by vibration while in
 * the background, and messages that arrive in the background kept in the sub-app's UI state and
 * shown in a phone alert.
 */
public final class PushSubscriberImpl extends PushSubscriber {

	private final int subAppId;

	public PushSubscriberImpl(int subAppId) {
		this.subAppId = subAppId;
	}

	public final void updateAlertName(String userId, String displayName, Object unused, boolean anonymizationAllowed) {
		updateUser(null, displayName, userId, true);
	}

	public final void refresh() {
		LayerManager.getInstance().currentLayer.repaint();
	}

	public final void notifyIncoming(boolean inBackground) {
		if (inBackground) {
			Display.getDisplay((MIDlet) AppContext.midlet).vibrate(500);
		}
	}

	public final void showMessagePopup(int subAppId, String title, String text, long time) {
		UiState state = Registry.getScreenState(subAppId).state;
		state.setPushWakeUsername(title);
		state.msgBody = text;
		state.timestamp = time;
		state.status++;
		Display.getDisplay((MIDlet) AppContext.midlet).setCurrent(new Alert(title, text, null, AlertType.INFO), AppContext.displayHandler.getCanvas());
	}

	/**
	 * Shows who asks to add the user: the name and, beside it, the id. Yes authorises the request,
	 * No denies it.
	 */
	public final void updateUser(String groupId, String groupNick, final String remoteId, boolean adding) {
		if (adding) {
			String text = StringUtil.isEmpty(groupNick) ? remoteId : groupNick + " (" + remoteId + ")";
			new AlertDialog(StringResources.getString(1021), text, new DialogListener() {
				public void onDialogResult(AlertDialog dialog, int result) {
					Registry.getAppStorage(subAppId).getSubApp().answerRequest(new Contact(remoteId), result == 1074);
				}

				public void onDialogDismiss(AlertDialog dialog, int result) {
				}
			}, AlertDialog.CONFIRM).show();
		}
	}
}
