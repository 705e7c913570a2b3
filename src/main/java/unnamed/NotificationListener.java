package unnamed;

/**
 * Receives the notifications it is registered for with NotificationManager.
 */
public interface NotificationListener
{

	void onNotification(MessageEntry entry);
}
