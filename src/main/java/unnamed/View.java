package unnamed;

/**
 * A view a controller shows over its content (BaseViewController.setCurrentView).
 */
public class View extends Container {
}
