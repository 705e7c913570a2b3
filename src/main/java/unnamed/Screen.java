package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.rms.RecordStoreException;

/**
 * Model of one sub-app (a service screen such as the MSN service, or the session screen of the
 * main slot): its title and id, the account kept in its settings, its connection state (the
 * ServiceTimers state of its id) and the lifecycle callbacks of ChatListener. Every screen is
 * registered under its id for getInstance.
 */
public abstract class Screen implements ChatListener, DialogListener
{
	private static final Hashtable instances = new Hashtable();

	public final String title;
	public final int subAppId;
	public boolean storesOpened = false;
	public boolean membersSorted = false;
	private boolean shown = false;
	private boolean loading = false;
	private boolean loginFailed = false;
	private boolean disconnected = false;
	private boolean pendingError = false;

	public Screen(String title, int subAppId)
	{
		this.title = title;
		this.subAppId = subAppId;
		instances.put(new Integer(subAppId), this);
	}

	public static final Screen getInstance(int id)
	{
		return (Screen)instances.get(new Integer(id));
	}

	public static final String getDisplayName(int id)
	{
		Screen screen = getInstance(id);
		return screen == null ? StringResources.getLabel(id) : screen.title;
	}

	public static final void selectService(int id)
	{
	}

	/**
	 * Registers the screen for the service state notification of its id.
	 */
	public void initialize()
	{
		ServiceTimers.register(this.subAppId);
	}

	/**
	 * The end of the sub-app's set-up: its connection state starts idle.
	 */
	public final void finishInit()
	{
		this.initialize();
	}

	/**
	 * Opens the stores of the sub-app when the app starts.
	 */
	public final void start()
	{
		try {
			this.openStores();
			this.storesOpened = true;
		}
		catch (Exception e) {
			Log.error(e);
		}
	}

	public void openStores() throws IOException, RecordStoreException
	{
	}

	public void closeStores()
	{
	}

	public void closeAll()
	{
		this.storesOpened = false;
	}

	/**
	 * Wipes the data of the previous account.
	 */
	public void clearOldData()
	{
		this.closeStores();
		this.storesOpened = false;
	}

	public abstract PreferenceItem getAppProperties();

	public ChatSettings getSettings()
	{
		return (ChatSettings)this.getAppProperties();
	}

	public void handleEvent(MessageEntry message)
	{
	}

	// ---- account

	public final String getUsername()
	{
		return this.getSettings().getUsername();
	}

	public final void setUsername(String name)
	{
		this.getSettings().setUsername(name);
	}

	public final String getPassword()
	{
		return this.getSettings().getStoredPassword();
	}

	public final void setPassword(String password)
	{
		this.getSettings().setStoredPassword(password);
	}

	public final void setAuthenticated(boolean authenticated)
	{
		this.getSettings().setSignedIn(authenticated);
	}

	public boolean allowsEmptyPassword()
	{
		return false;
	}

	public final boolean isPasswordSaved()
	{
		return this.getSettings().isPasswordSaved();
	}

	public final void setPasswordSaved(boolean saved)
	{
		this.getSettings().setPasswordSaved(saved);
	}

	public final boolean hasStoredPassword()
	{
		return this.getSettings().hasStoredPassword();
	}

	public final void setHasStoredPassword(boolean stored)
	{
		this.getSettings().setHasStoredPassword(stored);
	}

	public final boolean isPushEnabled()
	{
		return this.getSettings().isPushEnabled();
	}

	public final void setPushEnabled(boolean enabled)
	{
		this.getSettings().setPushEnabled(enabled);
	}

	/**
	 * Ids are compared and stored trimmed and in lower case.
	 */
	public final String normalizeUsername(String name)
	{
		return TextUtil.normalizeUser(name);
	}

	public final boolean isConfigured()
	{
		return !StringUtil.isEmpty(this.getUsername());
	}

	// ---- state

	public final boolean isConnecting()
	{
		return ServiceTimers.isState1Or4(this.subAppId);
	}

	public final boolean isLoggingIn()
	{
		return this.isConnecting();
	}

	public final boolean isConnected()
	{
		return ServiceTimers.isState7(this.subAppId);
	}

	public final boolean isLoginFailed()
	{
		return this.loginFailed;
	}

	public final boolean isDisconnected()
	{
		return this.disconnected;
	}

	public final boolean hasPendingError()
	{
		return this.pendingError;
	}

	public final boolean isMinimized()
	{
		return AppContext.paused;
	}

	public final boolean isShown()
	{
		return this.shown;
	}

	public final boolean isVisible()
	{
		return this.shown;
	}

	public final boolean isLoading()
	{
		return this.loading;
	}

	public final void setStatus(String text)
	{
	}

	public void setEnabled(boolean enabled)
	{
	}

	public final void pause()
	{
		this.onPause();
	}

	public final void close()
	{
		this.onClose();
	}

	// ---- errors

	/**
	 * Shows an error; one shown while the sub-app is hidden stays pending until it is shown.
	 */
	public final void displayError(int code, String text)
	{
		Log.log("Error " + code + ": " + text, 21);
		this.pendingError = !this.shown;
		(new AlertDialog(null, text, this, 1010)).show();
	}

	public final void displayErrorText(int titleId, int textId)
	{
		this.displayError(titleId, StringResources.getString(textId));
	}

	// ---- ChatListener

	/**
	 * The service is connected: notification 20.
	 */
	public void onStart()
	{
		this.loginFailed = false;
		this.disconnected = false;
		ServiceTimers.setState7(this.subAppId);
		NotificationManager.dispatchNotification(new MessageEntry(20, this, null));
	}

	/**
	 * The service is signed out.
	 */
	public void onRefresh()
	{
		ServiceTimers.setIdle(this.subAppId);
	}

	public void onResume()
	{
		this.shown = true;
		this.pendingError = false;
	}

	public void onPause()
	{
		this.shown = false;
	}

	public void onClose()
	{
		this.shown = false;
		this.closeAll();
	}

	public void onLoadingChanged(boolean loading)
	{
		this.loading = loading;
	}

	public void onTitleChanged(String title)
	{
	}

	public void onItemAdded(int index, String text)
	{
	}

	/**
	 * The service was taken down by the gateway.
	 */
	public void onItemRemoved(int index)
	{
		this.disconnected = true;
		ServiceTimers.setIdle(this.subAppId);
	}

	/**
	 * The sign-in was refused with the given code and text: notification 21.
	 */
	public void onItemUpdated(int code, String text)
	{
		this.loginFailed = true;
		ServiceTimers.setIdle(this.subAppId);
		Hashtable headers = new Hashtable();
		headers.put("NOTI_SIGNIN_ERROR", text == null ? "" : text);
		NotificationManager.dispatchNotification(new MessageEntry(21, this, headers));
	}

	// ---- DialogListener

	public void onDialogResult(AlertDialog dialog, int result)
	{
	}

	public void onDialogDismiss(AlertDialog dialog, int result)
	{
	}
}
