package unnamed;

/**
 * The thread list of the MSN service ("msnchatdb").
 */
public final class MessageStore extends ThreadList
{
	public MessageStore(String storeName, ChatAppBase app)
	{
		super(storeName, app);
	}
}
