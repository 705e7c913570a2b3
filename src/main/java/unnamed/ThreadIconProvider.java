package unnamed;

/**
 * Icon ids of a service's thread list: active contact, unread thread, read thread.
 */
public interface ThreadIconProvider
{
	public int getActiveIconId();

	public int getUnreadIconId();

	public int getReadIconId();
}
