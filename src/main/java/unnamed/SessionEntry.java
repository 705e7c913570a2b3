package unnamed;

/**
 * The entry of one chat session: its busy flag, its conversation flags and the edit screen and
 * view open on it (none in this application).
 */
public class SessionEntry {

	public boolean busy = false;

	public ConversationSession session = new ConversationSession();

	public Screen getEditScreen() {
		return null;
	}

	public CredentialsView getView() {
		return null;
	}
}
