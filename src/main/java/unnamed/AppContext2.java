package unnamed;

import com.bridatix.common.CommonAppMidlet;

/**
 * The shell's view controller of the main slot: it shows the application's primary screen (the
 * sign-in screen) and is the controller SessionHandler reports the gateway login to; the login
 * results go to the session model as its item events.
 */
public final class AppContext2 extends MenuController implements UiController {

	// The session model of the main slot.
	public SessionScreen session = null;

	// The preferences; they also take the upgrade offers.
	public Settings listener = null;

	private ChatListener item = null;
	private Settings theme = null;
	private String status = null;
	private String heading = null;
	private int progress = 0;
	private boolean busy = false;
	private boolean enabledTab = true;
	private boolean enabledHeader = true;
	private boolean visible = false;

	/**
	 * Forgets the shown item and state, as before the first show.
	 */
	public final void reset() {
		item = null;
		theme = null;
		status = null;
		heading = null;
		progress = 0;
		busy = false;
		enabledTab = true;
		enabledHeader = true;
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
		this.progress = progress;
	}

	public final void clear() {
		item = null;
	}

	public final void setItem(ChatListener c) {
		item = c;
	}

	public final void setTheme(Settings a) {
		theme = a;
	}

	public final void setStatus(String status) {
		this.status = status;
	}

	public final void setHeading(String heading) {
		this.heading = heading;
	}

	/**
	 * Shows the primary screen of the application's sub-app once.
	 */
	public final void show() {
		if (!visible) {
			visible = true;
			ScreenManager2.getPrimary(((CommonAppMidlet) AppContext.midlet).subAppId).show();
		}
	}

	public final void setBusy(boolean busy) {
		this.busy = busy;
	}

	public final void setEnabledFlags(boolean enabledTab, boolean enabledHeader) {
		this.enabledTab = enabledTab;
		this.enabledHeader = enabledHeader;
	}

	public final void setVisibleFlag(boolean visible) {
		this.visible = visible;
	}

	public final boolean isActive() {
		return visible;
	}
}
