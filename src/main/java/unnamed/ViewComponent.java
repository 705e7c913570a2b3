package unnamed;

/**
 * Another name of the view root: a responder that is a view (Container extends it).
 */
public abstract class ViewComponent extends Responder {
}
