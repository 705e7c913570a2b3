package unnamed;

/**
 * Icon ids of a service's thread list: active contact, unread thread, read thread.
 */
public interface LimitProvider
{
	public int getRemaining();

	public int getLimit();

	public int getMaxLength();
}
