package unnamed;

/**
 * A page the factory makes on request (ScreenManager2.createRequest); the form pages are such
 * items.
 */
public interface BaseFactoryItem {
}
