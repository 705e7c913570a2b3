package unnamed;

/**
 * The push subscription store the push handler is given (PushHandler.pushListener); it answers
 * the same questions as UmxServerSettings.
 */
public final class Storage extends UmxServerSettings {
}
