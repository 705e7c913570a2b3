package unnamed;

/**
 * Result type of ScreenManager2.createStream; this application has none.
 */
public abstract class ResultSlot {
}
