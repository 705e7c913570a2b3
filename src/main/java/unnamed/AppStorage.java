package unnamed;

import java.util.Vector;

/**
 * Run-time state of a chat sub-app: the active thread and the message waiting for it, the
 * answer to the last list request (entries) and whether one is pending, and its sub-app.
 */
public abstract class AppStorage extends BaseFactory
{
	public boolean messagesLoaded = false;
	public boolean cleared = false;
	public boolean pending = false;
	public boolean requestSent = false;
	public ThreadInfo activeThread = null;
	public MessageDetails pendingMessage = null;
	public Vector entries = null;
	private MessageActions subApp = null;

	public final MessageActions getSubApp()
	{
		if (this.subApp == null) {
			this.subApp = (MessageActions)AppContext.midlet.createService(AppContext.midlet.toServiceId(this.baseId));
		}
		return this.subApp;
	}

	/**
	 * Forgets the state of the connection that ended.
	 */
	public final void reset()
	{
		this.messagesLoaded = false;
		this.cleared = false;
		this.pending = false;
		this.requestSent = false;
		this.activeThread = null;
		this.pendingMessage = null;
		this.signingIn = false;
	}
}
