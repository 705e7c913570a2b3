package unnamed;

/**
 * Marker interface; declares nothing beyond {@link ChatListener}.
 */
public interface Focusable extends ChatListener {}
