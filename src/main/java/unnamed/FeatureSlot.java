package unnamed;

/**
 * Result type of ScreenManager2.createChannel; this application has none.
 */
public abstract class FeatureSlot {
}
