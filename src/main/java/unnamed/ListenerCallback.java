package unnamed;

/**
 * Marks LayerManager as the receiver of the app's display callbacks; no member is called
 * through this type.
 */
public interface ListenerCallback
{
}
