package unnamed;

/**
 * Another name of Container, the base of list cells (MenuItem) and lists: a view the user can
 * tap (selectable).
 */
public class Widget extends Container {
	public Widget() {
		selectable = true;
	}
}
