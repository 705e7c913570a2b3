package unnamed;

/**
 * Implementations receive each delivered notification through onEvent.
 */
public interface MessageConsumer {
	/**
	 * Callback invoked for a delivered event.
	 * 
	 * @param event
	 *        the event
	 */
	void onEvent(Event event);
}
