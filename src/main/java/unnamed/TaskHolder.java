/*
 * Holds one MainSlotController, created at class initialisation and returned typed as
 * UiController.
 */
package unnamed;

public final class TaskHolder 
{
    private static final UiController instance = new MainSlotController();

    private TaskHolder() { }

    public static final UiController getInstance() { 
        return instance; 
    }
}
