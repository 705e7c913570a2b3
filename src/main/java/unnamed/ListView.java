package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A list of rows in sections, asked of its data source (ListDataSource) and delegate
 * (ListEventListener). reload builds the rows: for each section a title line
 * (getSectionTitle, getSectionHeight high) and its cells (createCell, getRowHeight high, then
 * getFooterHeight of space). Up and down move the selection over the selectable rows and scroll
 * it into view; fire, or a tap on a row, selects the row: the row's active widget (a text field,
 * a check box) takes it first, then the delegate hears onRowSelected. Cells with a reuse id
 * (MenuItem.reuseId) are kept for dequeueReusableCell when the list reloads.
 */
public class ListView extends Container {
	/** The fill of the selected row. */
	private static final int HIGHLIGHT = 10202;

	private ListDataSource source;
	private ListEventListener delegate;
	/** Sized by the screens to the list's width and content height. */
	public Container footerView = null;
	/** The number of rows. */
	public int count = 0;

	private Vector rows = new Vector();
	private int[] rowTops = new int[0];
	private Vector titles = new Vector();
	/** Top and height of each title line. */
	private Vector titleTops = new Vector();
	private Vector reusable = new Vector();
	private int selected = -1;
	private int scrollY = 0;
	private int totalHeight = 0;

	public ListView(ListDataSource source, ListEventListener delegate) {
		this.source = source;
		this.delegate = delegate;
		setBackgroundColor(0xffffff);
	}

	public final void setMode(int mode) {
	}

	public final void setStyle(int mode) {
		setMode(mode);
	}

	/**
	 * Shows a status text over the list for ms milliseconds.
	 */
	public final void showStatus(int ms, String text) {
		final AlertDialog status = new AlertDialog(null, text, null, -1);
		status.show();
		AppContext.timer.schedule(new Runnable() {
			public void run() {
				status.dismiss();
			}
		}, ms);
	}

	// ---- rows ----

	/**
	 * Builds the rows again from the data source, keeping the selected position.
	 */
	public final void reload() {
		for (int i = 0; i < rows.size(); i++) {
			MenuItem cell = (MenuItem) rows.elementAt(i);
			cell.focused = false;
			// Let go: the row drops what it shows (a ThreadView its conversation).
			cell.onBlur();
			cell.detach();
			if (cell.reuseId != null) {
				reusable.addElement(cell);
			}
		}
		rows.removeAllElements();
		titles.removeAllElements();
		titleTops.removeAllElements();
		Vector tops = new Vector();
		int y = 0;
		int sections = source.getSectionCount(this);
		for (int s = 0; s < sections; s++) {
			String title = source.getSectionTitle(this, s);
			int titleHeight = source.getSectionHeight(this, s);
			if (title != null && titleHeight > 0) {
				titles.addElement(title);
				titleTops.addElement(new int[] {y, titleHeight});
				y += titleHeight;
			}
			int n = source.getSectionRowCount(this, s);
			for (int r = 0; r < n; r++) {
				MenuItem cell = source.createCell(this, s, r);
				if (cell == null) {
					continue;
				}
				reusable.removeElement(cell);
				int h = source.getRowHeight(this, s, r);
				cell.setIndex(s, r);
				cell.list = this;
				cell.selectable = delegate.shouldSelectRow(this, s, r);
				cell.focused = false;
				if (cell.overrideColor == -1) {
					// The list's selection colour, for rows (alignment 3) that take it from the list.
					cell.overrideColor = HIGHLIGHT;
				}
				addChild(cell);
				rows.addElement(cell);
				tops.addElement(new Integer(y));
				cell.setBounds(0, y - scrollY, getWidth(), h);
				y += h + source.getFooterHeight(this, s, r);
				delegate.configureCell(this, s, r);
			}
		}
		rowTops = new int[tops.size()];
		for (int i = 0; i < rowTops.length; i++) {
			rowTops[i] = ((Integer) tops.elementAt(i)).intValue();
		}
		totalHeight = y;
		count = rows.size();
		int sel = selected;
		selected = -1;
		if (sel >= count) {
			sel = count - 1;
		}
		if (sel < 0 || !((MenuItem) rows.elementAt(sel)).selectable) {
			sel = nextSelectable(-1, 1);
		}
		select(sel);
		repaint();
	}

	public final void reloadData() {
		reload();
	}

	public final MenuItem dequeueReusableCell(String reuseId) {
		for (int i = 0; i < reusable.size(); i++) {
			MenuItem cell = (MenuItem) reusable.elementAt(i);
			if (reuseId != null && reuseId.equals(cell.reuseId)) {
				reusable.removeElementAt(i);
				return cell;
			}
		}
		return null;
	}

	public final MenuItem dequeueCell(String reuseId) {
		return dequeueReusableCell(reuseId);
	}

	public final MenuItem findReusableCell(String reuseId) {
		return dequeueReusableCell(reuseId);
	}

	public final MenuItem getSelectedCell() {
		return (selected >= 0 && selected < rows.size()) ? (MenuItem) rows.elementAt(selected) : null;
	}

	/**
	 * The text field of the first row of section that has one.
	 */
	public final TextField getField(int section) {
		for (int i = 0; i < rows.size(); i++) {
			MenuItem cell = (MenuItem) rows.elementAt(i);
			if (cell.section == section && cell instanceof LabeledFieldRow) {
				return ((LabeledFieldRow) cell).textField;
			}
		}
		return null;
	}

	// ---- geometry ----

	public final void setContentHeight(int height) {
		if (footerView != null) {
			footerView.setSize(getWidth(), height);
		}
	}

	public final void refreshLayout(int height) {
		setContentHeight(height);
	}

	public final int getOffset() {
		return getWidth();
	}

	public final int getInnerWidth() {
		return getContentWidth();
	}

	/**
	 * Rows follow the list's width.
	 */
	public void layout() {
		super.layout();
		placeRows();
	}

	private void placeRows() {
		for (int i = 0; i < rows.size(); i++) {
			MenuItem cell = (MenuItem) rows.elementAt(i);
			cell.setBounds(0, rowTops[i] - scrollY, getWidth(), cell.getHeight());
		}
	}

	/**
	 * Scrolls so that the content rectangle top..bottom is in view.
	 */
	private void scrollTo(int top, int bottom) {
		int old = scrollY;
		if (bottom - scrollY > getHeight()) {
			scrollY = bottom - getHeight();
		}
		if (top < scrollY) {
			scrollY = top;
		}
		if (scrollY > Math.max(0, totalHeight - getHeight())) {
			scrollY = Math.max(0, totalHeight - getHeight());
		}
		if (scrollY < 0) {
			scrollY = 0;
		}
		if (scrollY != old) {
			placeRows();
			repaint();
		}
	}

	/**
	 * r, in the list's coordinates, scrolled into view.
	 */
	public final void scrollRectToVisible(Rect r) {
		scrollTo(r.origin.posY + scrollY, r.origin.posY + scrollY + r.size.height);
	}

	/**
	 * Scrolls the row that holds view into view.
	 */
	public final void scrollToView(Container view) {
		int i = rowOf(view);
		if (i >= 0) {
			scrollTo(rowTops[i], rowTops[i] + ((MenuItem) rows.elementAt(i)).getHeight());
		}
	}

	public final void onFieldFocused(InputField field) {
		scrollToView(field);
	}

	private int rowOf(Container view) {
		for (Container c = view; c != null; c = c.parent) {
			if (c.parent == this) {
				return rows.indexOf(c);
			}
		}
		return -1;
	}

	// ---- selection ----

	private int nextSelectable(int from, int step) {
		for (int i = from + step; i >= 0 && i < rows.size(); i += step) {
			if (((MenuItem) rows.elementAt(i)).selectable) {
				return i;
			}
		}
		return -1;
	}

	private void select(int index) {
		MenuItem old = getSelectedCell();
		if (old != null && index != selected) {
			old.focused = false;
		}
		selected = index;
		MenuItem cell = getSelectedCell();
		if (cell != null) {
			cell.focused = true;
			scrollTo(rowTops[index], rowTops[index] + cell.getHeight());
		}
		repaint();
	}

	/**
	 * The selected row acts: its active widget first, else the delegate is told.
	 */
	private boolean fire(int keyCode) {
		MenuItem cell = getSelectedCell();
		if (cell == null) {
			return false;
		}
		Container widget = cell.activeWidget;
		if (widget != null && widget != cell && widget.handleAction(keyCode, 4)) {
			return true;
		}
		delegate.onRowSelected(cell, this, cell.section, cell.row);
		return true;
	}

	/**
	 * 0 and 1 move the selection (false at either end), 4 fires the selected row.
	 */
	public boolean handleAction(int keyCode, int action) {
		switch (action) {
		case 0:
		case 1: {
			int next = nextSelectable(selected, action == 0 ? -1 : 1);
			if (next < 0) {
				return false;
			}
			select(next);
			return true;
		}
		case 4:
			return fire(keyCode);
		default:
			return false;
		}
	}

	/**
	 * A tapped row becomes the selected one and fires.
	 */
	public void onChildSelected(Container child) {
		int i = rowOf(child);
		if (i < 0 || !((MenuItem) rows.elementAt(i)).selectable) {
			return;
		}
		select(i);
		fire(0);
	}

	// ---- paint ----

	public void paint(Graphics g, Rect clip) {
		super.paint(g, clip);
		for (int i = 0; i < titles.size(); i++) {
			int[] line = (int[]) titleTops.elementAt(i);
			int y = line[0] - scrollY;
			g.setColor(0xe0e0e0);
			g.fillRect(0, y, getWidth(), line[1]);
			FontUtil.drawString(g, (String) titles.elementAt(i), 4, y + (line[1] - FontUtil.fontHeight(0)) / 2, Graphics.TOP | Graphics.LEFT, 0, false, 0x555555);
		}
	}
}
