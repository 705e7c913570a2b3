/*
 * Holds one SessionScreen created at class initialisation and always returns that same object.
 */
package unnamed;

public final class ModelHolder 
{
    private static final SessionScreen instance = new SessionScreen();

    private ModelHolder() { }

    public static final SessionScreen getInstance() { 
        return instance; 
    }
}
