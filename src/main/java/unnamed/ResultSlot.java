package unnamed;

/**
 * Result type of ComponentFactory.createStream; this application has none.
 */
public abstract class ResultSlot {
}
