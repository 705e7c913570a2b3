package unnamed;

/**
 * The session engine of a sub-app: starts the sign-in of its service and reports whether the
 * transport to the gateway is up.
 */
public final class DefaultEngine extends SessionState {

	private final BaseFactory owner;

	public DefaultEngine(BaseFactory owner) {
		this.owner = owner;
	}

	/**
	 * Stores the account and signs in: the sub-app's slot opens (so its service counts as
	 * active), the sub-app asks for its connection and the gateway session is requested for its
	 * service.
	 */
	public final void login(String user, String domain, String password) {
		Credentials cred = owner.getCredentials();
		cred.setUsername(StringUtil.isEmpty(domain) ? user : user + domain);
		if (StringUtil.isNotEmpty(password)) {
			cred.setPassword(password);
		}
		owner.signingIn = true;
		owner.open();
		((ChatAppBase) Screen.getInstance(owner.baseId)).attemptSend();
		SessionHandler.requestServices(SessionHandler.serviceIdToFlag(AppContext.midlet.toServiceId(owner.baseId)));
	}

	/**
	 * Drops a running sign-in; with cancel the gateway login is cancelled too.
	 */
	public final void reset(boolean cancel, boolean notifyUi) {
		owner.signingIn = false;
		owner.loginPending = false;
		if (cancel) {
			SessionHandler.cancelLogin(notifyUi);
		}
	}

	public final boolean isConnected() {
		return SessionHandler.isConnected();
	}
}
