package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen (view controller). Its root view, shown in the base layer of LayerManager, holds a
 * title line on top, the content view the screen builds, and the soft-key bar (CommandBar) at
 * the bottom. Keys come to the screen from the root view (getNext) or straight from
 * LayerManager: the soft keys (actions 5 and 6) and back (7) call onLeftSoftKey, onRightSoftKey
 * and onBackPressed. FormScreen, FormBase, BaseScreen and BaseViewController are the same screen
 * under the names their pages use.
 */
public class ScreenWrapper extends Responder implements NotificationListener, DialogListener, ViewOwner {
	/** The dialog this screen shows (its progress), null when none. */
	public AlertDialog dialog = null;
	public String title = null;
	/** Height of the content view. */
	public int contentHeight = 0;
	/** The sub-app the screen belongs to. */
	public int subAppId = 0;

	private Container rootView = null;
	private Container view = null;
	private TextLabel titleLabel = null;
	private CommandBar menuBar = null;

	public ScreenWrapper() {
	}

	public static final void dispose(ScreenWrapper screen) {
		screen.closeDialog();
		screen.close();
	}

	public void setServiceId(int id) {
		subAppId = id;
	}

	// ---- hooks of the screens ----

	/**
	 * The view shown between the title and the soft keys.
	 */
	public Container createContentView() {
		return new Container();
	}

	/**
	 * Runs once after the content view is made.
	 */
	public boolean prepare() {
		return true;
	}

	/**
	 * Lays out the content view (already placed and sized) again; contentHeight is its height.
	 */
	public void adjustLayout(Container content) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onResize(int height) {
	}

	/**
	 * Sets the soft keys; runs each time the screen is shown.
	 */
	public void setKeys() {
	}

	public void onLeftSoftKey() {
	}

	public void onRightSoftKey() {
	}

	public void onBackPressed() {
		close();
	}

	public void onNotification(MessageEntry note) {
	}

	public void onDialogResult(AlertDialog dialog, int result) {
	}

	public void onDialogDismiss(AlertDialog dialog, int result) {
	}

	public void onPopupResult(PopupMenu popup, int itemId) {
	}

	// ---- views ----

	public final Container getRootView() {
		build();
		return rootView;
	}

	public final Container getView() {
		build();
		return view;
	}

	public Container getContentView() {
		return getView();
	}

	public final CommandBar getMenuBar() {
		build();
		return menuBar;
	}

	private void build() {
		if (rootView != null) {
			return;
		}
		rootView = new Container();
		rootView.wrapper = this;
		rootView.setBackgroundColor(0xffffff);
		titleLabel = new TextLabel();
		titleLabel.setBackgroundColor(0x0055aa);
		titleLabel.setColor(0xffffff);
		titleLabel.setText(title);
		rootView.addChild(titleLabel);
		menuBar = new CommandBar(this);
		menuBar.leftButton.setListener(this);
		menuBar.rightButton.setListener(this);
		rootView.addChild(menuBar);
		int w = LayerManager.getDisplaySize(1);
		int h = LayerManager.getDisplaySize(2);
		contentHeight = h - barHeight() * 2;
		view = createContentView();
		rootView.addChild(view);
		prepare();
		rootView.setBounds(0, 0, w, h);
	}

	private static int barHeight() {
		return FontUtil.fontHeight(1) + 6;
	}

	/**
	 * Places the title, the content view and the soft-key bar in the root view.
	 */
	private void layoutScreen() {
		int w = rootView.getWidth();
		int h = rootView.getHeight();
		int bar = barHeight();
		titleLabel.setBounds(0, 0, w, bar);
		int bottom = h;
		if (!menuBar.hidden) {
			bottom -= bar;
			menuBar.setBounds(0, bottom, w, bar);
		}
		int height = bottom - bar;
		view.setBounds(0, bar, w, height);
		boolean resized = height != contentHeight;
		contentHeight = height;
		adjustLayout(view);
		if (resized) {
			onResize(height);
		}
	}

	// ---- show and close ----

	/**
	 * Puts the screen on top of the base layer and makes it current.
	 */
	public void show() {
		build();
		LayerManager lm = LayerManager.getInstance();
		lm.currentLayer.addChild(rootView);
		rootView.setBounds(0, 0, LayerManager.getDisplaySize(1), LayerManager.getDisplaySize(2));
		boolean resume = !active;
		if (resume) {
			// The owner app and storage are looked up again, they may have come after the screen.
			setServiceId(subAppId);
		}
		layoutScreen();
		if (resume) {
			active = true;
			onResume();
		}
		setKeys();
		rootView.repaint();
	}

	/**
	 * Takes the screen down; the screen below it, if any, is shown again.
	 */
	public void close() {
		if (!active) {
			return;
		}
		active = false;
		onPause();
		rootView.detach();
		rootView.repaint();
	}

	/**
	 * Shows a progress dialog (no buttons) over the screen; keys it leaves go to the screen.
	 */
	public void showProgress(String text, Picture icon, int dialogId) {
		dismissProgress();
		dialog = new AlertDialog(null, text, this, -1);
		dialog.id = dialogId;
		dialog.icon = icon;
		dialog.owner = this;
		dialog.show();
	}

	public void dismissProgress() {
		closeDialog();
	}

	/**
	 * The id of the dialog shown, -1 when none.
	 */
	public int getDialogId() {
		return (dialog != null) ? dialog.id : -1;
	}

	public void closeDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	public void repaint() {
		if (rootView != null) {
			rootView.repaint();
		}
	}

	// ---- title and soft keys ----

	public void setTitle(String text) {
		title = text;
		if (titleLabel != null) {
			titleLabel.setText(text);
		}
	}

	public String getTitle() {
		return title;
	}

	public final void setLeftSoftKey(int stringId) {
		getMenuBar().setLeftLabel(stringId > 0 ? StringResources.getString(stringId) : "", -1);
		menuBar.layout();
	}

	public final void setRightSoftKey(int stringId) {
		getMenuBar().setRightLabel(stringId > 0 ? StringResources.getString(stringId) : "", -1);
		menuBar.layout();
	}

	// ---- keys ----

	public Responder getNext() {
		return null;
	}

	public boolean handleAction(int keyCode, int action) {
		switch (action) {
		case 5:
			onLeftSoftKey();
			return true;
		case 6:
			onRightSoftKey();
			return true;
		case 7:
			onBackPressed();
			return true;
		default:
			return false;
		}
	}

	/**
	 * Taps on the soft-key bar act as the soft keys.
	 */
	public void onChildSelected(Container child) {
		if (menuBar != null && child != null) {
			if (child == menuBar.leftButton) {
				onLeftSoftKey();
			} else if (child == menuBar.rightButton) {
				onRightSoftKey();
			}
		}
	}
}
