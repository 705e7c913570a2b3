package unnamed;

/**
 * The screen of the read-only forms (contact details): createContentView makes the content, the
 * soft keys (setLeftCorner, setMenuText) and back close it. On touch phones a corner control in
 * the title line closes it as well.
 */
public abstract class FormBase extends ScreenWrapper {
	public Screen owner = null;
	public int screenType = 0;
	private Label corner = null;

	public FormBase() {
	}

	public void setServiceId(int id) {
		super.setServiceId(id);
		screenType = id;
		owner = Screen.getInstance(id);
	}

	public final void onResume() {
		onAttached();
		onShow();
	}

	public final void onPause() {
		onDetached();
	}

	public void onAttached() {
	}

	public void onDetached() {
	}

	public void onShow() {
	}

	public final void setKeys() {
		updateButtons();
		refreshView();
	}

	public void updateButtons() {
	}

	public void refreshView() {
	}

	public final void redraw() {
		repaint();
	}

	public boolean isCloseable() {
		return true;
	}

	public final boolean handleAction(int keyCode, int action) {
		return onKeyEvent(keyCode, action);
	}

	public boolean onKeyEvent(int keyCode, int action) {
		return super.handleAction(keyCode, action);
	}

	public final void setLeftCorner(int stringId) {
		setLeftSoftKey(stringId);
	}

	public final void setMenuText(int stringId) {
		setRightSoftKey(stringId);
	}

	/**
	 * The corner control at the right of the title line, hidden until shown.
	 */
	public final Container getCornerControl() {
		if (corner == null) {
			corner = new Label();
			corner.setListener(this);
			corner.setHidden(true);
			getRootView().addChild(corner);
		}
		return corner;
	}

	public final void setRightCorner(int stringId) {
		Label c = (Label) getCornerControl();
		c.setText(StringResources.getString(stringId), 0);
		c.pack();
		c.setPosition(getRootView().getWidth() - c.getWidth(), 0);
	}

	public final void onLeftSoftKey() {
		onBackPressed();
	}

	public final void onRightSoftKey() {
		onBackPressed();
	}

	public final void onBackPressed() {
		if (isCloseable()) {
			close();
		}
	}

	public final void onChildSelected(Container child) {
		if (child != null && child == corner) {
			onBackPressed();
			return;
		}
		super.onChildSelected(child);
	}
}
