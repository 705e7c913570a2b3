/*
 * Keeps one eagerly created ServiceImpl that every getInstance call returns.
 */
package unnamed;

public final class SharedApHolder
{
    private static final ServiceImpl instance = new ServiceImpl();

    public static final ServiceImpl getInstance()
    {
        return instance;
    }

    private SharedApHolder()
    {
    }
}
