/*
 * Holds the single LayerManager, created when this class initialises and returned by getInstance.
 */
package unnamed;

public final class LayerManagerHolder 
{
    private static final LayerManager instance = new LayerManager();

    private LayerManagerHolder() { }

    public static final LayerManager getInstance() { 
        return instance; 
    }
}
