package unnamed;

/**
 * The screen of the sign-in pages: setupScreen builds into getView(). The left soft key opens the
 * options menu (popup 112) of getKeyList(), or else acts as OK; fire the list leaves acts as OK;
 * the right soft key is onCancelPressed and back onBackPressed. A View (setCurrentView) can be
 * shown over the content.
 */
public abstract class BaseViewController extends ScreenWrapper {
	public int id = 0;
	public Screen appContext = null;
	public BaseFactory storage = null;
	public View currentView = null;

	public BaseViewController() {
	}

	public void setServiceId(int serviceId) {
		super.setServiceId(serviceId);
		id = serviceId;
		appContext = Screen.getInstance(serviceId);
		storage = Registry.getFactory(serviceId);
		setTitle(serviceId);
	}

	/**
	 * Sets what names the screen for the sub-app id (such as the label of its user-name row).
	 */
	public void setTitle(int serviceId) {
	}

	public final void setHeader(String text) {
		setTitle(text);
	}

	public boolean setupScreen() {
		return true;
	}

	public final boolean prepare() {
		return setupScreen();
	}

	public final void onPause() {
		onHide();
		resetState();
	}

	public void onHide() {
	}

	public void resetState() {
	}

	public int[] getKeyList() {
		return null;
	}

	public void onOkPressed() {
	}

	public void onCancelPressed() {
	}

	public boolean handleAction(int keyCode, int action) {
		if (action == 4) {
			onOkPressed();
			return true;
		}
		return super.handleAction(keyCode, action);
	}

	public final void onLeftSoftKey() {
		int[] keys = getKeyList();
		if (keys != null) {
			PopupMenu menu = new PopupMenu(null, this, keys, null, 1);
			menu.id = 112;
			menu.show(getRootView(), getView().getHeight() / 4);
		} else {
			onOkPressed();
		}
	}

	public final void onRightSoftKey() {
		onCancelPressed();
	}

	public final void abortProgress() {
		dismissProgress();
		// the sign-in stops with its dialog; a late answer finds the service idle
		storage.getTransportClient().reset(false, false);
		ServiceTimers.setIdle(id);
	}

	/**
	 * Sign-in stays offered through the soft keys either way.
	 */
	public final void setSignInEnabled(boolean flag) {
	}

	/**
	 * Shows view over the content, in place of the one shown before.
	 */
	public final void setCurrentView(View view) {
		dismissCurrentView();
		currentView = view;
		if (view != null) {
			getRootView().addChild(view);
			view.setBounds(getView().getBounds());
		}
	}

	public final void dismissCurrentView() {
		if (currentView != null) {
			currentView.detach();
			currentView = null;
			repaint();
		}
	}

	/**
	 * The field being edited takes the keys itself, so nothing changes here.
	 */
	public final void setEditMode(boolean flag) {
	}
}
