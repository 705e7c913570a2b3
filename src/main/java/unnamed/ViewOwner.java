package unnamed;

/**
 * The owner (style context) a cell or label is made for: the screen that shows it.
 */
public interface ViewOwner {
}
