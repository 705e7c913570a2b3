package unnamed;

/**
 * Another name of ListEventListener.
 */
public interface ListEvents extends ListEventListener {
}
