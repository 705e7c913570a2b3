package unnamed;

/**
 * The whole list protocol, data and delegate, for a screen that is both.
 */
public interface TableViewDelegate extends ListDataSource, ListEventListener {
}
