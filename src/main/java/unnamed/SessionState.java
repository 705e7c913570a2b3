package unnamed;

/**
 * Sign-in state of a sub-app's session.
 */
public class SessionState {

	// Set when the user signed out while push was on; the push registration is then dropped at
	// the next start of the sign-in screen.
	public boolean signedOut = false;
}
