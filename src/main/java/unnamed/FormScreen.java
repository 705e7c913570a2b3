package unnamed;

/**
 * The screen of the form pages (the add-contact page, the list page): a ListView of rows made by
 * createList. The left soft key submits (onSubmit), the right one closes (markDirty);
 * while busy (setCommandMode(3)) only the close command is offered. Notifications reach the page
 * as handleEvent, keys as onKeyEvent, popup results as onMenuItemSelected. The pages answer the
 * list (TableDataSource, TableDelegate) under their own names, which are passed on here.
 */
public abstract class FormScreen extends ScreenWrapper implements BaseFactoryItem, TableDataSource, TableDelegate {
	/** Height of the content. */
	public int metrics = 0;
	public Screen app = null;
	public BaseFactory storage = null;
	public int screenType = 0;
	private int closeCommand = 0;
	private int commandMode = 0;

	public FormScreen() {
	}

	public abstract Container createList();

	// ---- the list's questions, under the pages' names ----

	/** The number of rows of section. */
	public abstract int getRowCount(ListView list, int section);

	/** The height of the title line of section. */
	public abstract int getRowHeight(ListView list, int section);

	public abstract int getRowType(ListView list, int section, int row);

	public abstract int getRowOffset(ListView list, int section, int row);

	public abstract String getRowTitle(ListView list, int section);

	public abstract void onCellSelected(MenuItem cell, ListView list, int section, int row);

	public abstract boolean canSelectRow(ListView list, int section, int row);

	public abstract void fillCell(ListView list, int section, int row);

	public final int getSectionRowCount(ListView list, int section) {
		return getRowCount(list, section);
	}

	public final int getSectionHeight(ListView list, int section) {
		return getRowHeight(list, section);
	}

	public final int getRowHeight(ListView list, int section, int row) {
		return getRowType(list, section, row);
	}

	public final int getFooterHeight(ListView list, int section, int row) {
		return getRowOffset(list, section, row);
	}

	public final String getSectionTitle(ListView list, int section) {
		return getRowTitle(list, section);
	}

	public final void onRowSelected(MenuItem cell, ListView list, int section, int row) {
		onCellSelected(cell, list, section, row);
	}

	public final boolean shouldSelectRow(ListView list, int section, int row) {
		return canSelectRow(list, section, row);
	}

	public final void configureCell(ListView list, int section, int row) {
		fillCell(list, section, row);
	}

	public abstract void onSubmit();

	public void setServiceId(int id) {
		super.setServiceId(id);
		screenType = id;
		app = Screen.getInstance(id);
		storage = Registry.getFactory(id);
	}

	public final Container createContentView() {
		metrics = contentHeight;
		return createList();
	}

	/**
	 * The list of the form; getField(section) gives the text field of a section.
	 */
	public final ListView getForm() {
		return (ListView) getContentView();
	}

	public final void adjustLayout(Container content) {
		metrics = contentHeight;
		applyRow(content);
	}

	public void applyRow(Container content) {
	}

	public final void onResume() {
		onAttached();
	}

	public final void onPause() {
		onDetached();
	}

	public void onAttached() {
	}

	public void onDetached() {
	}

	public final void setKeys() {
		onRefreshRequested();
	}

	public void onRefreshRequested() {
		updateButtons();
	}

	public void updateButtons() {
	}

	public final void onResize(int height) {
		onSelectionChanged(height);
	}

	public void onSelectionChanged(int height) {
	}

	public final void onNotification(MessageEntry note) {
		handleEvent(note);
	}

	public void handleEvent(MessageEntry note) {
	}

	public final void onPopupResult(PopupMenu popup, int itemId) {
		if (popup instanceof ActionMenu) {
			onMenuItemSelected((ActionMenu) popup, itemId);
		}
	}

	public void onMenuItemSelected(ActionMenu menu, int itemId) {
	}

	// ---- keys ----

	public final boolean handleAction(int keyCode, int action) {
		return onKeyEvent(keyCode, action);
	}

	public boolean onKeyEvent(int keyCode, int action) {
		return super.handleAction(keyCode, action);
	}

	public final void setLeftCommand(int stringId) {
		commandMode = 0;
		setLeftSoftKey(stringId);
	}

	public final void setRightCommand(int stringId) {
		commandMode = 0;
		setRightSoftKey(stringId);
	}

	public final void setCloseCommand(int stringId) {
		closeCommand = stringId;
	}

	/**
	 * Mode 3 offers the close command alone, on the right soft key.
	 */
	public final void setCommandMode(int mode) {
		commandMode = mode;
		if (mode == 3) {
			setLeftSoftKey(0);
			setRightSoftKey(closeCommand);
		}
	}

	public final void onLeftSoftKey() {
		if (commandMode != 3) {
			onSubmit();
		}
	}

	public final void onRightSoftKey() {
		if (commandMode == 3) {
			closeScreen();
		} else {
			markDirty();
		}
	}

	public final void onBackPressed() {
		closeScreen();
	}

	public void markDirty() {
		closeScreen();
	}

	public boolean isCloseable() {
		return true;
	}

	public final void closeScreen() {
		if (isCloseable()) {
			close();
		}
	}

	// ---- progress and redraw ----

	/**
	 * Shows progress with the text of the given string id.
	 */
	public final void showProgress(int stringId) {
		showProgress(StringResources.getString(stringId), Bootstrap.getInstance().getImage(67, screenType), 0);
	}

	public final void hideProgress() {
		dismissProgress();
	}

	public final void toggleBusy() {
		AppContext.workInProgress = !AppContext.workInProgress;
		updateButtons();
	}

	public final void invalidate() {
		repaint();
	}

	/**
	 * The field being edited takes the keys itself, so nothing changes here.
	 */
	public final void setFocusMode(boolean flag) {
	}
}
