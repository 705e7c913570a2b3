package unnamed;

/**
 * The PopupMenu under the name the form pages use; they hear its result as onMenuItemSelected.
 */
public class ActionMenu extends PopupMenu {
	public ActionMenu(String title, ScreenWrapper listener, int[] itemIds, Object extra, int mode) {
		super(title, listener, itemIds, extra, mode);
	}
}
