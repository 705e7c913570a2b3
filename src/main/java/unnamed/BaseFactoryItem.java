package unnamed;

/**
 * A page the factory makes on request (Registry.createRequest); the form pages are such
 * items.
 */
public interface BaseFactoryItem {
}
