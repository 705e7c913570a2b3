package unnamed;

/**
 * Another name of ListDataSource.
 */
public interface TableDataSource extends ListDataSource {
}
