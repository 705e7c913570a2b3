package unnamed;

/**
 * The account of a sub-app as the sign-in screen last entered it, with the push choice. The
 * auto sign-in flag is the one the sub-app keeps.
 */
public final class Credentials {

	private final BaseFactory owner;
	private String username = null;
	private String password = null;
	private boolean pushEnabled = false;

	public Credentials(BaseFactory owner) {
		this.owner = owner;
	}

	public final void setUsername(String username) {
		this.username = username;
	}

	public final String getUsername() {
		return username;
	}

	public final void setPassword(String password) {
		this.password = password;
	}

	public final String getPassword() {
		return password;
	}

	public final void setPushEnabled(boolean pushEnabled) {
		this.pushEnabled = pushEnabled;
	}

	public final void clear() {
		username = null;
		password = null;
		pushEnabled = false;
	}

	public final boolean isAutoSignIn() {
		return ((ChatAppBase) Screen.getInstance(owner.baseId)).isReady();
	}

	/**
	 * The push settings of the account are its push flag (setEnabled).
	 */
	public final Credentials getPushSettings() {
		return this;
	}

	/**
	 * Turns push on or off for the account and its sub-app.
	 */
	public final void setEnabled(boolean enabled) {
		pushEnabled = enabled;
		((ChatAppBase) Screen.getInstance(owner.baseId)).setPushEnabled(enabled);
	}
}
