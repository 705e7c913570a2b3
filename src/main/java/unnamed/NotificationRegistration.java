package unnamed;

/**
 * One registration of NotificationManager: a listener for a type, bound to a data object or
 * (null) to any. Two registrations are equal when listener, type and data are the same.
 */
public final class NotificationRegistration
{

	public final NotificationListener listener;
	public final int type;
	public final Object data;

	public NotificationRegistration(NotificationListener listener, int type, Object data)
	{
		this.listener = listener;
		this.type = type;
		this.data = data;
	}

	public final boolean equals(Object o)
	{
		if (!(o instanceof NotificationRegistration)) {
			return false;
		}
		NotificationRegistration r = (NotificationRegistration) o;
		return r.listener == listener && r.type == type && r.data == data;
	}

	public final int hashCode()
	{
		return type;
	}
}
