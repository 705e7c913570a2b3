package unnamed;

/**
 * Another name of ListEventListener.
 */
public interface TableDelegate extends ListEventListener {
}
