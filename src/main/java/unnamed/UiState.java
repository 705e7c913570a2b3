package unnamed;

/**
 * UI state of a sub-app that push alerts update: the alert counter, the last message pushed
 * while asleep and its sender.
 */
public class UiState {

	public long timestamp = 0;
	public String msgBody = null;
	public boolean truncated = false;
	public boolean pushWakeReceived = false;
	public boolean genericError = false;
	public int status = 0;
	public String pushWakeUsername = null;

	public final void setPushWakeUsername(String username) {
		pushWakeUsername = username;
	}
}
