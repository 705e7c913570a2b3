package unnamed;

/**
 * The screen of the list and header pages: createTableView makes the content and prepare runs
 * after it; onLayoutRequested lays it out. The right soft key (showStringMessage) and back call
 * onBackPressed, which closes the screen.
 */
public abstract class BaseScreen extends ScreenWrapper {
	public int viewHeight = 0;
	public int headerHeight = 0;
	public int displayMode = 0;
	public Screen service = null;
	public int serviceId = 0;

	public BaseScreen() {
	}

	public void setServiceId(int id) {
		super.setServiceId(id);
		serviceId = id;
		service = Screen.getInstance(id);
	}

	public Container createTableView() {
		return new Container();
	}

	public final Container createContentView() {
		viewHeight = contentHeight;
		return createTableView();
	}

	public final Container getRootContainer() {
		return getRootView();
	}

	public final void adjustLayout(Container content) {
		viewHeight = contentHeight;
		onLayoutRequested(content);
	}

	public void onLayoutRequested(Container content) {
	}

	/**
	 * The soft keys of the page; runs each time it is shown.
	 */
	public void showLoginOrList() {
	}

	public final void setKeys() {
		showLoginOrList();
	}

	public void refreshState() {
		repaint();
	}

	public final void setDisplayState(int state) {
		displayMode = state;
	}

	/**
	 * Mode 2 leaves the left soft key free (navigation is done with the list).
	 */
	public final void setNavigationMode(int mode) {
		if (mode == 2) {
			setLeftSoftKey(0);
		}
	}

	public final void showStringMessage(int stringId) {
		setRightSoftKey(stringId);
	}

	public void onRightSoftKey() {
		onBackPressed();
	}
}
