package unnamed;

/**
 * Implemented by screens that can redraw their content when asked.
 */
public interface Refreshable {

    /**
     * Refresh the Screen.
     */
    void refresh();
}
