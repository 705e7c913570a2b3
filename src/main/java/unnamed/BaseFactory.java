package unnamed;

/**
 * The slot of one sub-app with its sign-in state: the account (credentials), the session engine
 * that signs in and reports the connection, and the flags of a running or pending login.
 */
public abstract class BaseFactory extends ScreenSlot {

	public int baseId = 0;

	// An automatic sign-in waits for the app to be ready.
	public boolean loginPending = false;

	// Set while a sign-in runs.
	public boolean signingIn = false;

	public DefaultEngine sessionState = new DefaultEngine(this);

	private Credentials credentials = null;

	public Credentials getCredentials() {
		if (credentials == null) {
			credentials = new Credentials(this);
		}
		return credentials;
	}

	public Credentials getAccount() {
		return getCredentials();
	}

	public DefaultEngine getTransportClient() {
		return sessionState;
	}

	public DefaultEngine getSession() {
		return sessionState;
	}
}
