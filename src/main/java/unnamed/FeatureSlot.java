package unnamed;

/**
 * Result type of ComponentFactory.createChannel; this application has none.
 */
public abstract class FeatureSlot {
}
