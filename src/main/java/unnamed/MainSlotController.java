package unnamed;

import com.bridatix.common.CommonAppMidlet;

/**
 * The shell's view controller of the main slot: it shows the application's primary screen (the
 * sign-in screen) and is the controller SessionHandler reports the gateway login to; the login
 * results go to the session model as its item events.
 */
public final class MainSlotController extends SessionCallbacks implements UiController {

	// The session model of the main slot.
	public SessionScreen session = null;

	// The preferences; they also take the upgrade offers.
	public Settings listener = null;

	private boolean visible = false;

	/**
	 * Forgets the shown state, as before the first show.
	 */
	public final void reset() {
		visible = false;
		id = AppContext.midlet.toServiceId(((CommonAppMidlet) AppContext.midlet).subAppId);
		screen = this;
		SessionHandler.setCallbacks(this);
	}

	/**
	 * The gateway session is up: the session model starts.
	 */
	public final void refresh() {
		session.onStart();
	}

	/**
	 * A running session ended.
	 */
	public final void close(int reason) {
		session.onItemRemoved(reason);
	}

	/**
	 * A login failed; a null text shows no dialog.
	 */
	public final void showError(int code, String text) {
		session.onItemUpdated(code, text);
	}

	public final void showMessage(int code, String text) {
		ByteUtil.showNotice(text);
	}

	public final void setProgress(int progress) {
	}

	public final void clear() {
	}

	public final void setItem(ChatListener c) {
	}

	public final void setTheme(Settings a) {
	}

	public final void setStatus(String status) {
	}

	public final void setHeading(String heading) {
	}

	/**
	 * Shows the primary screen of the application's sub-app once.
	 */
	public final void show() {
		if (!visible) {
			visible = true;
			Registry.getPrimary(((CommonAppMidlet) AppContext.midlet).subAppId).show();
		}
	}

	public final void setBusy(boolean busy) {
	}

	public final void setEnabledFlags(boolean enabledTab, boolean enabledHeader) {
	}

	public final void setVisibleFlag(boolean visible) {
		this.visible = visible;
	}

	public final boolean isActive() {
		return visible;
	}
}
