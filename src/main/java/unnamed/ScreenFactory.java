/*
 * Factory with base id 10000 that registers that id with ServiceTimers when constructed and hands
 * out shared singletons: the SessionScreen model and a main controller wired to it.
 */
package unnamed;

import com.bridatix.common.CommonAppMidlet;

public final class ScreenFactory extends BaseFactory {
    
    public ScreenFactory() { 
        baseId = 10000;
        ServiceTimers.register(10000);
    }

    public final Screen createModel() { 
        return ModelHolder.getInstance(); 
    }

    public final UiController createMainTask() {
        final MainSlotController task = (MainSlotController)TaskHolder.getInstance();
        // The controller is shared, so reset runs on every call before the session and preferences
        // listener are attached again.
        task.reset();
        task.session = (SessionScreen)createModel();
        task.listener = ((CommonAppMidlet)AppContext.midlet).preferences;
        return task;
    }
}
