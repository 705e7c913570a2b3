package unnamed;

/**
 * The requests side of a sub-app: app is its protocol engine, threadStore its conversations,
 * sessionStore the service screen that receives the answers, appId its service id.
 */
public abstract class SubApp
{
	public int appId;
	public Object app;
	public ThreadList threadStore;
	public Object sessionStore;

	public SubApp(int appId)
	{
		this.appId = appId;
	}

	public final void setActive(boolean active)
	{
	}

	/**
	 * Sends the message to the thread's recipient.
	 */
	public abstract void sendText(ThreadInfo threadInfo, MessageDetails messageDetails);
}
